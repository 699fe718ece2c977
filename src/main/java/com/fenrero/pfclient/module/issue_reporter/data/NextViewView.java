/*
 * Shows a button labelled from the field's "text"; a missing key is caught and leaves the layout's
 * label. No click listener is set here.
 */
package com.fenrero.pfclient.module.issue_reporter.data;

import android.content.Context;
import android.widget.Button;

import com.fenrero.pfclient.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NextViewView extends IssueReporterBaseView {

    public NextViewView(Context c, JSONObject field) {
        super(c, field);
        setContent(R.layout.issue_reporter_next_view);
        Button next_button = (Button) findViewById(R.id.next_view_button);
        try {
            next_button.setText(getButtonText(field));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "info" and throws JSONException when it is absent.
     */
    private String getInfoText(JSONObject obj) throws JSONException {
        String data = obj.getString("info");
        return data;
    }

    private String getButtonText(JSONObject obj) throws JSONException {
        String data = obj.getString("text");
        return data;
    }
}
