/*
 * Renders a header line from the field's "header", made bold when "bold" is true and given a clear
 * background when "spacer" is true.
 */
package com.fenrero.pfclient.module.issue_reporter.data;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.fenrero.pfclient.R;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderView extends IssueReporterBaseView {
    public HeaderView(Context c, JSONObject field) {
        super(c, field);
        setContent(R.layout.issue_reporter_header_view);
        TextView header = (TextView) findViewById(R.id.issue_reporter_header_textview);
        // getBoolean throws when either flag is missing, which also skips the title, so "bold",
        // "spacer" and "header" must all be present.
        try {
            boolean bold = field.getBoolean("bold");
            boolean spacer = field.getBoolean("spacer");
            String title = getHeaderTitle(field);

            if(spacer) {
            	// Color value 0 is fully transparent.
            	header.setBackgroundColor(0);
            }
            if (bold) {
                header.setTypeface(null, Typeface.BOLD);
            }
            header.setText(title);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getHeaderTitle(JSONObject obj) throws JSONException {
        String data = obj.getString("header");
        return data;
    }
}
