/*
 * A button-style property view that, when tapped, asks a calendar app to insert an all-day
 * recurring event described by the property's JSON value. The constructor attaches the click
 * handler only when the value is a non-empty, valid JSON object, so a view with unusable data is
 * shown but does nothing. doTouchAction turns a "weekdays" plan into a daily rule limited to the
 * listed days, starting on the next matching day. Any other "repeats" value is used directly as
 * the frequency. The two helpers map lower-case English day names to iCalendar day codes and to
 * Calendar day-of-week numbers.
 */
package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.View;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.Property;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Adds a recurring event to the calendar */
public class ActionPlanView extends ButtonPropertyView {
	/**
	 * Parsed plan; stays null when the value is missing or not valid JSON, and then no click
	 * listener is set.
	 */
	private JSONObject value;
	
	public ActionPlanView(Context context, Property property) {
		super(context, property);
		setIcon(R.drawable.icon_dir_schedule);
	
		try {
			String raw_value = (String)(getProperty().getValue());
			if (raw_value != null && !raw_value.isEmpty()) {
				value = new JSONObject((String)(getProperty().getValue()));
				
				setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	doTouchAction();
		            }
		        });
			}
		} catch (JSONException e) {
			
		}
	}
	
	public void doTouchAction() {
		try {
			// All four keys are required; a missing one throws JSONException and the tap does
			// nothing.
			String type = value.getString("repeats");
			String name = value.getString("name");
			String description = value.getString("description");
			int occurrences = value.getInt("occurrences");
			
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setType("vnd.android.cursor.item/event");
			if (name != null && name.length() > 0) {
				intent.putExtra(Events.TITLE, name);
			}
			
			if (description != null && description.length() > 0) {
				intent.putExtra(Events.DESCRIPTION, description);
			}

			intent.putExtra(Events.ALL_DAY, true);
			
			//SPECIAL CASE, WEEKDAY-LIMITED EVENT (daily, but only CERTAIN days of the week)
			String rrule;
			if (type.equals("weekdays")) {
				JSONArray days_details = value.getJSONArray("details");
				// An empty day list produces no event at all.
				if (days_details.length() == 0) { return; }
				
				String daysString = getDaysString(days_details);
				
				//TODO: HANDLE CASES WHERE I NEVER HIT A DAY OF THE WEEK IN THE SELECTED LIST? (INFINITE WHILE?)
				ArrayList<Integer> weekdays = getDayOfWeekList(days_details);
				
				Calendar startDay = Calendar.getInstance();
				
				int dayofweek = startDay.get(Calendar.DAY_OF_WEEK);
				// Walks forward from today until the date falls on a listed day, so a listed today
				// is the start; e.g. details ["monday","friday"] on a Wednesday rejects Wednesday
				// (4) and Thursday (5) and accepts Friday (6).
				while(!weekdays.contains(dayofweek)) {
					startDay.add(Calendar.DATE, 1);
					dayofweek = startDay.get(Calendar.DAY_OF_WEEK);
				}
				
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDay.getTimeInMillis());
				
				// E.g. days monday and friday with 10 occurrences gives
				// FREQ=DAILY;BYDAY=MO,FR;COUNT=10.
				rrule = "FREQ=DAILY;BYDAY=" + daysString + ";COUNT=" + occurrences;
			}
			else {
				// The repeats text goes in verbatim and no begin time is set; e.g. repeats WEEKLY
				// with 5 occurrences gives FREQ=WEEKLY;COUNT=5.
				rrule = "FREQ=" + type + ";COUNT=" + occurrences;
			}
			intent.putExtra(Events.RRULE, rrule);
			
			getContext().startActivity(intent);

		} catch (JSONException e) {
			
		}
	}
	
	//GENERATES COMMA-SEPARATED DAYS OF THE WEEK STRING, 
	//GIVEN "FULL-FORM" (I.E. "monday", "tuesday")
	private String getDaysString(JSONArray days) throws JSONException {
		HashMap<String,String> dayCodes = new HashMap<String,String>();
		dayCodes.put("monday", "MO");
		dayCodes.put("tuesday", "TU");
		dayCodes.put("wednesday", "WE");
		dayCodes.put("thursday", "TH");
		dayCodes.put("friday", "FR");
		dayCodes.put("saturday", "SA");
		dayCodes.put("sunday", "SU");
		
		// Reads the first element without a check, relying on the empty-array return in
		// doTouchAction; a name not in the map is looked up as null and appended as the text
		// "null".
		String toReturn = dayCodes.get(days.get(0).toString());
		for (int i = 1; i < days.length(); i++) {
			toReturn += "," + dayCodes.get(days.get(i).toString());
		}
		
		return toReturn;
	}
	
	//GENERATES A LIST OF WEEKDAYS THAT THE EVENT FALLS ON,
	//GIVEN THE "FULL-FORM" INPUT, I.E. ("monday", "tuesday")
	private ArrayList<Integer> getDayOfWeekList(JSONArray days) throws JSONException {
		HashMap<String,Integer> dayCodes = new HashMap<String,Integer>();
		// Numbers follow Calendar.DAY_OF_WEEK, where SUNDAY is 1 and SATURDAY is 7.
		dayCodes.put("monday", 2);
		dayCodes.put("tuesday", 3);
		dayCodes.put("wednesday", 4);
		dayCodes.put("thursday", 5);
		dayCodes.put("friday", 6);
		dayCodes.put("saturday", 7);
		dayCodes.put("sunday", 1);
		
		ArrayList<Integer> toReturn = new ArrayList<Integer>();
		for (int i = 0; i < days.length(); i++) {
			toReturn.add(dayCodes.get(days.get(i).toString()));
		}
		
		return toReturn;
	}
}
