/*
 * Version record whose constructor passes its JSON object to the inherited loadValues.
 */
package com.fenrero.pfclient.module.directory.data;

import com.fenrero.pfclient.core.data.JSONBackedObject;

import org.json.JSONObject;

public class VersionObject extends JSONBackedObject{
	
	public int version = -1;
	
	public int db_id = -1;
	
	public long updated = -1;
	
	public String url = null;
	
	public VersionObject(JSONObject jObj) {
	
		// Field initializers run before this body, so values set by loadValues are not reset to -1
		// or null.
		super.loadValues(jObj);
	}
	

}
