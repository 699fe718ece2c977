/*
 * Directory-entry styling read from JSON, with the color strings defaulting to opaque black and
 * the separator mode to SEPARATOR_NONE.
 */
package com.fenrero.pfclient.core.data;

import org.json.JSONObject;

public class DirEntryComponentObject extends JSONBackedObject
{
	
	public static final Number SEPARATOR_NONE = 0;
	public static final Number SEPARATOR_SYSTEM = 1;
	public static final Number SEPARATOR_BITMAP = 2;

	public String de_background_color;
	public String de_separator_color;
	/**
	 * Receives the raw JSON number, such as an Integer or a Double, since any of them fits a
	 * Number field.
	 */
	public Number de_separator;
	
	public DirEntryComponentObject(JSONObject jObj)
	{
		super();
		
		de_background_color = "[0,0,0,255]";
		de_separator_color = "[0,0,0,255]";
		de_separator = DirEntryComponentObject.SEPARATOR_NONE;
		
		loadValues(jObj);
	}

}
