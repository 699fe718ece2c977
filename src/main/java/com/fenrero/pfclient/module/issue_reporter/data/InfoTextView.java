/*
 * Fills a text view from the field's "text_block"; if that key is missing, the exception is caught
 * and the layout's own text stays.
 */
package com.fenrero.pfclient.module.issue_reporter.data;

import android.content.Context;
import android.widget.TextView;

import com.fenrero.pfclient.R;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoTextView extends IssueReporterBaseView {

    public InfoTextView(Context c, JSONObject field) {
        super(c, field);
        setContent(R.layout.issue_reporter_info_text_view);
        TextView info_text = (TextView) findViewById(R.id.info_text_textview);
        try {
            info_text.setText(getTextBlock(field));

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Throws JSONException when "text_block" is absent.
     */
    private String getTextBlock(JSONObject obj) throws JSONException {
        String data = obj.getString("text_block");
        return data;
    }


}
