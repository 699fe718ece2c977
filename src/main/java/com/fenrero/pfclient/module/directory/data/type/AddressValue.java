/*
 * Holds a postal address parsed from JSON text and reads its street, city, province, country and
 * postal code by fixed key. The constructor keeps an empty object when the text can't be parsed,
 * and each getter returns null when its key is absent, so callers must handle null for any field.
 */
package com.fenrero.pfclient.module.directory.data.type;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressValue {
	/**
	 * JSON key strings
	 */
	public static final String STREET1 = "street1";
	public static final String STREET2 = "street2";
	public static final String CITY = "city";
	public static final String PROVINCE = "province";
	public static final String COUNTRY = "country";
	public static final String POSTALCODE = "postalcode";

	/**
	 *The json of the address value 
	 */
	public JSONObject address_json;

	/**
	 * Parses the given address JSON text
	 */
	public AddressValue(String address_json_text){
		// Invalid text leaves address_json empty instead of throwing, so construction itself never
		// fails.
		try {
			address_json = new JSONObject(address_json_text);
		} catch (JSONException e) {
			address_json = new JSONObject();
		}
	}

	/*
	 * Value Getters
	 */

	public String getStreet1(){
		// org.json's getString throws JSONException for a missing key, and catching it leaves
		// toReturn null. The getters below follow the same pattern.
		String toReturn = null;
		try{
			toReturn = address_json.getString(STREET1);
		}catch (JSONException e){

		}
		return toReturn;
	}

	public String getStreet2(){
		String toReturn = null;
		try{
			toReturn = address_json.getString(STREET2);
		}catch (JSONException e){

		}
		return toReturn;
	}

	public String getCity(){
		String toReturn = null;
		try{
			toReturn = address_json.getString(CITY);
		}catch (JSONException e){

		}
		return toReturn;
	}

	public String getProvince(){
		String toReturn = null;
		try{
			toReturn = address_json.getString(PROVINCE);
		}catch (JSONException e){

		}
		return toReturn;
	}

	public String getCountry(){
		String toReturn = null;
		try{
			toReturn = address_json.getString(COUNTRY);
		}catch (JSONException e){

		}
		return toReturn;
	}

	public String getPostalcode(){
		String toReturn = null;
		try{
			toReturn = address_json.getString(POSTALCODE);
		}catch (JSONException e){

		}
		return toReturn;
	}
}
