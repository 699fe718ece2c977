/*
 * Holds one image reference read from JSON; the membership card fragment loads its string field
 * through ImageManager.
 */
package com.fenrero.pfclient.module.moodtracker.data;

import com.fenrero.pfclient.core.data.JSONBackedObject;

import org.json.JSONObject;

public class ImageObject extends JSONBackedObject {
	public String android$at$normal;
	public Number android$at$normal_updated;

	public ImageObject(JSONObject jObj) {
		super.loadValues(jObj);
	}
}
