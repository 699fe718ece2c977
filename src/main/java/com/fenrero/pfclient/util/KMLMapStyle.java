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
		this.id = idOf(id);
	}

	/**
	 * A style id or reference ("#route") as an id: trimmed, without the leading '#', never null.
	 */
	static String idOf(String reference) {
		String value = (reference == null) ? "" : reference.trim();
		if (value.startsWith("#")) {
			value = value.substring(1);
		}
		return value;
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
