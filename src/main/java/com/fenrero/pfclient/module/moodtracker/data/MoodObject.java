/*
 * Describes one selectable mood from the mood tracker target: its name, a relative value, and
 * three images for the places it is shown.
 */
package com.fenrero.pfclient.module.moodtracker.data;

import com.fenrero.pfclient.core.data.JSONBackedObject;

import org.json.JSONObject;

public class MoodObject extends JSONBackedObject {
	public String name = null;
	public Number relative_value = 0;
	public ImageObject mood = null;
	public ImageObject mood_list = null;
	public ImageObject mood_back = null;
	
	public MoodObject(JSONObject jObj) {
		super.loadValues(jObj);
	}
}
