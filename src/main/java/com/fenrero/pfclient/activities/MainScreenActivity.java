/*
 * Main screen on the drawer base activity. It starts and stops EasyTracker activity tracking only
 * when the ga_trackingId resource is non-empty, and on every stop calls
 * Analytics.sendLyticsToServer.
 */
package com.fenrero.pfclient.activities;

import com.google.analytics.tracking.android.EasyTracker;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.util.analytic.Analytics;

public class MainScreenActivity extends DrawerBaseActivity {
	@Override
	protected void onStart() {
		super.onStart();
		String gID = getResources().getString(R.string.ga_trackingId);
		// An empty tracking id switches tracking off, so EasyTracker is not called here.
		if (gID.length() != 0)
			EasyTracker.getInstance(this).activityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		String gID = getResources().getString(R.string.ga_trackingId);
		if (gID.length() != 0)
			EasyTracker.getInstance(this).activityStop(this);
		
		// Runs on every stop, whether or not a tracking id is set.
		Analytics.sendLyticsToServer(this);

	}
}
