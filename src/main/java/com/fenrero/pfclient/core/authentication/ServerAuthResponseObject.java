package com.fenrero.pfclient.core.authentication;

import com.fenrero.pfclient.core.data.JSONBackedObject;

import org.json.JSONObject;

/**
 * This is the <code>JSONBackedObject</code> object that will be returned from
 * authenticating a member against the CMS server.
 * 
 */
public class ServerAuthResponseObject extends JSONBackedObject {
	public String status;

	public String display_one;
	public String display_two;
	public Boolean member;

	/**
	 * Creates a new <code>ServerAuthResponseObject</code>.
	 * 
	 * @param jObj
	 *            The JSON object.
	 */
	public ServerAuthResponseObject(JSONObject jObj) {
		// Defaults
		display_one = "";
		display_two = "";
		member = true;

		// Load
		super.loadValues(jObj);
	}
}
