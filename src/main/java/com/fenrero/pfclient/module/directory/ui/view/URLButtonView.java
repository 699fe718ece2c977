/*
 * Shows a button whose label and target URL come from a JSON property value with "url", "url_text"
 * and "share" keys. A tap passes the URL and share flag to URLHandler, but only when the view
 * lives in a DrawerBaseActivity.
 */
package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.util.URLHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class URLButtonView extends ContentPropertyView {

    private String url_to_open;
    private String jsonString;
    private String text;
    private boolean share;

    public URLButtonView(Context context, Property property) {
        super(context, property);

        setContent(R.layout.dirprop_url_button);

        Button urlButton = (Button) findViewById(R.id.dirprop_url_button);

        // toString is used instead of a cast, so any value type is accepted and parsed from its
        // string form.
        jsonString = getProperty().getValue().toString();

        // The keys are read in order, and the first missing one ends parsing: without "url_text"
        // the button keeps its layout text and share stays false, though url_to_open is already
        // set.
        try {
            JSONObject json = new JSONObject(jsonString);
            url_to_open = json.getString("url");
            text = json.getString("url_text");
            urlButton.setText(text);
            share = json.getBoolean("share");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        urlButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doTouchAction();
            }

        });
    }


    public void doTouchAction() {
        // In any other context the tap is ignored.
        if (getContext() instanceof DrawerBaseActivity) {
            DrawerBaseActivity activity = (DrawerBaseActivity) getContext();
            // url_to_open can be null if parsing failed before the "url" key was read.
            URLHandler.handleOrNew((url_to_open), activity, share, false);
        }
    }
}
