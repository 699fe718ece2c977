/*
 * Holds a video button's JSON target, filled by loadValues. PlayVideoFileFragment looks up
 * file_android among the app's raw resources.
 */
package com.fenrero.pfclient.module.playvideofile.data;

import com.fenrero.pfclient.core.data.JSONBackedObject;

import org.json.JSONObject;

public class PlayVideoFileTargetObject extends JSONBackedObject {

	public String file_android;
	
	public PlayVideoFileTargetObject(final JSONObject jObj) {
		
		// Do the Default JSONBacking
		super.loadValues(jObj);
		
	}
	
}
