package com.fenrero.pfclient.module.test.data.imp.properties;

import org.json.JSONArray;
import org.json.JSONException;

public class ColorQuad {

	public int colorInt;
	
	public ColorQuad(JSONArray jArr) throws JSONException {
		if (jArr.length() != 4) {
			throw new JSONException("Expected 4 entries, found " + jArr.length());
		}
		// JSON order is [r, g, b, a] but argb takes alpha first, so [255, 0, 0, 128] gives
		// half-transparent red.
		this.colorInt = android.graphics.Color.argb(jArr.getInt(3), jArr.getInt(0), jArr.getInt(1), jArr.getInt(2));
	}
	
	public int getColor() {
		return colorInt;
	}
	
	
	/**
	 * A static helper function that takes a string containing a color in it, and returns it
	 * as a color int, or white if the color string was invalid, what have you
	 * @param colorString The string with a color (valid rgba value) in it
	 * @return White if colorString was invalid or something went wrong, else the color the string specified
	 */
	public static int parseToColor(String colorString) {
		// White is returned for malformed JSON, a non-integer entry or a wrong entry count.
		int toReturn = android.graphics.Color.WHITE;
		try {
			JSONArray cArr = new JSONArray(colorString);
			if (cArr.length() != 4) {
				// Thrown only to reach the catch below, which keeps white.
				throw new JSONException("Expected 4 entries, found " + cArr.length());
			}
			toReturn = android.graphics.Color.argb(cArr.getInt(3), cArr.getInt(0), cArr.getInt(1), cArr.getInt(2));
		}
		catch (JSONException e) {
		}
		return toReturn;
	}
}
