package com.fenrero.pfclient.module.directory.data.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coordinates stay as stored strings, with no numeric parsing or range check. Getters return null
 * for a missing key.
 */
public class LatLongValue {
	/**
	 * JSON key strings
	 */
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	
	/**
	 *The json of the latlong value 
	 */
	private JSONObject latlong_json;

	/**
	 * Parses the given latlong JSON text
	 */
	public LatLongValue(String latlong_json_text){
		// Unparseable text leaves latlong_json empty.
		try {
			latlong_json = new JSONObject(latlong_json_text);
		} catch (JSONException e) {
			latlong_json = new JSONObject();
		}
	}

	/*
	 * Value Getters
	 */

	public String getLatitude(){
		String toReturn = null;
		try{
			toReturn = latlong_json.getString(LATITUDE);
		}catch (JSONException e){

		}
		return toReturn;
	}

	public String getLongitude(){
		String toReturn = null;
		try{
			toReturn = latlong_json.getString(LONGITUDE);
		}catch (JSONException e){

		}
		return toReturn;
	}
}
