/*
 * Shows the form's submit button, labeled from the field's "text" key.
 */
package com.fenrero.pfclient.module.issue_reporter.data;

import android.content.Context;
import android.widget.Button;

import com.fenrero.pfclient.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitView extends IssueReporterBaseView {
	public SubmitView(Context c, JSONObject field) {
		super(c, field);
		setContent(R.layout.issue_reporter_submit_view);
		
		Button submit = (Button) findViewById(R.id.issue_submit_button);
		try {
			// If "text" is missing, the error is printed and the button keeps its layout label.
			submit.setText(getText(field));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private String getText(JSONObject obj) throws JSONException{
		return obj.getString("text");
	}
}
