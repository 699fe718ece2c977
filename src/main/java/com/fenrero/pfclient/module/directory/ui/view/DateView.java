/*
 * Shows a date property's start and end text and, when tapped, opens an add-to-calendar intent
 * titled with the owning entity's name. The constructor asks the database for the category that
 * holds the property; that category's show_time setting, together with the value's ignore-time
 * flag, decides between date-only and date-and-time formatting. Each text view is made visible and
 * filled only when its text is non-null and non-empty, so a missing end date leaves the end view
 * as the layout defines it.
 */
package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.Category;
import com.fenrero.pfclient.module.directory.data.DB;
import com.fenrero.pfclient.module.directory.data.Entity;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.directory.data.type.DateValue;

import java.util.ArrayList;

/**
 * Represents the view for a property that corresponds to an Date.
 */
public class DateView extends ContentPropertyView {

    public DateView(Context context, Property property) {
        super(context, property);

        // Load the proper content
        setContent(R.layout.dirprop_date);
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doTouchAction();
            }
        });

        // The property's value must be a DateValue; any other type throws ClassCastException here.
        DateValue prop = (DateValue) getProperty().getValue();

        String startText, endText;
        DB db = new DB(getContext());
        // The property is expected to belong to a category, since parentCat is used below without
        // a null check.
        Category parentCat = db.getCategoryWithProperty(getProperty().getID());
        startText = prop.getStartFormattedDate(getContext());
        // Example: show_time true and ignoreTime false replaces the date-only text with
        // date-and-time text; if either condition fails the date-only text is kept.
        if (parentCat.getProperties().show_time && !prop.getIgnoreTime()) {
            startText = prop.getStartFormattedDateTime(getContext());
        }
        TextView startView = (TextView) findViewById(R.id.dirprop_date_start_text);
        if (startText != null && !startText.isEmpty()) {
            startView.setVisibility(VISIBLE);
            startView.setText(startText);
        }

        endText = prop.getEndFormattedDate(getContext());
        if (parentCat.getProperties().show_time && !prop.getIgnoreTime()) {
            endText = prop.getEndFormattedDateTime(getContext());
        }
        TextView endView = (TextView) findViewById(R.id.dirprop_date_end_text);
        if (endText != null && !endText.isEmpty()) {
            endView.setVisibility(VISIBLE);
            endView.setText(endText);
        }
    }

    public void doTouchAction() {
        ArrayList<Entity> toReturn;
        toReturn = new ArrayList<Entity>();
        DB db = new DB(getContext());
        int entityID = getProperty().getEntityID();
        // The owning entity is fetched as a one-element ID set; if nothing is found the calendar
        // event name stays the empty string.
        toReturn = db.getEntitiesInSet(new String[]{String.valueOf(entityID)});
        String name = "";
        if (toReturn.size() > 0) {
            Entity entity = toReturn.get(0); //See if it has a name
            name = entity.getName(getContext());
        }
        DateValue prop = (DateValue) getProperty().getValue();
        Intent calIntent = prop.getAddToCalendarIntent(name);
        getContext().startActivity(calIntent);
    }
}
