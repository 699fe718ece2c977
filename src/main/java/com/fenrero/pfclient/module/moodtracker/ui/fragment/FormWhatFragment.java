/*
 * Shows the what step: the target's prompt and placeholder text, and an input prefilled from the
 * shared entry, with every edit written straight back to the entry through setWhat.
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

public class FormWhatFragment extends NodeFragment {
	private MoodDataObject mObj;
	private MoodTarget mTar;
	
	public FormWhatFragment(MoodTarget tar, MoodDataObject obj) {
		super(R.layout.fragment_form_what);
		mObj = obj;
		mTar = tar;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View toReturn = super.onCreateView(inflater, container, savedInstanceState);
		TextView display = (TextView)toReturn.findViewById(R.id.fragment_form_what_display);
		display.setText(mTar.what_prompt);
		EditText input = (EditText)toReturn.findViewById(R.id.fragment_form_what_input);
		input.setHint(mTar.what_placeholder);
		// The prefill happens before the watcher is attached, so loading the stored text does not
		// trigger a write back.
		input.setText(mObj.getWhat());
		input.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each change stores the whole current text, so the entry already holds the latest
				// value when the user moves to another step.
				mObj.setWhat(s.toString());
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
