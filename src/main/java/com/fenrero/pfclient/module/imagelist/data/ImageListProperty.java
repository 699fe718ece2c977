/*
 * Holds an image list's settings and a nested item type. Each constructor passes its JSON object
 * to loadValues of JSONBackedObject, and the public fields start at the defaults shown, such as -1
 * for interval.
 */
package com.fenrero.pfclient.module.imagelist.data;

import com.fenrero.pfclient.core.data.JSONBackedObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageListProperty  extends JSONBackedObject {
	public String prop_name = null;
	public String name = null;
	public Number interval = -1;
	public Boolean delay_load = false;
	public JSONArray images = new JSONArray();

	public ImageListProperty(JSONObject jObj) {
		super.loadValues(jObj);
	}

	/**
	 * Holds one entry of a list; timestamp starts at -1 and tiled at false.
	 */
	public static class ImageListItem extends JSONBackedObject {
		public String name = null;
		public String url = null;
		public Number timestamp = -1;
		public Boolean tiled = false;
		public String url_type = null;

		public ImageListItem(JSONObject jObj) {
			super.loadValues(jObj);
		}
	}
}
