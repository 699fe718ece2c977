/*
 * Records app events for Google Analytics and queues the same events locally for a batch upload to
 * the app's own server. googleAndServerAnalytic sends each event to the tracker, turns it into a
 * JSON string with a UTC timestamp and adds it to a string set in the AnalyticsPrefs preferences.
 * sendLyticsToServer later reads that set, parses each string back into a JSON array, hands it to
 * CMSAnalyticsAsyncTask and clears the preferences.
 */
package com.fenrero.pfclient.util.analytic;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrero.pfclient.core.util.PLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {
	
	public static final String ANALYTICS_PREFS = "AnalyticsPrefs";
	public static final String KEY_SERVER_ANALYTICS = "KeyServerAnalytics";
	
	private static HashMap<String, String> mapForAnalytic(String action, String subaction, String value) {
	
		HashMap<String, String> map = new HashMap<String, String>();
		
		map.put("action", action);
		map.put("subaction", subaction);
		
		// A null value leaves the key out entirely rather than storing null.
		if (value != null)
			map.put("value", value);
		
		// Timestamp in UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		String timestamp = sdf.format(new Date());
		map.put("when", timestamp);
		
		return map;
	}
	
	public static void googleAnalytic(Context c, String action, String subaction, String value) {
		// The tracker's event fields are filled in order: action as category, subaction as action,
		// value as label, and no numeric value.
		EasyTracker.getInstance(c).send(MapBuilder.createEvent(action, subaction, value, null).build());
	}
	
	public static void googleAndServerAnalytic(Context c, String action, String subaction, String value) {
		googleAnalytic(c, action, subaction, value);
		
		HashMap<String, String> serverLytic = mapForAnalytic(action, subaction, value);
		
		JSONObject json = new JSONObject(serverLytic);
		String lyticString = json.toString();
		SharedPreferences sp = c.getSharedPreferences(ANALYTICS_PREFS, Context.MODE_PRIVATE);
		// Copy the stored set; the instance returned by getStringSet must not be modified.
		Set<String> allAnalytics = new HashSet<String>(sp.getStringSet(KEY_SERVER_ANALYTICS, new HashSet<String>()));
		// Being a set, two identical events recorded in the same second give the same string and
		// are stored once.
		allAnalytics.add(lyticString);
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putStringSet(KEY_SERVER_ANALYTICS, allAnalytics);
		editor.commit();
	}
	
	/**
	 * This method will take all the analytics we've gathered over time to be sent to our own server, and then clear all the analytics.
	 */
	public static void sendLyticsToServer(Context c) {
		SharedPreferences sp = c.getSharedPreferences(ANALYTICS_PREFS, Context.MODE_PRIVATE);
		Set<String> allAnalytics = sp.getStringSet(KEY_SERVER_ANALYTICS, new HashSet<String>());
		
		if (allAnalytics.size() > 0) {
			
			PLog.log("test", String.format("Uploading %d analytics to our own server.", allAnalytics.size()));
			
			JSONArray jsonEvents = new JSONArray();
			for (Iterator<String> i = allAnalytics.iterator(); i.hasNext();) {
				String event = i.next();
				try {
					// A stored string that is not valid JSON is printed and skipped; the rest
					// still go out.
					JSONObject json = new JSONObject(event);
					jsonEvents.put(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			new CMSAnalyticsAsyncTask(c).execute(jsonEvents);
		}
		
		SharedPreferences.Editor editor = sp.edit();
		// Clears every key in the AnalyticsPrefs file. It runs whether or not events existed and
		// does not wait for the upload task to finish.
		editor.clear();
		editor.commit();
	}
	
}
