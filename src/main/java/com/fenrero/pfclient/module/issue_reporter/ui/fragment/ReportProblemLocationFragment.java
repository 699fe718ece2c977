/*
 * Location step of the report flow, shown after the photo screen. It fills headers and the agency
 * hint from the JSON passed in its arguments and fills the address and city fields from a
 * GPSTracker on request. Next forwards the same JSON string to the description screen, titled from
 * its "issue_description_title". The tracker is created in onResume, so it exists only once the
 * fragment has resumed; the location button reads it on click.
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
import com.fenrero.pfclient.util.location.GPSTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportProblemLocationFragment extends BaseFragment {
	/**
	 * Replaced with a new tracker on every resume; nothing here releases the previous one.
	 */
	private GPSTracker gps;
	private String target;
	/**
	 * Text fields stay empty unless the location button fills them or the user types; their values
	 * are not read anywhere in this class.
	 */
	private EditText mAddress;
	private EditText mCity;
	private EditText mAgency;
	private JSONObject json;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		gps = new GPSTracker(getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_report_problem_location, null);
		mAddress = (EditText)v.findViewById(R.id.anonymous_textField);
		mCity = (EditText)v.findViewById(R.id.city_text);
		mAgency = (EditText)v.findViewById(R.id.name_textField);
		Bundle curArgs = this.getArguments();
		if(curArgs != null) {
			target = curArgs.getString("com.fenrero.pfclient.bundle.TARGET");
			try {
				// A missing key leaves its text empty; only unparsable JSON stops the setup here,
				// leaving the back and next buttons without listeners.
				json = new JSONObject(target);
				String header = json.optString("location_header");
				TextView location_textView = (TextView)v.findViewById(R.id.fraud_location_textView);
				location_textView.setText(header);
				Button locationButton = (Button)v.findViewById(R.id.at_my_location_button);
				locationButton.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						String address = gps.getAddressLine(getActivity());
						String city = gps.getCityLine(getActivity());
						// Both lines must resolve; if either lookup returns null, neither field is
						// changed, so earlier text is kept.
						if((address != null) && (city != null)) {
							mAddress.setText(address);
							mCity.setText(city);
						}
					}
				});
				String agency_header = json.optString("location_agency_header");
				TextView agency_textview = (TextView)v.findViewById(R.id.public_agency_textView);
				agency_textview.setText(agency_header);
				String agency_hint = json.optString("location_agency_placeholder");
				// The JSON text goes in as a hint, so it shows only while the field is empty.
				mAgency.setHint(agency_hint);
				// This is the back button of this screen, whatever its id suggests.
				Button backButton = (Button)v.findViewById(R.id.photoPhotoBtn);
				backButton.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						back();
					}
				});
				final String nextTitle = json.optString("issue_description_title");
				Button nextButton = (Button)v.findViewById(R.id.photoNextBtn);
				nextButton.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						next(nextTitle);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return v;
	}
	
	private void back() {
		getActivity().getFragmentManager().popBackStack();
	}
	
	/**
	 * Builds the next screen from the stored JSON string, not from the parsed object, so any edits
	 * to json would not be passed on.
	 */
	private void next(String title) {
		Bundle args = new Bundle();
		args.putString("com.fenrero.pfclient.bundle.TARGET", target);
		BaseFragment frag = new ReportProblemDescriptionFragment();
		frag.setArguments(args);
		frag.setActionBarTitle(title);
		DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
		parentActivity.showFragmentWithBackstack(frag);
	}
}
