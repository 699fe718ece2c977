/*
 * Shows the why step: the target's why prompt and placeholder, an input prefilled from the shared
 * entry, and a text watcher that copies each edit back into the entry with setWhy.
 */
package com.fenrero.pfclient.module.moodtracker.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.moodtracker.data.MoodDataObject;
import com.fenrero.pfclient.module.moodtracker.data.MoodTarget;

public class FormWhyFragment extends NodeFragment {
	
	private MoodDataObject mObj;
	private MoodTarget mTar;
	
	public FormWhyFragment(MoodTarget tar, MoodDataObject obj) {
		super(R.layout.fragment_form_why);
		mObj = obj;
		mTar = tar;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View toReturn = super.onCreateView(inflater, container, savedInstanceState);
		TextView display = (TextView)toReturn.findViewById(R.id.fragment_form_why_display);
		display.setText(mTar.why_prompt);
		EditText input = (EditText)toReturn.findViewById(R.id.fragment_form_why_input);
		input.setHint(mTar.why_placeholder);
		// Set before the listener is added, so restoring the saved text does not fire setWhy.
		input.setText(mObj.getWhy());
		input.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Writes the full field content on every change, so no separate save is needed
				// when the form moves on.
				mObj.setWhy(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		return toReturn;
	}

}
