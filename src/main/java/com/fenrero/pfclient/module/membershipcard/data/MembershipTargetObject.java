/*
 * Holds the membership card settings read from a button target: the card image and, for each of
 * two name labels, a font size, a position array and a colour array, all passed to the inherited
 * loadValues.
 */
package com.fenrero.pfclient.module.membershipcard.data;

import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.module.moodtracker.data.ImageObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembershipTargetObject extends JSONBackedObject 
{
	public ImageObject card;
	public float field_1_font_size;
	public JSONArray field_1_android_position;
	public JSONArray field_1_font_color;
	public float field_2_font_size;
	public JSONArray field_2_android_position;
	public JSONArray field_2_font_color;

	public MembershipTargetObject(JSONObject jObj)
	{
		super.loadValues(jObj);
	}
}
