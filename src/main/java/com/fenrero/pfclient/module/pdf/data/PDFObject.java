/*
 * Holds a PDF entry's name, url and remote document, filled from JSON by the inherited loadValues.
 */
package com.fenrero.pfclient.module.pdf.data;

import com.fenrero.pfclient.core.data.JSONBackedObject;

import org.json.JSONObject;

public class PDFObject extends JSONBackedObject {
	
	public String name, url;
	public RemoteDocObject remotedoc;
	
	public PDFObject(JSONObject jObj) {
		super.loadValues(jObj);
	}
}
