/*
 * Holds the mood tracker's whole configuration from a button target. It includes the list of
 * moods, the images and labels for the mood, timeline and graph tabs in plain and selected states,
 * the prompts and placeholders for the what and why texts, and further images.
 * MoodTrackerButtonHandler builds it and hands it to the fragment.
 */
package com.fenrero.pfclient.module.moodtracker.data;

import com.fenrero.pfclient.core.data.JSONBackedObject;

import org.json.JSONObject;

public class MoodTarget extends JSONBackedObject {
	public String identifier = null;
	public MoodObject[] moods = null;
	public ImageObject next = null;
	public ImageObject save = null;
	public String first_use = null;
	public ImageObject tab_graph = null;
	public String tab_graph_text = null;
	public ImageObject tab_mood = null;
	public ImageObject tab_mood_selected = null;
	public String tab_mood_text = null;
	public ImageObject tab_timeline = null;
	public ImageObject tab_timeline_selected = null;
	public String tab_timeline_text = null;
	public ImageObject thumb = null;
	public String what_placeholder = null;
	public String what_prompt = null;
	public ImageObject wheel = null;
	public String why_placeholder = null;
	public String why_prompt = null;
	public ImageObject tab_graph_selected;
	
	public MoodTarget(JSONObject jObj) {
		super.loadValues(jObj);
	}
}
