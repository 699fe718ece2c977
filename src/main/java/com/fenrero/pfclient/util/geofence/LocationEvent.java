/*
 * Turns a notification action and its value into a screen change: a URL opens in a web view
 * fragment, a category or entry id opens that directory item, and message text opens a dialog. The
 * action and value match the extras named action and action_value that
 * GeofenceTransitionsIntentService puts on its notification intent.
 */
package com.fenrero.pfclient.util.geofence;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.directory.data.DB;
import com.fenrero.pfclient.module.directory2.exec.Directory2Delegator;
import com.fenrero.pfclient.module.politician2.ui.fragment.URLWebViewFragment;

/* 
 * Handles the actions attached to location notifications.
 */

	public class LocationEvent {
		
		/**
		 * These are action and trigger names as they appear in notification data.
		 * handleNotification acts only on the url, category, entry and message values, so any
		 * other action, including launch, does nothing.
		 */
		public static final String LOC_EVENT_ANALYTIC = "googleanalytics";
		public static final String LOC_EVENT_TEXT = "message";
		public static final String LOC_EVENT_GOTO_URL = "url";
		public static final String LOC_EVENT_GOTO_DIR_CATEGORY = "category";
		public static final String LOC_EVENT_GOTO_DIR_ENTRY = "entry";
		public static final String LOC_EVENT_PLAY_SOUND = "audio_file_url";
		public static final String LOC_EVENT_PLAY_VIDEO = "video_file_url";
		
		public static final String LOC_EVENT_PROXIMITY = "trigger_proximity";
		public static final String LOC_EVENT_LAUNCH = "launch";

		public static void handleNotification(Context context, String action, String action_value) {

			// A null action or a null value does nothing.
			if (action != null && action_value != null) {
				if (!action.equals(LocationEvent.LOC_EVENT_LAUNCH)) {
					if (action.equals(LocationEvent.LOC_EVENT_GOTO_URL)) {
						goToUrl(action_value, context);

					} else if (action.equals(LocationEvent.LOC_EVENT_GOTO_DIR_CATEGORY)) {
						goToCategoryWithId(action_value, context);
					} else if (action.equals(LocationEvent.LOC_EVENT_GOTO_DIR_ENTRY)) {
						goToEntryWithId(action_value, context);
					} else if (action.equals(LocationEvent.LOC_EVENT_TEXT)) {
						displayMessage(action_value, context);
					}
				}
			}		
			
		}
		
		/**
		 * The context must be a DrawerBaseActivity, since it is cast to show the fragment with a
		 * back stack entry. The URL travels in the fragment arguments under the TARGET key.
		 */
		private static void goToUrl(String url, Context c) {
			URLWebViewFragment frag = new URLWebViewFragment();
			Bundle args = new Bundle();
			args.putString("com.fenrero.pfclient.bundle.TARGET", url);
			frag.setArguments(args);
			DrawerBaseActivity parentActivity = (DrawerBaseActivity) c;
			parentActivity.showFragmentWithBackstack(frag);					
		}
		
		private static void goToCategoryWithId(String id, Context c) {
			// The id must be decimal integer text such as "12"; anything else throws
			// NumberFormatException out to the caller of handleNotification.
			int catId = Integer.parseInt(id);
			DB db = new DB(c);
			db.getCategory(catId);
			Directory2Delegator.showCategoryForId(catId, c);
		}
		
		
		private static void goToEntryWithId(String id, Context c) {
			int entryId = Integer.parseInt(id);
			DB db = new DB(c);
			db.getEntityById(entryId);
			Directory2Delegator.showEntryForId(entryId, c);
		}
		
		/**
		 * Shows an alert titled with the app name whose only button closes it. The context must be
		 * able to host a dialog, such as an activity.
		 */
		private static void displayMessage(String message, Context c) {
			String title = c.getResources().getString(R.string.app_name);
			AlertDialog.Builder dialog = new AlertDialog.Builder(c);
			dialog.setTitle(title);
			dialog.setMessage(message);
			String ptvString = c.getResources().getString(R.string.stock_ok);
			dialog.setPositiveButton(ptvString, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		
		
	}
