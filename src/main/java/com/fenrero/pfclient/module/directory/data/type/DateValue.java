/*
 * Holds an event date range as text (start, end, timezone, ignore_time), loaded from JSON through
 * the inherited loadValues, and turns it into Date, Calendar, display strings and a
 * calendar-insert Intent. Start and end text take the form "yyyy-MM-dd HH:mm". Parsing to Date
 * uses the device zone, while Calendar building uses the stored timezone. The day checks (isToday,
 * isTodayMultiday, isUpcoming) work on those zone-aware Calendars, and display formats come from
 * ClientInfoObject. An empty end counts as no end, and several methods then fall back to the
 * start.
 */
package com.fenrero.pfclient.module.directory.data.type;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DateValue extends JSONBackedObject {
	/**
	 * DateValue JSON keys
	 */
	public String start = "";
	public String end = "";
	public String timezone = "";
	public boolean ignore_time = false;

	/**
	 * For formatting dates
	 */
	private final SimpleDateFormat dateForm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	protected final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	protected final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Text that isn't valid JSON is loaded as an empty object rather than throwing.
	 */
	public DateValue(String jsonText) {
		try {
			loadValues(new JSONObject(jsonText));
		} catch (JSONException e) {
			loadValues(new JSONObject());
		}
	}

	public DateValue(JSONObject date_value_json) {
		loadValues(date_value_json);
	}

	/**
	 * getStart returns null for empty or unparseable start text, so these formatters need a start
	 * that parses.
	 */
	public String getStartFull() {
		return dateForm.format(this.getStart());
	}

	public String getStartDate() {
		return dateFormat.format(this.getStart());
	}

	public String getStartTime() {
		return timeFormat.format(this.getStart());
	}

	public String getEndFull() {
		return dateForm.format(this.getEnd());
	}

	public String getEndDate() {
		return dateFormat.format(this.getEnd());
	}

	public String getEndTime() {
		return timeFormat.format(this.getEnd());
	}

	/**
	 * Empty end text short-circuits to null in getEnd, so this is true only when the end text
	 * parses.
	 */
	public boolean hasEnd() {
		return (this.getEnd() != null);
	}

	@Override
	public String toString() {
		return this.getStartText();
	}

	public boolean beforeEnd(Date d) {
		Date end = this.getEnd();

		// Integer division by 86400000 (ms per day) gives a UTC day index, so any times on the
		// same UTC day compare equal. For example, d at 1.2 days and end at 1.9 days both give 1,
		// so the result is true. Needs an end that parses.
		long days_now = (d.getTime() / 86400000);
		long days_end = (end.getTime() / 86400000);		

		return (days_now <= days_end);
	}

	public boolean afterStart(Date d) {
		Date start = this.getStart();

		// Same UTC day-index comparison as beforeEnd, here against the start.
		long days_now = (d.getTime() / 86400000);
		long days_start = (start.getTime() / 86400000);		

		return (days_now >= days_start);
	}

	/**
	 * The Date variants show only the date part. The DateTime variants need a time part after
	 * whitespace in the stored text.
	 */
	public String getStartFormattedDate(Context context) {
		String dateText = this.getStartText();

		return handleDateText(context, dateText, false);
	}

	public String getStartFormattedDateTime(Context context) {
		String dateText = this.getStartText();

		return handleDateText(context, dateText, true);
	}

	public String getEndFormattedDate(Context context) {
		String dateText = this.getEndText();

		return handleDateText(context, dateText, false);
	}

	public String getEndFormattedDateTime(Context context) {
		String dateText = this.getEndText();

		return handleDateText(context, dateText, true);
	}

	public String getStartText() {
		return this.start;
	}

	public String getEndText() {
		return this.end;
	}

	public boolean getIgnoreTime() {
		return this.ignore_time;
	}

	public String getTimezone() {
		return this.timezone;
	}

	/**
	 * Parsed in the device zone. Returns null when the text doesn't match yyyy-MM-dd HH:mm,
	 * including empty text.
	 */
	public Date getStart() {
		Date toReturn = null;

		try {
			toReturn = dateForm.parse(this.getStartText());
		} catch (ParseException e) {

		}

		return toReturn;
	}

	public Date getEnd(){
		Date toReturn = null;

		if (!(this.getEndText().equals(""))) {
			try {
				toReturn = dateForm.parse(this.getEndText());
			} catch (ParseException e) {

			}
		}

		return toReturn;
	}

	public Calendar getCalendarFromString(String dateString) {
		Calendar toReturn = null;
		String timezone = this.getTimezone();

		if ((dateString != null) && (!dateString.isEmpty())) {
			// Expects date and time separated by whitespace, e.g. "2014-09-30 13:45" gives
			// ["2014-09-30", "13:45"]. A date with no time part has no dateParts[1].
			String[] dateParts = dateString.split("\\s+");
			toReturn = getCalendarObj(dateParts[0], dateParts[1], timezone);
		}

		return toReturn;
	}

	public Calendar getEndCalendar() {
		Calendar toReturn = null;

		String endText = this.getEndText();

		if ((endText != null) && (!endText.isEmpty())) {
			toReturn = getCalendarFromString(endText);
		}

		return toReturn;
	}

	public Calendar getStartCalendar() {
		Calendar toReturn = null;

		String startText = this.getStartText();

		if ((startText != null) && (!startText.isEmpty())) {
			toReturn = getCalendarFromString(startText);
		}

		return toReturn;
	}

	/**
	 * Returns null when start is empty. Without an end, the end extra equals the begin time,
	 * giving a zero-length event.
	 */
	public Intent getAddToCalendarIntent(String label) {
		Intent intent = null;
		boolean useEndTime;
		String timezone = this.getTimezone();
		String startText = this.getStartText();
		String endText = this.getEndText();
		boolean ignoreTime = this.getIgnoreTime();
		String[] dateParts;
		String[] endDateParts = null;
		Calendar startCal;

		if ((startText != null) && (!startText.isEmpty())) {
			intent = new Intent(Intent.ACTION_INSERT);
			
			intent.setType("vnd.android.cursor.item/event");
			useEndTime = false;

			//if label (optional) intent is given a title
			if ((label != null) && (label.length() > 0)) {
				intent.putExtra(CalendarContract.Events.TITLE, label);
			}

			//split the start date into a date part and a time part (ex. 2014-09-30 13:45)
			dateParts = startText.split("\\s+");

			//split the end date into a date part and a time part (ex. 2014-09-30 13:45)
			if ((endText != null) && (!endText.isEmpty())) {
				endDateParts = endText.split("\\s+");
				useEndTime = true;
			}

			//if ignore_time is true, the intent is set to all day
			if (ignoreTime) {
				intent.putExtra(CalendarContract.Events.ALL_DAY, true);
				startCal = getCalendarObj(dateParts[0], null, timezone);
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startCal.getTimeInMillis());
				if (useEndTime) {
					intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, getCalendarObj(endDateParts[0], null, timezone).getTimeInMillis());
				} else {
					intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startCal.getTimeInMillis());
				}
			}
			//if ignore_time is false, the intent is set to the start date/time
			else {
				startCal = getCalendarObj(dateParts[0], dateParts[1], timezone);
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startCal.getTimeInMillis());
				if (useEndTime) {
					intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, getCalendarObj(endDateParts[0], endDateParts[1], timezone).getTimeInMillis());
				} else {
					intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startCal.getTimeInMillis());
				}
			}
		}

		return intent;
	}

	/**
	 * Built in the named zone (unknown IDs give GMT) or in the device zone when timezone is null.
	 * Milliseconds are zero, and hour, minute and second are midnight when timeText is empty.
	 */
	private Calendar getCalendarObj(String dateText, String timeText, String timezone) {
		String[] dateParts = dateText.split("-");
		String[] timeParts = null;
		Calendar srcCal;

		if ((timeText != null) && (!timeText.isEmpty())) {
			timeParts = timeText.split(":");
		}

		if (timezone != null) {
			srcCal = new GregorianCalendar(TimeZone.getTimeZone(timezone));
		} else {
			srcCal = new GregorianCalendar();
		}

		srcCal.set(Calendar.YEAR, (Integer.parseInt(dateParts[0])));
		// Calendar months start at 0, so "2014-09-30" sets year 2014, month 8, day 30.
		srcCal.set(Calendar.MONTH, ((Integer.parseInt(dateParts[1]) - 1)));
		srcCal.set(Calendar.DAY_OF_MONTH, (Integer.parseInt(dateParts[2])));

		if (timeParts != null) {
			srcCal.set(Calendar.HOUR_OF_DAY, (Integer.parseInt(timeParts[0])));
			srcCal.set(Calendar.MINUTE, (Integer.parseInt(timeParts[1])));
			srcCal.set(Calendar.SECOND, 0);
		} else {
			srcCal.set(Calendar.HOUR_OF_DAY, 0);
			srcCal.set(Calendar.MINUTE, 0);
			srcCal.set(Calendar.SECOND, 0);
		}
		// A new GregorianCalendar starts at the current instant, so clearing milliseconds makes
		// equal inputs give equal instants.
		srcCal.set(Calendar.MILLISECOND, 0);

		return srcCal;
	}

	/**
	 * Empty text gives an empty string. Otherwise the text is split on whitespace, and showTime
	 * needs a second part.
	 */
	private String handleDateText(Context context, String dateText, boolean showTime) {
		String toReturn;
		String timezone = this.getTimezone();

		if (dateText.isEmpty()) {
			toReturn = "";
		} else {
			String[] parts = dateText.split("\\s+");

			if (showTime) {
				toReturn = getFormattedDateTimeString(context, parts[0], parts[1], timezone);
			} else {
				toReturn = getFormattedDateString(context, parts[0]);
			}
		}
		
		return toReturn;		
	}
	
	/**
	 * Only the yyyy-MM-dd prefix is parsed. The pattern comes from ClientInfoObject.date_format
	 * and is applied by Android's DateFormat.format. Unparseable text gives an empty string.
	 */
	public String getFormattedDateString(Context context, String datetext) {
		String s = "";
		
		try {
			Date date = dateFormat.parse(datetext);
			ClientInfoObject cio = ClientInfoObject.initFromJSONManager(context);
			s = android.text.format.DateFormat.format(cio.date_format, date).toString();
		} catch (ParseException e) {
			
		}
		
		return s;
	}

	
	/**
	 * The wall time in the stored zone becomes an instant, which is then formatted in the device
	 * zone. For example, "2014-09-30 13:45" in UTC shows as 09:45 on a device at UTC-4. Copying
	 * into localCal keeps the same instant.
	 */
	private String getFormattedDateTimeString(Context context, String dateText, String timeText, String timezone) {
		Calendar srcCal = getCalendarObj(dateText, timeText, timezone);
		Calendar localCal = Calendar.getInstance();
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(context);
		localCal.setTimeInMillis(srcCal.getTimeInMillis());
		Date date = localCal.getTime();
		SimpleDateFormat dtSDF = new SimpleDateFormat(cio.date_with_time_format);

		return dtSDF.format(date);
	}
	
	/**
	 * Returns the current instant; the time of day is not cleared.
	 */
	private Date getCurrentDate(){	
		//Get the current time in milliseconds from Jan 1 1970 
		long time = System.currentTimeMillis(); 

		//Get a date string formatter
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");

		//Create Date object from today's date
		Date todaysDate = new Date(time); 

		return todaysDate;
	}

	/**
	 * The start's time of day is read in the device zone. The result is true only for a midnight
	 * start with an end exactly 86400000 ms away in either direction, e.g. 2014-09-30 00:00 to
	 * 2014-10-01 00:00. A missing end gives false.
	 */
	public boolean isAllDay(){
		boolean toReturn = false;

		Date start_date = this.getStart();
		Date end_date = this.getEnd();

		Calendar temp_cal = Calendar.getInstance();
		temp_cal.setTime(start_date);

		int hour_start = temp_cal.get(Calendar.HOUR_OF_DAY);
		int minute_start = temp_cal.get(Calendar.MINUTE);
		int second_start = temp_cal.get(Calendar.SECOND);

		// all day: starts at midnight and lasts exactly one day (in milliseconds)
		if ((hour_start == 0) && (minute_start == 0) && (second_start == 0) &&
				(end_date != null) &&
				(Math.abs(start_date.getTime() - end_date.getTime()) == 86400000L)) {
			toReturn = true;
		}


		return toReturn;
	}

	/**
	 * Compares the end (or the start when there is no end) with now by year and day of year. Each
	 * Calendar reports fields in its own zone: the event in the stored timezone, now in the device
	 * zone.
	 */
	public boolean isToday(){
		boolean result = true;
		Calendar now = Calendar.getInstance();

		Calendar start = this.getStartCalendar();
		Calendar end = this.getEndCalendar();

		if (end == null){
			// In the case that the end datetime doesn't exist
			// we are just checking that the start is today
			end = start;
		}

		if (end == null) {
			return false;
		}

		int yearDiff = end.get(Calendar.YEAR) - now.get(Calendar.YEAR);
		int dayDiff = end.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);


		// Any difference yields false, so true is kept only when both year and day differences are
		// zero.
		if (yearDiff != 0){
			result = yearDiff == 0;
		}else if (dayDiff != 0){
			result = dayDiff == 0;
		}

		return result;
	}

	public boolean isTodayMultiday() {
		// returns true if it spans more than one day and is ongoing now

		boolean isOngoing;
		boolean isMultiday;
		Calendar now = Calendar.getInstance();

		Calendar start = this.getStartCalendar();
		Calendar end = this.getEndCalendar();
		if (end == null){
			end = start;
		}
		if (start == null) {
			return false;
		}

		// Strict before and after, so an event starting or ending exactly now is not ongoing.
		isOngoing = ((start.before(now)) && (end.after(now)));
		// Multiday when the end lands on a later day or year than the start, e.g. 2014-12-31 to
		// 2015-01-01 gives yearDiff 1.
		int yearDiff = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
		int dayDiff = end.get(Calendar.DAY_OF_YEAR) - start.get(Calendar.DAY_OF_YEAR);
		isMultiday = ((yearDiff > 0) || (dayDiff > 0));

		return (isOngoing && isMultiday);
	}

	public boolean isUpcoming() {
		// returns true if it happens after today, and does not happen today
		Calendar now = Calendar.getInstance();
		// after compares instants, so the event zone and the device zone don't skew the ordering.
		Calendar start = this.getStartCalendar();

		// Without a start nothing is upcoming. isToday looks at the end date, so an event ending
		// today is never upcoming.
		return (start != null) && (!this.isToday()) && start.after(now);
	}

}
