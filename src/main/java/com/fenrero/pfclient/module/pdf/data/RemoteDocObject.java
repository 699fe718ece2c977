/*
 * Describes a server-hosted document by id, name and extension, filled from JSON.
 */
package com.fenrero.pfclient.module.pdf.data;

import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.core.util.PLog;

import org.json.JSONObject;

public class RemoteDocObject extends JSONBackedObject {
	
	public Number id;
	public String name, ext;
	
	public RemoteDocObject(JSONObject jObj) {
		super.loadValues(jObj);
		PLog.t("Remote Object Created");
		return;
	}
	
	/**
	 * Requires all three fields present and non-empty: ext "pdf", id 7 and name "" give false.
	 */
	public boolean isUsable () {
		return (ext != null && !ext.isEmpty())
			&& (id != null)
			&& (name != null && !name.isEmpty());
	}
}
