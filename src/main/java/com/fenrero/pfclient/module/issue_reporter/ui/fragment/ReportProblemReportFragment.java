/*
 * Last step of the report flow, reached from the description screen. It shows a header from the
 * forwarded JSON, a checkbox that switches the name, phone and email fields on or off, and back
 * and report buttons. Report opens a disclaimer dialog; only its OK button goes on, replacing the
 * whole stack with the main screen as the new root. The forwarded JSON is read only for the header
 * and is not passed on.
 */
package com.fenrero.pfclient.module.issue_reporter.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.MainScreenDisplayFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * You can either do it anonymously
 * By Entering Your own information
 *
 */

public class ReportProblemReportFragment extends BaseFragment {
	/**
	 * Contact fields; their enabled state follows the checkbox, starting from whatever the layout
	 * sets.
	 */
	private EditText name, phone, email;
	private JSONObject json;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_report_problem_report, null);
		name = (EditText)v.findViewById(R.id.investigator_name_text);
		phone = (EditText)v.findViewById(R.id.investigator_phone_text);
		email = (EditText)v.findViewById(R.id.investigator_email_text);
		Bundle curArgs = this.getArguments();
		if(curArgs != null) {
			String target = curArgs.getString("com.fenrero.pfclient.bundle.TARGET");
			try {
				json = new JSONObject(target);
				TextView id_header = (TextView)v.findViewById(R.id.anonymous_textView);
				// getString throws when the key is missing, which skips all the listener setup
				// below, leaving back, report and the checkbox inactive.
				id_header.setText(json.getString("report_header_report_id"));
				Button backButton = (Button)v.findViewById(R.id.reportBackBtn);
				backButton.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						back();
					}
				});
				Button reportButton = (Button)v.findViewById(R.id.reportReportBtn);
				reportButton.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						report();
					}
				});
				CheckBox checkBox = (CheckBox)v.findViewById(R.id.investigator_checkBox);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						enableButtons(isChecked);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return v;
	}
	
	/**
	 * Toggles all three contact fields together; nothing here reads their text.
	 */
	private void enableButtons(boolean b) {
		name.setEnabled(b);
		phone.setEnabled(b);
		email.setEnabled(b);
	}
	
	private void back() {
		getActivity().getFragmentManager().popBackStack();
	}
	/**
	 * Builds the disclaimer dialog from app and platform strings; the cancel button only dismisses
	 * it, leaving the user on this screen.
	 */
	private void report() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final String okButton = getString(android.R.string.ok);
		String rprDiscString = getActivity().getResources().getString(R.string.reporter_dialog_title_disclaimer);
		final String message = rprDiscString;
		String cnlString = getActivity().getResources().getString(R.string.stock_cancel);
		final String dontButton = cnlString;
		builder.setMessage(message);
		builder.setNegativeButton(dontButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before navigating away.
				dialog.dismiss();
				finishedReporting();
			}
		});
		builder.show();
	}
	
	/**
	 * Sends the main screen a fixed image name in its arguments; none of the report's data goes
	 * with it.
	 */
	private void finishedReporting() {
		Bundle args = new Bundle();
		args.putString("com.fenrero.pfclient.bundle.URL_SINGLE_IMAGE","android_image_main_screen.png");		
		BaseFragment frag = new MainScreenDisplayFragment();
		frag.setArguments(args);
		DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
		// Shown as root rather than pushed, which replaces the report screens instead of leaving
		// them on the back stack.
		parentActivity.showFragmentAsRoot(frag);
	}
}
