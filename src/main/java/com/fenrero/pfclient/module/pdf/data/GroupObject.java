/*
 * Keeps a PDF group's raw JSON object exactly as given.
 */
package com.fenrero.pfclient.module.pdf.data;

import com.fenrero.pfclient.core.data.JSONBackedObject;

import org.json.JSONObject;

public class GroupObject extends JSONBackedObject{
	
	public JSONObject jObj;
		
	public GroupObject(JSONObject jObj) {
		this.jObj = jObj;
	}
	
}
