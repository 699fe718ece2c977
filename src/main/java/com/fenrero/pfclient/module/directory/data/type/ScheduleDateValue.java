/*
 * Wraps a schedule JSON object and exposes its description, start, end and timezone as text, plus
 * a list of Recurrence objects parsed from the recurrence array. The text getters return null for
 * missing keys. The formatting helpers turn date text into the device's long date format and time
 * text into its time format. Recurrence is itself a JSONObject whose getDays turns day keys into
 * localized string resources looked up by name.
 */
package com.fenrero.pfclient.module.directory.data.type;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDateValue {

	/**
	 * JSON keys
	 */
	public static final String DESCRIPTION = "description";
	public static final String START = "start";
	public static final String END = "end";
	public static final String TIMEZONE = "timezone";
	public static final String RECURRENCE = "recurrence";

	/**
	 * For formatting dates
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	protected SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 *The json of the schedule value 
	 */
	public JSONObject schedule_json;

	/**
	 * Parses the given schedule JSON text
	 */
	public ScheduleDateValue(String schedule_json_text){
		// Invalid text leaves schedule_json empty.
		try {
			schedule_json = new JSONObject(schedule_json_text);
		} catch (JSONException e) {
			schedule_json = new JSONObject();
		}
	}

	/*
	 * Value Getters
	 */

	public String getDescription(){
		String toReturn = null;
		try{
			toReturn = schedule_json.getString(DESCRIPTION);
		}catch (JSONException e){

		}
		return toReturn;
	}

	/**
	 * A missing start reaches getFormattedDateString as null and yields an empty string.
	 */
	public String getFormattedStart(Context c) {
		return getFormattedDateString(c, getStart());
	}

	public String getFormattedEnd(Context c) {
		return getFormattedDateString(c, getEnd());
	}

	public String getStart(){
		String toReturn = null;
		try{
			toReturn = schedule_json.getString(START);
		}catch (JSONException e){

		}
		return toReturn;
	}

	public String getEnd(){
		String toReturn = null;
		try{
			toReturn = schedule_json.getString(END);
		}catch (JSONException e){

		}
		return toReturn;
	}

	public String getTimezone(){
		String toReturn = null;
		try{
			toReturn = schedule_json.getString(TIMEZONE);
		}catch (JSONException e){

		}
		return toReturn;
	}
	
	/**
	 * A missing or non-array recurrence key gives an empty list.
	 */
	public Collection<Recurrence> getRecurrences() {
		ArrayList<Recurrence> recurrences = new ArrayList<Recurrence>();
		
		try {
			JSONArray recurrences_array = schedule_json.getJSONArray(RECURRENCE);
			for (int i = 0; i < recurrences_array.length(); i++) {
				try {
					// Each element is read as text and parsed again into a Recurrence. An element
					// that fails either step is skipped, and the rest are still added.
					String recurrence_json = recurrences_array.getString(i);
					Recurrence r = new Recurrence(recurrence_json);
					recurrences.add(r);
				}catch(JSONException e) {
					
				}
			}
		}catch(JSONException e){
			
		}
		
		return recurrences;
	}

	/**
	 * Text after yyyy-MM-dd is ignored by parse. Missing or unparseable input gives an empty
	 * string.
	 */
	protected String getFormattedDateString(Context context, String datetext) {
		String s = "";
		if (datetext == null) return s;
		
		try {
			Date date = dateFormat.parse(datetext);
			s = android.text.format.DateFormat.getLongDateFormat(context).format(date);
		} catch (ParseException e) {}
		
		return s;
	}
	
	/**
	 * Parses "HH:mm" text such as "13:45" and formats it in the device's 12- or 24-hour style.
	 * Unparseable text gives an empty string.
	 */
	public String getFormattedTimeString(Context context, String timeText) {
		String s = "";
		
		try {
			Date date = timeFormat.parse(timeText);
			s = android.text.format.DateFormat.getTimeFormat(context).format(date);
		} catch (ParseException e) {}
		
		return s;
	}
	
	/**
	 * Unlike the outer classes, the constructor passes JSONException through, so bad text fails
	 * construction.
	 */
	public static class Recurrence extends JSONObject{
		public static final String START = "start";
		public static final String END = "end";
		public static final String DAYS = "days";
		
		public static final String MONDAY = "mon";
		public static final String TUESDAY = "tues";
		public static final String WEDNESDAY = "wed";
		public static final String THURSDAY = "th";
		public static final String FRIDAY = "fri";
		public static final String WEEKDAYS = "weekdays";
		public static final String WEEKENDS = "weekends";
		
		public Recurrence(String json) throws JSONException {
			super(json);
		}
		
		public String getStart(){
			String toReturn = null;
			try{
				toReturn = this.getString(START);
			}catch (JSONException e){

			}
			return toReturn;
		}

		public String getEnd(){
			String toReturn = null;
			try{
				toReturn = this.getString(END);
			}catch (JSONException e){

			}
			return toReturn;
		}
		
		/**
		 * Joins translated day labels with commas. For example, ["mon","fri"] gives the mon label,
		 * a comma, then the fri label. A missing days array gives an empty string.
		 */
		public String getDays(Context c){
			String toReturn = "";
			JSONArray days = new JSONArray();
			
			try{
				days = this.getJSONArray(DAYS);
			}catch (JSONException e){

			}
			
			for (int i=0; i < days.length(); i++){
				String toAppend = "";
				try {
					String day_key = days.getString(i);
					toAppend = getSchedTranslation(c, day_key);
				} catch (JSONException e) {
					
				}
				// An element that can't be read adds empty text but still adds its comma, so
				// positions stay aligned.
				if (i > 0){
					toReturn += ("," + toAppend);
				}else{
					toReturn += toAppend;
				}
			}
			
			return toReturn;
		}
		
		public String getSchedTranslation(Context context, String idPart){
			// For example, key "mon" looks up the string resource directory_schedule_days_mon.
			// getIdentifier returns 0 when no such resource exists, and getString then throws.
			String idName = String.format("directory_schedule_days_%s", idPart);
			
			int id = context.getResources().getIdentifier(idName, "string", context.getPackageName());
			
			return context.getString(id);
		}
	}

}
