/*
 * Builds a category from the current row of a database cursor, matching public field names to
 * column names. The name and properties fields default to "{}", the text of an empty JSON object.
 * getProperties parses the stored properties text on every call and returns a fresh Properties
 * object.
 */
package com.fenrero.pfclient.core.data;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class CursorBackedCategory extends CursorBackedObject
{

	public int id;
	public int group_id;
	public int entry_count;
	public boolean top;
	public String name;
	public String map_pin;
	/**
	 * loadValues fills only String, int and boolean fields, so this byte array is never set from
	 * the cursor and stays null.
	 */
	public byte[] map_pin_ret;
	public String properties;
	
	public CursorBackedCategory(Cursor c)
	{
		this.id = 0;
		this.group_id = 0;
		this.entry_count = 0;
		this.top = false;
		this.name = new JSONObject().toString();
		this.map_pin = null;
		this.map_pin_ret = null;
		this.properties = new JSONObject().toString();
		
		loadValues(c);
	}
	
	public Properties getProperties()
	{
		JSONObject jObj = new JSONObject();
		try
		{
			// If the stored text is not valid JSON, the empty object is kept, so every Properties
			// field takes its default.
			jObj = new JSONObject(properties);
		}
		catch(JSONException e)
		{
			
		}
		
		Properties toReturn = new Properties(jObj);
		return toReturn;
	}
	
	/**
	 * Display, sort and filter flags read from JSON booleans; a key that is absent or not a
	 * boolean leaves the default set in the constructor.
	 */
	public static class Properties extends JSONBackedObject
	{
		public boolean allow_search;
		public boolean az_scroller;
		public boolean display_as_map;
		public boolean primary_sort_date;
		public boolean primary_sort_name;
		public boolean primary_sort_distance;
		public boolean filter_bar_sort_az;
		public boolean filter_bar_sort_date;
		public boolean filter_bar_sort_distance;
		public boolean hide_favs_button_in_entries;
		public boolean hide_share_button_in_entries;
		public boolean hide_refine_button;
		public boolean sort_ascending;
		public boolean sort_descending;
		public boolean show_time;
		
		public Properties(JSONObject jObj)
		{
			this.allow_search = true;
			this.az_scroller = false;
			this.display_as_map = false;
			this.primary_sort_date = false;
			this.primary_sort_name = true;
			this.primary_sort_distance = false;
			this.filter_bar_sort_az = false;
			this.filter_bar_sort_date = false;
			this.filter_bar_sort_distance = false;
			this.hide_favs_button_in_entries = false;
			this.hide_share_button_in_entries = false;
			this.hide_refine_button = false;
			this.sort_ascending = true;
			this.sort_descending = true;
			this.show_time = false;
			
			super.loadValues(jObj);
		}
	}
}
