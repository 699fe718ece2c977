/*
 * Handles an app-launch button when the delegator reaches its post-execute step; the pre-execute
 * and background steps do nothing. The button target is a JSON array whose first object is read
 * into an AppLaunchTarget, and only its google_store link is used. A Play Store link yields a
 * package name. That app is launched if it is installed, or else opened in the store through a
 * market link.
 */
package com.fenrero.pfclient.module.politician2;

import android.content.Intent;
import android.net.Uri;

import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.politician2.data.CBDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplaunchButtonHandler extends CBDelegator.ButtonHandler {
 
	@Override
	public void doPreExecute() {
		
	}

	@Override
	public void doBackground() {
		
	}

	@Override
	public void doPostExecute() {
	
		CMSButton button = getButton();
		if (button != null) {
			PLog.t("Target : " + button.getTarget());
			try {
				// A target that is not a JSON array, or is an empty one, throws JSONException,
				// which is only logged.
				JSONObject jObj = (new JSONArray(button.getTarget()).getJSONObject(0));
				AppLaunchTarget alt = new AppLaunchTarget(jObj);
				if (alt.google_store != null) {
					try {
						URI uri = new URI(alt.google_store);
						// Only Play Store links with a query are handled; anything else does nothing.
						if (uri.getHost().equals("play.google.com") && uri.getQuery() != null) {
							String query = uri.getQuery();
							int size = query.length();
							if (query.contains("&")) {
								size = query.indexOf("&");
							}
							// Skips the first three characters of the query and stops at the first
							// ampersand, so "id=com.example.app&hl=en" gives "com.example.app".
							String packageName = query.substring(3,size);
							
							// A null intent means the package has no launchable activity on this
							// device, so the store page is opened instead.
							Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
						 
							// Verify it resolves
							if (intent != null) {
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							    getActivity().startActivity(intent);
							} else {
								Intent marketIntent = new Intent(Intent.ACTION_VIEW);
							    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							    marketIntent.setData(Uri.parse("market://details?id="+packageName));
							    getActivity().startActivity(marketIntent);
							}
						}
					} catch (URISyntaxException e) {
						PLog.t("URISyntaxException : " + e.toString());
					}
				}
			} catch (JSONException e) {
				PLog.t("JSONException : " + e.toString());
			} 
		}
	}
	
	
	public static class AppLaunchTarget extends JSONBackedObject {
		public String store = null;
		public String app = null;
		public String google_store = null;
		public AppLaunchTarget(JSONObject j) {
			super.loadValues(j);
		}
	}
	
}
