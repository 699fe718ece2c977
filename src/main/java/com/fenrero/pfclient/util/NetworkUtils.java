/*
 * Static helpers for connectivity, Google Play services availability, string resources and
 * anonymous user names; none of them keeps state.
 */
package com.fenrero.pfclient.util;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;

import java.util.UUID;

public class NetworkUtils {
	
	public static final String SERVER_URL = "https://api.example";
	
	// Network-specific utility methods.
	
	public static boolean isOnline(final Context c) {
	    ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = cm.getActiveNetworkInfo();
	    // No active network counts as offline, while a network that is still connecting counts as
	    // online.
	    return (info == null) ? false : info.isConnectedOrConnecting();
	}
	
	public static boolean checkGooglePlayServices(final Context c) {
		int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(c);
		
		boolean result = (statusCode == ConnectionResult.SUCCESS) ? true:false;
		
		if (!result) { 
			if(GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
				// The error dialog needs an Activity, so on a recoverable error the context must
				// be a DrawerBaseActivity or the cast throws ClassCastException.
				Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(statusCode, (DrawerBaseActivity)c, 0);
				if(errorDialog != null) {
					errorDialog.show();
				}
			} else {
				String errGplString = c.getResources().getString(R.string.error_network_google_play_store);
				Toast.makeText(c, errGplString, Toast.LENGTH_LONG).show();
			}
		}
		return result;
	}
	
	/**
	 * A server address from the string resources, for callers that hand over no Context: it is
	 * read through the running application.
	 */
	public static String getServerSetting(int resId) throws Exception {
		// Looks up the running Application through ActivityThread.currentApplication by
		// reflection; any reflective failure, or a missing resource, propagates as the declared
		// Exception.
		Context app = (Context) Class.forName("android.app.ActivityThread")
				.getMethod("currentApplication").invoke(null);
		return app.getString(resId);
	}

	public static String anonUsername() {
		// A UUID prints as 36 characters in groups of 8, 4, 4, 4 and 12; replacing hyphens with
		// underscores and keeping 28 characters leaves the first four groups, their separators and
		// four characters of the last group.
		return  UUID.randomUUID().toString().replace("-", "_").substring(0, 28);
	}

}
