/*
 * One mood entry: a mood name, the what and why texts, and a timestamp in milliseconds. It is read
 * from JSON by the inherited loader and written back by toJSON. Entries sort by timestamp, which
 * MoodSettings relies on to keep its stored list in time order. degrees is kept only in memory,
 * because toJSON never writes it.
 */
package com.fenrero.pfclient.module.moodtracker.data;

import com.fenrero.pfclient.core.data.JSONBackedObject;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MoodDataObject extends JSONBackedObject implements Comparable<MoodDataObject> {
	public String mood = null;
	public String what = "";
	public String why = "";
	public long timestamp = -1;
	
	private int degrees = 0;
	
	public MoodDataObject(JSONObject jObj) {
		super.loadValues(jObj);
	}
	
	public int getDegrees() {
		return degrees;
	}
	
	public String getMood() {
		return mood;
	}
	
	public String getWhat() {
		return what;
	}
	
	public String getWhy() {
		return why;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setDegrees(int degrees) {
		this.degrees = degrees;
	}
	
	public void setMood(String mood) {
		this.mood = mood;
	}
	
	public void setWhat(String what) {
		this.what = what;
	}
	
	public void setWhy(String why) {
		this.why = why;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * Writes exactly the four fields that the stored entry list keeps, so degrees is lost after a
	 * save and reload.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject toReturn = new JSONObject();
		toReturn.put("mood", mood);
		toReturn.put("what", what);
		toReturn.put("why", why);
		toReturn.put("timestamp", timestamp);
		return toReturn;
	}

	@Override
	public int compareTo(MoodDataObject another) {
		// Compares explicitly instead of subtracting, because casting a long difference to int
		// could overflow and flip the order.
		return ((timestamp < another.timestamp) ? -1 : (timestamp > another.timestamp) ? 1 : 0);
	}
	
	public Date getDate() {
		return new Date(timestamp);		
	}
	
	public Calendar getCalendar() {
		Calendar toReturn = Calendar.getInstance();
		toReturn.setTimeInMillis(timestamp);
		
		return toReturn;
	}
}
