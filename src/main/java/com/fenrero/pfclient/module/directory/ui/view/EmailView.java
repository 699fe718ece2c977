/*
 * Shows a property's email address and, when tapped, logs an analytics event and opens a chooser
 * of apps that can send a message to that address. The constructor loads the owning entity from
 * the database and caches its name in entity_name, which doTouchAction later uses as the message
 * subject.
 */
package com.fenrero.pfclient.module.directory.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.DB;
import com.fenrero.pfclient.module.directory.data.Entity;
import com.fenrero.pfclient.module.directory.data.Property;

/**
 * Represents the view for a property that corresponds to an Email address.
 */
public class EmailView extends ContentPropertyView {

    /**
     * Null means no subject extra is added to the send intent.
     */
    private String entity_name;

    public EmailView(Context context, Property property) {
        super(context, property);

        // Load the proper content
        setContent(R.layout.dirprop_email);
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doTouchAction();
            }
        });

        DB db = new DB(context);
        // The entity must exist, because its name is read without a null check.
        Entity e = db.getEntityById(getProperty().getEntityID());

        this.entity_name = e.getName(getContext());
        String value = (String) getProperty().getValue();
        TextView view = (TextView) findViewById(R.id.dirprop_email_text);
        view.setText(value);
    }

    public void doTouchAction() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 MIME type limits the chooser to apps that handle email messages.
            intent.setType("message/rfc822");
            // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in a
            // one-element array.
            String[] email_address = {(String) getProperty().getValue()};
            intent.putExtra(Intent.EXTRA_EMAIL, email_address);

            if (entity_name != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, entity_name);
            }

            EasyTracker tracker = EasyTracker.getInstance(getContext());
            tracker.send(MapBuilder.createEvent(
                    "act_dir_entry",
                    "sub_dir_entry_use_email",
                    "",
                    null
            ).build()
            );

            String sndString = getContext().getResources().getString(R.string.directory_view_email_intent_title);
            // If no app can handle the intent, the ActivityNotFoundException is caught and the tap
            // does nothing.
            getContext().startActivity(Intent.createChooser(intent, sndString));
        } catch (ActivityNotFoundException e) {
            // no email client, not a lot we can do
        }
    }
}
