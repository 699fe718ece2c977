/*
 * Wraps one packed Android ARGB color int, built from 0-255 RGB ints (fully opaque), 0.0-1.0 ARGB
 * fractions, or a three-entry JSON array of RGB ints.
 */
package com.fenrero.pfclient.module.test.data.imp.properties;

import org.json.JSONArray;
import org.json.JSONException;

public class Color {

	private int colorInt;
	
	public Color(int r_int, int g_int, int b_int) {
		colorInt = android.graphics.Color.rgb(r_int, g_int, b_int);
	}
	public Color(float a_dec, float r_dec, float g_dec, float b_dec) {
		// Fractions are scaled by 255 and truncated, so 0.5 gives 127.
		colorInt = android.graphics.Color.argb((int) (a_dec*255.0), (int) (r_dec*255.0), (int) (g_dec*255.0), (int) (b_dec*255.0));
	}
	
	public Color(JSONArray j) throws JSONException {
		if (j.length() != 3) {
			throw new JSONException("Expected 3 entries, found " + j.length());
		}
		colorInt = android.graphics.Color.rgb(j.getInt(0), j.getInt(1), j.getInt(2));
	}
	
	public int getColor() {
		return colorInt;
	}
	
}
