/*
 * Stores mood tracker state in a private SharedPreferences file named by prefKey: a first-use
 * flag, an update time, and the entry list as one JSON array string. addEntry reads the whole list
 * through getEntries, appends the entry, sorts by timestamp and rewrites the string, so the stored
 * entries stay in time order. Every write uses commit, which saves synchronously before returning.
 */
package com.fenrero.pfclient.module.moodtracker.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoodSettings {
    public static final String KEY_UPDATED = "updated";
    public static final String KEY_ENTRIES = "entries";
    public static final String KEY_SHOWN_FIRST_USE = "shown_first_use";
	
	private String prefKey;
	private Context appContext;
	
	public MoodSettings(String prefKey, Context appContext) {
		this.prefKey = prefKey;
		this.appContext = appContext;
	}
	
	public boolean wasFirstUseShown() {    		
   		SharedPreferences moodPref = appContext.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
   		boolean toReturn = moodPref.getBoolean(KEY_SHOWN_FIRST_USE, false);
		return toReturn;
	}
	
	public void setFirstUseShown() {
		SharedPreferences moodPref = appContext.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = moodPref.edit();
		editor.putBoolean(KEY_SHOWN_FIRST_USE, true);
		editor.commit();
	}
	
	public void setUpdated(long updated) {
		SharedPreferences moodPref = appContext.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = moodPref.edit();
		editor.putLong(KEY_UPDATED, updated);
		editor.commit();
	}
	
	/**
	 * Duplicates are not checked, so adding the same entry twice stores it twice.
	 */
	public void addEntry(MoodDataObject data) {
		ArrayList<MoodDataObject> moodList = getEntries();
		moodList.add(data);
		// Collections.sort is stable, so entries with equal timestamps keep the order they were
		// added in.
		Collections.sort(moodList);
		
	    String moodString = "";
	    
	    try {	    	
	        JSONArray moodArray = new JSONArray();
	        
	        for (MoodDataObject mObj : moodList) {
	            JSONObject jObj = mObj.toJSON();
	            moodArray.put(jObj);
	        }

	        moodString = moodArray.toString();
	    } catch (JSONException e) {}

   		SharedPreferences moodPref = appContext.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
   		SharedPreferences.Editor editor = moodPref.edit();
   		editor.putString(KEY_ENTRIES, moodString);
   		editor.commit();
	}
	
	/**
	 * Returns -1 when no update time has ever been stored.
	 */
	public long getUpdated() {
   		SharedPreferences moodPref = appContext.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
   		long updatedVal = moodPref.getLong(KEY_UPDATED, -1);
   		return updatedVal;
	}
	
	public ArrayList<MoodDataObject> getEntries() {
		ArrayList<MoodDataObject> toReturn = new ArrayList<MoodDataObject>();
		
		SharedPreferences moodPref = appContext.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
   		// The empty default makes the JSONArray constructor throw, which is caught, so an empty
   		// store gives an empty list. A bad element stops the loop but keeps the entries read
   		// before it.
   		String moodRaw = moodPref.getString(KEY_ENTRIES, "");
   		
   		try {
   			JSONArray moodArray = new JSONArray(moodRaw);
   			
   			for (int i = 0; i < moodArray.length(); i++) {
   				JSONObject jObj = moodArray.getJSONObject(i);
   				MoodDataObject moodObj = new MoodDataObject(jObj);
   				toReturn.add(moodObj);
   			}
   		} catch (JSONException e) {}
   		
   		return toReturn;
	}
}
