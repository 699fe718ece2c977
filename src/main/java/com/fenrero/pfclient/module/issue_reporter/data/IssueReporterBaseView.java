/*
 * Base of every issue reporter field view. It inflates a shared frame that holds a divider and a
 * content group, and subclasses inflate their own layout into that group through setContent. It
 * also carries a text string that starts empty.
 */
package com.fenrero.pfclient.module.issue_reporter.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrero.pfclient.R;

import org.json.JSONObject;

public class IssueReporterBaseView extends LinearLayout {

	private View divider;
	private ViewGroup content;
	private String text = "";

	public IssueReporterBaseView(Context c, JSONObject field) {
		super(c);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.issue_reporter_base_view, this, true);

		// Find the divider of this view
		divider = (View) findViewById(R.id.issue_reporter_content_divider);
		content = (ViewGroup) findViewById(R.id.issue_reporter_content_content);
	}


	/**
	 * Only swaps the target group; later setContent(int) calls inflate into it, and this method
	 * does not add the group to the view.
	 */
	public void setContent(ViewGroup content) {
		this.content = content;
	}

	public void setContent(int id) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to content means repeated calls stack their layouts in the same group.
		inflater.inflate(id, content, true);
	}

	public String getTextString() {
		return text;
	}

	public void setTextString(String s) {
		text = s;
	}



}
