package com.fenrero.pfclient.util;

/**
 * A shared KML line style: its id (from the Style element's id attribute), colour ("#aarrggbb")
 * and width in pixels.
 */
public class KMLMapStyle {
	private String id = "";
	private String colour;
	private int width = 0;

	/**
	 * Never null; "" for a style without an id.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		String value = (id == null) ? "" : id.trim();
		if (value.startsWith("#")) {
			value = value.substring(1);
		}
		this.id = value;
	}

	public String getColour() {
		return colour;
	}

	public void setColour(String colour) {
		this.colour = colour;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
