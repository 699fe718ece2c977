/*
 * Holds a button's id, target and target type, passed from JSON to the inherited loadValues.
 */
package com.fenrero.pfclient.module.moodtracker.data;

import com.fenrero.pfclient.core.data.JSONBackedObject;

import org.json.JSONObject;

public class ButtonJSON extends JSONBackedObject
{
	public String button_id;
	public String target;
	public String target_type;

	public ButtonJSON(JSONObject jObj) {
		super.loadValues(jObj);
	}
}
