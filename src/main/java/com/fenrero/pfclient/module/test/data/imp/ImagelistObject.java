/*
 * Named list of ImageObject entries with a numeric interval, filled by handing the JSON object to
 * the inherited loadValues.
 */
package com.fenrero.pfclient.module.test.data.imp;

import com.fenrero.pfclient.core.data.JSONBackedObject;

import org.json.JSONObject;

public class ImagelistObject extends JSONBackedObject {
	
	public String name;
    public Number interval;
	public ImageObject[] images;
	
	public ImagelistObject(JSONObject jObj){
		super.loadValues(jObj);
	}
}
