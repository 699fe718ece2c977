/*
 * Turns the JSON properties of one directory category's entities into GeoNotification objects and,
 * when one fires, either reports it to analytics or posts a system notification.
 * getBeaconNotifications reads the data through DB, and handleNotification routes each
 * notification by its action. Only the notification branch records the id through SettingsManager,
 * so that branch is gated by wasBeaconNotificationShownToday, while the analytics branch is sent
 * on every call. The entity id is used as the notification id, the shown-today key and the
 * PendingIntent request code.
 */
package com.fenrero.pfclient.util.beacons;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.activities.SplashScreenActivity;
import com.fenrero.pfclient.module.directory.data.Category;
import com.fenrero.pfclient.module.directory.data.DB;
import com.fenrero.pfclient.module.directory.data.Entity;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;
import com.fenrero.pfclient.util.analytic.Analytics;
import com.fenrero.pfclient.util.geofence.GeoNotification;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconNotifications {
	
	/**
	 * Event category and action sent with every analytics report from sendAnalytic.
	 */
	public static final String ACTION_BEACONS = "act_notification";
	public static final String SUBACTION_BEACONS = "sub_entered_region";

	/**
	 * Walks every entity in the category and every property of each entity. Each property value
	 * must be a JSON object holding all six string keys region, alert, trigger_value, trigger,
	 * action_value and action; otherwise getString throws, the stack trace is printed and only
	 * that property is skipped. An unknown category id gives an empty list.
	 */
	public static ArrayList<GeoNotification> getBeaconNotifications(int category_id, Context context){
		ArrayList<GeoNotification> notifications = new ArrayList<GeoNotification>();
		DB db = new DB(context);
		Category category = db.getCategory(category_id);
		if (category != null){
			ArrayList<Entity> notificationEntity = category.getEntities(context);
			for (Entity e : notificationEntity){
				int entity_id = e.getID();
				ArrayList<Property> raw_properties = db.getProperties(entity_id);
				for (Property p : raw_properties){
					String jsonStr = p.getValue().toString();
					try {
						JSONObject json = new JSONObject(jsonStr);
						String region_id = json.getString("region");
						String alert = json.getString("alert");
						String trigger_value = json.getString("trigger_value");
						String trigger = json.getString("trigger");
						String action_value = json.getString("action_value");
						String action = json.getString("action");
						// Every property of one entity yields a notification with the same entity
						// id, so they share one shown-today key and one notification slot.
						GeoNotification gn = new GeoNotification(entity_id, region_id, alert, trigger_value, trigger, action_value, action);
						notifications.add(gn);
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return notifications;
	}
	
	public static void handleNotification(GeoNotification gn, Context c){
        String action = gn.getAction();
    	// The key is the entity id as text, e.g. entity 42 gives "42".
    	String log_key = String.valueOf(gn.getNotif_id());
    	if (!(SettingsManager.wasBeaconNotificationShownToday(c, log_key))){
        	// An action of "googleanalytics" sends action_value as the analytics label and does
        	// not record the key, so it repeats on each call; any other action records the key
        	// before posting.
        	if (action.equals("googleanalytics")){
        		sendAnalytic(gn.getAction_value(), c);
        	} else{
        		SettingsManager.setBeaconNotificationShownToday(c, log_key);
        		sendNotification(gn, c);
        	}    	
    	}
	}
	
    private static void sendAnalytic(String lytic, Context c){
        Analytics.googleAndServerAnalytic(c, ACTION_BEACONS, SUBACTION_BEACONS, lytic);
    }
	
    private static void sendNotification(GeoNotification gn, Context c) {
        String notificationDetails = gn.getAlert();
        String action = gn.getAction();
        String action_value = gn.getAction_value();
        int id = gn.getNotif_id();
        // Create an explicit content Intent that starts the main Activity.
        Intent notificationIntent = new Intent(c, MainScreenActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainScreenActivity and delivers the intent to
        // it rather than stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The action and its value travel as extras only when an action is set.
        if ((action != null) && (notificationIntent != null)) {
            notificationIntent.putExtra("action", action);
            notificationIntent.putExtra("action_value", action_value);
        }
        // Using the entity id as request code keeps one PendingIntent per entity;
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same id.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);
        // Adds the back stack
        stackBuilder.addParentStack(SplashScreenActivity.class);
        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(notificationIntent);
        // Gets a PendingIntent containing the entire back stack
        PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT );
        NotificationCompat.Builder builder = new NotificationCompat.Builder(c);
        // The icon is looked up by the resource name "icon" in this package; getIdentifier returns
        // 0 when no such drawable exists.
        int iconId = c.getResources().getIdentifier("icon", "drawable", c.getPackageName());
        String notifTitle = c.getString(R.string.app_name);
        // Set the notification contents
        builder.setSmallIcon(iconId)
                .setContentTitle(notifTitle)
                .setContentText(notificationDetails)
                .setContentIntent(notificationPendingIntent)
                .setDefaults(Notification.DEFAULT_ALL);
        // Dismiss notification once the user touches it.
        builder.setAutoCancel(true);
        // Get an instance of the Notification manager
        NotificationManager mNotificationManager =
                (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Build the notification and issue it with notification manager.
        mNotificationManager.notify(id, builder.build());
    }
}
