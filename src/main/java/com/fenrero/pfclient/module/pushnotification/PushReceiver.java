/*
 * Handles an incoming push broadcast by copying every extra into a JSON object as strings and also
 * parsing the extras into a PushMessage. It acts only when pushes are enabled in settings, the
 * action is supported and the timestamp differs from the last stored one. It then records the
 * timestamp and either hands the data to a running drawer activity or posts a system notification.
 * That notification opens the target URL for external-URL actions and otherwise opens the splash
 * screen carrying the JSON data.
 */
package com.fenrero.pfclient.module.pushnotification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.activities.SplashScreenActivity;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver
{
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Without both there is nothing to read or show, so the broadcast is ignored before any
		// result code is set.
		if((intent == null) || (context == null)) { return; }

		PLog.t("Message received: Starting onReceive parse");
		final Bundle extras = intent.getExtras();
		String[] strings = new String[extras.keySet().size()];
		extras.keySet().toArray(strings);
		JSONObject notification_data=new JSONObject();
		for (String s : strings)
		{
			Object value = extras.get(s);
			// Each value goes in through toString, so every JSON field is a string, matching the
			// String fields of ExtrasObject.
			try { notification_data.put(s, value.toString()); }	catch(JSONException e) {}
			PLog.t(String.format("key of %s is value %s", s, value.toString()));
		}
		PLog.t("Message received: Finished onReceive key parse");
		
		// make a good PushMessage
		final PushMessage pm = new PushMessage(extras);
		
		// do we show any notifications?
		boolean show_push;
		int last_timestamp;
		// The lock is this receiver instance, so it only serialises calls made on the same object.
		synchronized(this) {
			show_push = SettingsManager.getBoolean(context, "key_receive_push_enabled", true);
			
			// timestamp of the last shown notification, used to skip duplicates
			last_timestamp = SettingsManager.getInt(context, "last_notification_timestamp", -1);
		}

		// Valid message?
		if(show_push && pm.canUseForAndroid() && last_timestamp != pm.getTimestamp())
		{
			// The timestamp is stored before anything is shown, so a redelivered message with the
			// same timestamp is skipped next time, even when nothing ends up posted.
			SettingsManager.setInt(context, "last_notification_timestamp", pm.getTimestamp());

			// obtain notification manager
			final NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			if(nm != null)
			{
				// get an icon and title
				int iconId = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
				String notifTitle = context.getString(R.string.app_name);

		        Intent view_intent = null;
		        // When a drawer activity is running, the data goes straight to it and view_intent
		        // stays null, so no system notification is posted.
		        if(DrawerBaseActivity.startedInstance != null)
		        {
					ExtrasObject eObj = new ExtrasObject(notification_data);

					DrawerBaseActivity.startedInstance.handleNotification(eObj);
				}
				else if(pm.getAction() == PushMessage.APN_ACTION_EXTERNAL_URL)
				{
		            // External-URL actions open the target in whatever app handles ACTION_VIEW for
		            // that URI.
		            view_intent = new Intent("android.intent.action.VIEW");
		            view_intent.setData(Uri.parse(pm.getTarget()));
				}
		        else // otherwise open the app with the notification data
		        {
					// The raw payload travels to the splash screen as a JSON string extra named
					// notification.
					view_intent = new Intent(context, SplashScreenActivity.class);
					view_intent.putExtra("notification", notification_data.toString());
				}

		        if(view_intent != null)
				{
					PLog.t("view_intent " + view_intent.toString());

			        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			        mBuilder.setSmallIcon(iconId);
			
			        mBuilder.setContentTitle(notifTitle);
			        mBuilder.setContentText(pm.getMessage());
			        mBuilder.setAutoCancel(true);
			        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
				    
					int curStamp = pm.getTimestamp(); // distinct request code for each pending intent: a repeated timestamp was dropped above
				    PendingIntent content_intent = PendingIntent.getActivity(context, curStamp, view_intent, 0);
				    mBuilder.setContentIntent(content_intent);
			
				    Notification message = mBuilder.build();
				    // The fixed id 0 makes each new notification replace one still showing.
				    nm.notify(0, message);
				}

		    	// This event is sent whenever a message passes the checks and a
		    	// NotificationManager exists, including when the data went to the running activity
		    	// instead of a notification.
		    	EasyTracker easyTracker = EasyTracker.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("act_push", "sub_push_registration_success", "", null).build());
			}
		}
        setResultCode(Activity.RESULT_OK);
    }
}
