package com.fenrero.pfclient.util.geofence;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.activities.SplashScreenActivity;
import com.fenrero.pfclient.module.directory.data.Category;
import com.fenrero.pfclient.module.directory.data.DB;
import com.fenrero.pfclient.module.directory.data.Entity;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.util.analytic.Analytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 
 * Listener for geofence transition changes.
 *
 * Receives geofence transition events from Location Services in the form of an Intent containing the transition
 * type and geofence ids that triggered the transition. 
 */

public class GeofenceTransitionsIntentService extends IntentService {
    /**
     * Filled once per service instance in onCreate and read by every onHandleIntent call, so rule
     * changes in the directory apply only after the service is created again.
     */
    private ArrayList<GeoNotification> notifications;
    
    public GeofenceTransitionsIntentService()
    {
        super("GeofenceTransitionsIntentService");
    }

    /**
     * Loads the notification rules before any intent is handled, from the directory category named
     * by the client info's geo_category_for_notifications.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getApplicationContext());
        int notifs = cio.geo_category_for_notifications;
        getGeoNotifs(notifs);
    }

    /**
     * Builds one GeoNotification for each property of type "notification" on every entity in the
     * category. Also stores the visited entity ids as newline-terminated text under
     * "geo_notif_ids" in the "geo_ids" preferences, e.g. entities 4 and 9 give "4\n9\n".
     */
    public void getGeoNotifs(int category_id)
    {
        DB db = new DB(getApplicationContext());
        Category category = db.getCategory(category_id);

        ArrayList<Entity> regionEntity = category.getEntities(getApplicationContext());
        notifications = new ArrayList<GeoNotification>();
        
        SharedPreferences sp = getApplicationContext().getSharedPreferences("geo_ids", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String ids = "";
        // A null entity list leaves notifications empty and does not touch the stored id list.
        if (regionEntity != null) {
            for (Entity e : regionEntity)
            {
                int entity_id = e.getID();
                ids += "" + entity_id + "\n";
                //This is an entity.  Now we need to get its property objects
                ArrayList<Property> raw_properties = db.getProperties(entity_id);

                //In this entity, find the properties for notifications
                for (Property p : raw_properties)
                {
                    // Exact, case-sensitive match; properties of any other type are ignored.
                    if (p.getPropType().equals("notification"))
                    {
                        //This is our notification property
                        //Get the region_id, notification data, and notif_id and create a GeoNotification object out of it
                        GeoNotification gn;
                        try
                        {
                            // All six keys are required. getString throws on a missing key, which
                            // drops only this property while the loop goes on.
                            JSONObject json = new JSONObject(p.getValue().toString());
                            String region_id = json.getString("region");
                            String alert = json.getString("alert");
                            String trigger_value = json.getString("trigger_value");
                            String trigger = json.getString("trigger");
                            String action_value = json.getString("action_value");
                            String action = json.getString("action");
                            gn = new GeoNotification(entity_id, region_id, alert, trigger_value, trigger, action_value, action);
                            notifications.add(gn);
                        }
                        catch (JSONException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                }
            }
            editor.putString("geo_notif_ids", ids);
            // commit writes synchronously, so the id list is stored before the service handles its
            // first intent.
            editor.commit();
        }
    }

    /**
     * Handles incoming intents.
     * @param intent sent by Location Services. This Intent is provided to Location Services (inside a PendingIntent) when
     * addGeofences() is called.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Events carrying an error are dropped without any notification.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (!geofencingEvent.hasError()) {
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                        
            // Each notification is checked against every triggering geofence, so one event can
            // post several notifications.
            for (GeoNotification geonotif : notifications)
            {
                for (Geofence geofence : triggeringGeofences)
                {
                    String region_id = geofence.getRequestId();
                    if (region_id.equals(geonotif.getRegion_id()))
                    {
                        // A matching trigger posts at once. Any other transition falls through to
                        // the date or schedule rules in trigger_value.
                        if (geonotif.getTriggerAsInt() == geofencingEvent.getGeofenceTransition())
                            sendNotification(geonotif, geofencingEvent.getGeofenceTransition());
                        else
                        {
                            //Do other custom logic here to determine of we should display the notification
                            try
                            {
                                String trigger_value = geonotif.getTrigger_value();
                                // With no trigger_value, nothing is posted for a non-matching
                                // transition.
                                if (trigger_value != null && !trigger_value.isEmpty())//This is our check to see if we have any additional business rules to compare with
                                {
                                    JSONObject obj = new JSONObject(geonotif.getTrigger_value());
                                    if (geonotif.getTrigger().equals("date"))
                                    {
                                        try
                                        {
                                            // "start" must hold three space-separated tokens: the
                                            // date, the time in yyyy-MM-dd HH:mm:ss form, and a
                                            // time zone ID.
                                            String startDateStr = obj.getString("start");
                                            String[] tokens = startDateStr.split(" ");

                                            TimeZone tz = TimeZone.getTimeZone(tokens[2]);
                                            String dateAndTime = tokens[0] + " " + tokens[1];
                                            // A start that fails to parse comes back as the
                                            // current time.
                                            Date startDate = stringToStartDate(dateAndTime, tz);
                                                if (isAfterStartDate(startDate))
                                                    sendNotification(geonotif, geofencingEvent.getGeofenceTransition());
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    else if (geonotif.getTrigger().equals("schedule"))
                                    {
                                        // Schedule rules need both "start" and "end" as yyyy-MM-dd
                                        // dates, read in the device's time zone.
                                        String startDateStr = obj.getString("start");
                                        String endDateStr = obj.getString("end");

                                        if (isDuringSchedule(startDateStr, endDateStr))
                                        {

                                            JSONArray recurrence = obj.optJSONArray("recurrence");
                                            //If there is a recurrence then check to see if we are in one
                                            if (recurrence != null)
                                            {
                                                // Only the first recurrence entry is used. An empty
                                                // array throws and skips this notification for this
                                                // event.
                                                JSONObject jsonRecurrence = recurrence.getJSONObject(0);
                                                JSONArray days = jsonRecurrence.getJSONArray("days");
                                                String startTime = jsonRecurrence.getString("start");
                                                String endTime = jsonRecurrence.getString("end");
                                                if (isDuringRecurrence(days, startTime, endTime))
                                                    sendNotification(geonotif, geofencingEvent.getGeofenceTransition());
                                            }
                                            else
                                                sendNotification(geonotif, geofencingEvent.getGeofenceTransition());

                                        }
                                    }
                                }

                            }
                            catch (JSONException e)
                            {
                                // A JSON error here affects only the current notification and
                                // geofence pair; both loops carry on.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when today's weekday is listed in days and the current clock time lies strictly
     * between start and end. Unknown day tokens are ignored and duplicates are harmless, e.g.
     * ["weekend"] on a Monday returns false without looking at the times.
     */
    private boolean isDuringRecurrence(JSONArray days, String start, String end) throws JSONException
    {
        boolean toReturn = true;

        //We know we are under the daterange, so just check the days and times
        ArrayList<Integer> numberedDays = new ArrayList<Integer>();
        for (int i=0; i<days.length(); i++)
        {
            String day = days.getString(i);

            if (day.equals("weekdays"))
            {
                //These are just numbers at this point
                numberedDays.add(Calendar.MONDAY);
                numberedDays.add(Calendar.TUESDAY);
                numberedDays.add(Calendar.WEDNESDAY);
                numberedDays.add(Calendar.THURSDAY);
                numberedDays.add(Calendar.FRIDAY);				
            }
            else if (day.equals("weekend"))
            {
                //These are just numbers at this point
                numberedDays.add(Calendar.SATURDAY);
                numberedDays.add(Calendar.SUNDAY);
            }
            else if (day.equals("sun"))
            {
                //These are just numbers at this point
                numberedDays.add(Calendar.SUNDAY);
            }
            else if (day.equals("mon"))
            {
                //These are just numbers at this point
                numberedDays.add(Calendar.MONDAY);
            }
            else if (day.equals("tues"))
            {
                //These are just numbers at this point
                numberedDays.add(Calendar.TUESDAY);
            }
            else if (day.equals("wed"))
            {
                //These are just numbers at this point
                numberedDays.add(Calendar.WEDNESDAY);
            }
            else if (day.equals("th"))
            {
                //These are just numbers at this point
                numberedDays.add(Calendar.THURSDAY);
            }
            else if (day.equals("fri"))
            {
                //These are just numbers at this point
                numberedDays.add(Calendar.FRIDAY);
            }
            else if (day.equals("sat"))
            {
                //These are just numbers at this point
                numberedDays.add(Calendar.SATURDAY);
            }
        }

        // DAY_OF_WEEK uses the device's default zone and runs from SUNDAY (1) to SATURDAY (7), the
        // same constants added above.
        Integer currentDayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (numberedDays.contains(currentDayOfWeek))
        {
            //Now we have to see if the times are in between our start and end times
            if (!isDuringScheduleTime(start, end))
            {
                toReturn = false;
            }
        }
        else
            toReturn = false;

        return toReturn;
    }

    /**
     * Compares clock times only. Round-tripping now through the HH:mm format drops the date and
     * seconds, so all three Dates fall on the same day: 14:05 against "09:00" to "17:00" is true.
     * Both bounds are exclusive, so exactly 09:00 is false, and an unparsable time also gives
     * false.
     */
    private boolean isDuringScheduleTime(String start, String end)
    {
        //Just need the hour and minute
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        try {
            Date now = new Date();
            String formatTime = format.format(now);
            Date currentDate = format.parse(formatTime);

            Date startDate = format.parse(start);
            Date endDate = format.parse(end);

            if (currentDate.after(startDate) && currentDate.before(endDate))
                return true;
            else			
                return false;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when now is after the local midnight that starts the start date and before the local
     * midnight that starts the end date, so the end date itself is outside the window. Unparsable
     * dates give false.
     */
    private boolean isDuringSchedule(String start, String end)
    {
        //Here we need to parse and compare
        //The format will be yyyy-MM-dd.
        //We need to compare this to the current time using the local timezone
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date startDate;
        Date endDate;				
        try {
            startDate = format.parse(start);
            endDate = format.parse(end);
            if (isAfterStartDate(startDate) && isBeforeEndDate(endDate))
                return true;
            else
                return false;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isBeforeEndDate(Date d) {		
        Calendar currentTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();

        endTime.setTime(d);				

        return currentTime.before(endTime);	
    }

    private boolean isAfterStartDate(Date d) {
        Calendar currentTime = Calendar.getInstance(TimeZone.getDefault());
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(d);
        return currentTime.after(startTime);
    }

    /**
     * Parses in the given zone rather than the device's. On failure the current time is returned
     * in place of a date.
     */
    private Date stringToStartDate(String s, TimeZone tz)
    {
        Date d = new Date();
        try
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            format.setTimeZone(tz);
            d = format.parse(s);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Posts a notification in the notification bar when a transition is detected.
     * If the user clicks the notification, control goes to the MainScreenActivity.
     */
    private void sendNotification(GeoNotification gn, int geofenceTransition) {
        // Check to see if the master switch is turned on.
        boolean gfEnabled = SettingsManager.getBoolean(this, "key_geofence_notifs", true);
        // Master switch from settings, on by default. When it is off, neither a notification nor
        // an analytics event is sent.
        if (gfEnabled)
        {
            // Get the geofence notif
            String notificationDetails = gn.getAlert();
            String action = gn.getAction();
            String action_value = gn.getAction_value();
            int id = gn.getNotif_id();
            String region_id = gn.getRegion_id();

            // Analytics events are sent only for enter and exit; any other transition value still
            // posts the notification.
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER)
            {
                Analytics.googleAnalytic(getApplicationContext(), "act_geolocation", "sub_geo_region_enter", region_id);	
            }
            else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)
            {
                Analytics.googleAnalytic(getApplicationContext(), "act_geolocation", "sub_geo_region_exit", region_id);
            }


            Intent notificationIntent =  new Intent(getApplicationContext(), MainScreenActivity.class);

            // CLEAR_TOP with SINGLE_TOP brings an existing MainScreenActivity forward and hands it
            // the new intent instead of stacking another copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Pass the notification action to the activity
            if (action != null && notificationIntent != null)
            {
                // The extras carry the notification's action and value to the activity; a null
                // action sets neither.
                notificationIntent.putExtra("action", action);
                notificationIntent.putExtra("action_value", action_value);
            }

            // The notif id is both the PendingIntent request code and the notification id. With
            // FLAG_UPDATE_CURRENT, a later post with the same id rewrites the earlier intent's
            // extras and replaces the shown notification, while different ids stay separate.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            // Adds the back stack
            stackBuilder.addParentStack(SplashScreenActivity.class);
            // Adds the Intent to the top of the stack
            stackBuilder.addNextIntent(notificationIntent);
            // Gets a PendingIntent containing the entire back stack
            PendingIntent notificationPendingIntent =
                    stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);

            // Get a compatible notification builder
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

            // Set the notification contents
            int iconId = getApplicationContext().getResources().getIdentifier("icon", "drawable", getApplicationContext().getPackageName());
            // The small icon is looked up at runtime by the drawable name "icon"; getIdentifier
            // returns 0 when no such drawable exists.
            String notifTitle = getApplicationContext().getString(R.string.app_name);
            builder.setSmallIcon(iconId)
            .setContentTitle(notifTitle)
            .setContentText(notificationDetails)
            .setContentIntent(notificationPendingIntent).setDefaults(Notification.DEFAULT_ALL);

            //Tells the notification to cancel after the user has tapped it
            builder.setAutoCancel(true);

            // Get an instance of the Notification manager
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Issue the notification
            mNotificationManager.notify(id, builder.build());
        }
    }
}
