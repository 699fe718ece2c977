/*
 * First of three input screens in a report flow. It reads a JSON string from the arguments, fills
 * its headers from it and wires back, next and, when the JSON asks for it, a microphone button.
 * Next passes the same JSON string unchanged to the contact screen and sets that screen's action
 * bar title from the JSON's "report_title". The mic button opens the audio recording screen
 * instead. Both screens are pushed through the parent DrawerBaseActivity, which this class casts
 * to.
 */
package com.fenrero.pfclient.module.issue_reporter.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportProblemDescriptionFragment extends BaseFragment {
	/**
	 * Raw JSON text from the arguments; it is kept as a string so next() can forward it as is.
	 */
	private String target;
	private EditText mDescription;
	private JSONObject json;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_report_problem_description, null);
		mDescription = (EditText)v.findViewById(R.id.what_happened_textField);
		Bundle curArgs = this.getArguments();
		if(curArgs != null) {
			target = curArgs.getString("com.fenrero.pfclient.bundle.TARGET");
			try {
				// Missing headers and a missing title are left blank. A missing flag key throws
				// JSONException after the buttons have their click listeners.
				json = new JSONObject(target);
				TextView type_header = (TextView)v.findViewById(R.id.type_of_fraud_textView);
				type_header.setText(json.optString("issue_type_header"));
				TextView description_header = (TextView)v.findViewById(R.id.what_happened_textView);
				description_header.setText(json.optString("issue_description_header"));
				Button backButton = (Button)v.findViewById(R.id.descBackBtn);
				backButton.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						back();
					}
				});
				// The title is read once, when the view is built, and captured by the listener, so
				// later clicks reuse this value.
				final String nextTitle = json.optString("report_title");
				Button nextButton = (Button)v.findViewById(R.id.descNextBtn);
				nextButton.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						next(nextTitle);
					}
				});
				// Only a true flag reveals the mic header and button; on false they keep the
				// visibility the layout gives them.
				boolean use_voice = json.getBoolean("issue_description_use_voice");
				if(use_voice) {
					//show the voice memo header and mic button
					TextView micHeader = (TextView)v.findViewById(R.id.mic_textView);
					// Unlike the other headers this uses getString, so a missing voice header key
					// also ends setup here, after the mic header has been looked up but before it
					// is shown.
					micHeader.setText(json.getString("issue_voice_memo_header"));
					micHeader.setVisibility(View.VISIBLE);
					
					Button micButton = (Button)v.findViewById(R.id.descMicBtn);
					micButton.setVisibility(View.VISIBLE);
					micButton.setOnClickListener(new View.OnClickListener() {			
						@Override
						public void onClick(View v) {
							startRecording();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		
		return v;
	}
	
	/**
	 * Start the audio recording widget
	 */
	private void startRecording() {
		// The recording screen gets no arguments, so the JSON does not travel to it.
		BaseFragment frag = new ReportProblemAudioRecordFragment();
		DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
		parentActivity.showFragmentWithBackstack(frag);
	}
	
	private void back() {
		// Pops the top entry of the activity's fragment back stack, which returns to whatever
		// screen was shown before this one.
		getActivity().getFragmentManager().popBackStack();
	}
	
	/**
	 * The order of setArguments and setActionBarTitle matters only in that both must run before
	 * the fragment is handed to the activity.
	 */
	private void next(String title) {
		Bundle args = new Bundle();
		args.putString("com.fenrero.pfclient.bundle.TARGET", target);
		BaseFragment frag = new ReportProblemReportFragment();
		frag.setArguments(args);
		frag.setActionBarTitle(title);
		DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
		parentActivity.showFragmentWithBackstack(frag);
	}
}
