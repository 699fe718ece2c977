/*
 * Holds text styling options read from a JSON object; the constructor sets defaults first, so any
 * key that is missing or of the wrong type keeps its default.
 */
package com.fenrero.pfclient.core.data;

import org.json.JSONObject;

public class ComponentTextPropertyObject extends JSONBackedObject {
	public String shadow_color;
	public Integer text_alignment;
	public Integer text_number_of_lines;
	public String text_color;
	public String font_name_android;
	public Integer font_size_android;

	public ComponentTextPropertyObject(JSONObject jObj) {
		super();

		shadow_color = "[0,0,0,255]";
		text_alignment = 0;
		text_number_of_lines = 1;
		text_color = "[255,255,255,255]";
		font_name_android = null;
		font_size_android = 0;

		super.loadValues(jObj);
	}
}
