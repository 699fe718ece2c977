/*
 * Shows a schedule property: a description, a start and end line prefixed with localized wording,
 * and one inflated row for each recurrence. The constructor reads everything from the property's
 * ScheduleDateValue and fills the text views through setTextViewValue. The start/end lines and the
 * recurrence rows are filled in separate passes.
 */
package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.directory.data.type.ScheduleDateValue;

import java.util.Collection;

/**
 * Represents the view for a property that corresponds to a ScheduleDateValue.
 */
public class ScheduleView extends ContentPropertyView {
    String addressURLArgs;

    public ScheduleView(Context context, Property property) {
        super(context, property);

        // Load the proper content
        setContent(R.layout.dirprop_schedule);

        // The prefix strings are concatenated directly with the formatted dates, so any spacing
        // must come from the string resources.
        String msgBegin = context.getApplicationContext().getResources()
                .getString(R.string.dirprop_schedule_message_begin);
        String msgUntil = context.getApplicationContext().getResources()
                .getString(R.string.dirprop_schedule_message_until);

        ScheduleDateValue prop = (ScheduleDateValue) getProperty().getValue();
        setTextViewValue(this, R.id.dirprop_schedule_description, prop.getDescription());
        // Example: a begin prefix of "From " and a formatted start of "Mon 9:00" show "From Mon
        // 9:00".
        setTextViewValue(this, R.id.dirprop_schedule_startdate, msgBegin + prop.getFormattedStart(context));
        setTextViewValue(this, R.id.dirprop_schedule_enddate, msgUntil + prop.getFormattedEnd(context));

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout parent = (LinearLayout) findViewById(R.id.dirprop_schedule_recurrence_list);

        Collection<ScheduleDateValue.Recurrence> recurrences = prop.getRecurrences();
        for (ScheduleDateValue.Recurrence r : recurrences) {
            // Inflated with no parent, so the row's root layout attributes are not applied;
            // addView gives it the list's default layout params.
            View itemView = inflater.inflate(R.layout.dirprop_schedule_recurrence, null);
            parent.addView(itemView);
            // The lookup is done inside itemView, so each row's fields are found in that row
            // rather than in the first row with the same ID.
            setTextViewValue(itemView, R.id.dirprop_schedule_recurrence_days, r.getDays(getContext()));
            setTextViewValue(itemView, R.id.dirprop_schedule_recurrence_start, r.getStart());
            setTextViewValue(itemView, R.id.dirprop_schedule_recurrence_end, r.getEnd());
        }
    }

    /**
     * Takes the view to search, so the same helper fills both this view's own fields and each
     * recurrence row.
     */
    protected void setTextViewValue(View view, Integer id, String value) {
        TextView tview = (TextView) view.findViewById(id);
        tview.setText(value);
    }

}
