/*
 * Lists the recorded mood entries for one MoodTarget in reverse of their natural order, grouped
 * under date headings. onCreateView first decodes each mood's list icon into a map keyed by mood
 * name. It then reads the entries from MoodSettings, sorts them, and walks them once. A heading
 * row is added whenever the calendar day changes, followed by an entry row. In each row the time,
 * mood, icon, what and why fields are made visible only when there is data for them.
 */
package com.fenrero.pfclient.module.moodtracker.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.moodtracker.data.MoodDataObject;
import com.fenrero.pfclient.module.moodtracker.data.MoodObject;
import com.fenrero.pfclient.module.moodtracker.data.MoodSettings;
import com.fenrero.pfclient.module.moodtracker.data.MoodTarget;
import com.fenrero.pfclient.module.test.data.imp.ImageManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class TimelineFragment extends NodeFragment{

	private MoodTarget mTar;
	public TimelineFragment(MoodTarget mTar){
		super(R.layout.fragment_timeline);

		this.mTar = mTar;
	}	

	/**
	 * Compares only year, month and day in each calendar's own fields and ignores the time of day.
	 * For example, entries at 09:00 and 23:30 on the same day match.
	 */
	public boolean isSameDate(Calendar cal1, Calendar cal2){

		boolean toReturn = false;

		if (
				(cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) &&
				(cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)) &&
				(cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH))
				){

			toReturn = true;
		}

		return toReturn;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View toReturn = super.onCreateView(inflater, container, savedInstanceState);

		final MoodObject[] moods = mTar.moods;
		
		final HashMap<String, Bitmap> mood_icons = new HashMap<String, Bitmap>(); 
		
		// Icons are decoded once per mood, not once per entry.
		for (MoodObject mood : moods){
			String mood_key = mood.name;
			try{
				String mood_list_url = mood.mood_list.android$at$normal;
				if ((mood_list_url != null) && (!mood_list_url.isEmpty())){
					InputStream backStream = ImageManager.getImageInputStream(getActivity(), mood_list_url);
					Bitmap mood_bitmap;
					// The finally block closes the stream even if decoding throws.
					try {
						mood_bitmap = BitmapFactory.decodeStream(backStream);
					} finally {
						if (backStream != null) backStream.close();
					}
					
					mood_icons.put(mood_key, mood_bitmap);
				}
			} catch (IOException e){
				//failed to load bitmap. Move on.
			}
		}		
		
		LinearLayout timeline = (LinearLayout)toReturn.findViewById(R.id.fragment_timeline_list);

		MoodSettings mSettings = new MoodSettings(mTar.identifier, getActivity());
		ArrayList<MoodDataObject> entries = mSettings.getEntries(); 

		// Negating compareTo reverses the natural order. The date headings below assume that
		// entries from the same day end up adjacent after this sort.
		Collections.sort(entries, new Comparator<MoodDataObject>(){
				@Override
				public int compare(MoodDataObject lhs, MoodDataObject rhs) {
				return -(lhs.compareTo(rhs));
			}
		});		

		Calendar curCal = null;		

		
		for(MoodDataObject mObj : entries){				

			// Example: sorted entries from days A, A, B produce heading A, two rows, heading B,
			// one row.
			if ((curCal == null) || (!isSameDate(curCal, mObj.getCalendar()))){
				curCal = mObj.getCalendar();
				// SimpleDateFormat uses the default locale and time zone.
				String dateString = new SimpleDateFormat("yyyy-MM-dd").format(curCal.getTime());

				View dateEntry = inflater.inflate(R.layout.view_mood_stats_list_date, null);
				TextView dateText = ((TextView)dateEntry.findViewById(R.id.view_mood_stats_list_date_text));
				dateText.setText(dateString);
				timeline.addView(dateEntry);
			}

			View curEntry = inflater.inflate(R.layout.view_mood_stats_list_entry, null);

			if (mObj.getCalendar() != null){
				TextView date  = (TextView)curEntry.findViewById(R.id.view_mood_stats_list_entry_time);
				date.setVisibility(View.VISIBLE);

				// HH is the 24-hour clock, so a 5 pm entry shows as 17:00.
				String timeString = new SimpleDateFormat("HH:mm").format(mObj.getCalendar().getTime());
				date.setText(timeString);
			}

			if ((mObj.getMood() != null) && (!mObj.getMood().isEmpty())){
				TextView emotion  = (TextView)curEntry.findViewById(R.id.view_mood_stats_list_entry_emotion);
				emotion.setVisibility(View.VISIBLE);

				emotion.setText(mObj.getMood());
				
				ImageView list_icon = (ImageView)curEntry.findViewById(R.id.view_mood_stats_list_entry_icon);
				// The icon appears only when the entry's mood text exactly equals the name of a
				// mood whose icon loaded.
				if ((list_icon != null) && (mood_icons.containsKey(mObj.getMood()))){
					list_icon.setVisibility(View.VISIBLE);
					list_icon.setImageBitmap(mood_icons.get(mObj.getMood()));
				}
			}
			
			if ((mObj.getWhat() != null) && (!mObj.getWhat().isEmpty())){
				TextView what  = (TextView)curEntry.findViewById(R.id.view_mood_stats_list_entry_what);
				what.setVisibility(View.VISIBLE);

				what.setText(mObj.getWhat());
			}

			if ((mObj.getWhy() != null) && (!mObj.getWhy().isEmpty())){
				TextView why  = (TextView)curEntry.findViewById(R.id.view_mood_stats_list_entry_why);
				why.setVisibility(View.VISIBLE);

				why.setText(mObj.getWhy());
			}
			
			timeline.addView(curEntry);			
		}		

		return toReturn;
	}
	
	@Override
	public boolean handleKeyEvent(int keyCode, KeyEvent event){
		// Delegates to NodeFragment, which declines every key, so TabbedFragment falls back to its
		// tab history.
		return super.handleKeyEvent(keyCode, event);
	}	
}
