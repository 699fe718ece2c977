/*
 * Turns a JSON spec from the fragment arguments into an outgoing email. It builds an HTML body
 * from the spec's text, can append the device's coordinates and a map link taken from GPSTracker,
 * opens the system chooser for a mailto intent, then pops itself off the back stack. No view is
 * created; all the work happens in onCreate.
 */
package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.util.location.GPSTracker;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class ConfigurableEmailFragment extends BaseFragment {

	private String message;
	private GPSTracker gps;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The tracker must exist before parsing, since the message reads its latitude and
		// longitude.
		gps = new GPSTracker(getActivity());

		Bundle curArguments = getArguments();
		if (curArguments != null) {
			String json = curArguments
					.getString("com.fenrero.pfclient.bundle.TARGET");
			parseJsonWithEmailIntent(json);
		}
	}

	private void parseJsonWithEmailIntent(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			String to, subject, body, postscript; 
			to = "";
			subject = "";
			body = "";
			postscript = "";
			// Each optional key that is missing leaves its part as an empty string.
			try { 
				to = jsonObj.getString("to"); } catch (JSONException e) {}
			try { 
				subject = jsonObj.getString("subject"); } catch (JSONException e) {}
			try {
				body = jsonObj.getString("body"); } catch (JSONException e) {}
			try {
				postscript = jsonObj.getString("postscript"); } catch (JSONException e) {}
			// The two flags are required: if either key is absent, the JSONException reaches the
			// outer catch, so no email is offered and the back stack is left alone.
			String show_lat_long = jsonObj.getString("show_lat_long");
			String show_map_url = jsonObj.getString("show_map_url");

			message = body;
			if (body != null)
				message += "<br/><br/>";

			if (show_lat_long.equals("true")) {
				// The pair is formatted with the default locale and six decimals, so 12.5 becomes
				// 12.500000.
				String latLng = String.format("%f, %f", gps.getLatitude(),
						gps.getLongitude());
				message += latLng + "<br/>";
			}
			if (show_map_url.equals("true")) {
				// goto map URL with user lat/long
				String googleMapLink = String.format(Locale.US,
						"http://maps.google.com/?q=%f,%f", gps.getLatitude(),
						gps.getLongitude());
				message += googleMapLink + "<br/>";
			}

			message += postscript;
			Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto", to, null));
			email.putExtra(Intent.EXTRA_SUBJECT, subject);
			email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));

			String emlString = getActivity().getResources().getString(
					R.string.stock_email);
			Intent chooser = Intent.createChooser(email, emlString);
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(chooser);

			FragmentManager fragmentManager = getActivity().getFragmentManager();
			fragmentManager.popBackStack();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
