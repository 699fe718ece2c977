package com.fenrero.pfclient.module.issue_reporter.data;

import android.content.Context;
import android.widget.TextView;

import com.fenrero.pfclient.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DecisionTreeView extends IssueReporterBaseView {

    /**
     * A decision tree row ("dtree"). It shows the field's "text"; if that key is missing, the
     * layout's default text stays.
     */
    public DecisionTreeView(Context c, JSONObject field) {
        super(c, field);
        setContent(R.layout.issue_reporter_dtree_view);
        TextView text = (TextView) findViewById(R.id.issue_reporter_dtree_textview);
        try {
            text.setText(field.getString("text"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
