package com.fenrero.pfclient.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * One KML placemark as read by KMLParser: its name, the id of its shared style, its own line
 * colour ("#aarrggbb") and width, and its points. The legends also use it for a plain name and
 * colour pair.
 */
public class KMLMapPlacemark {
	private String name = "";
	private String style = "";
	private String colour;
	private int width = 0;
	private ArrayList<LatLng> coordinates = new ArrayList<LatLng>();

	public KMLMapPlacemark() {
	}

	public KMLMapPlacemark(String name, String colour) {
		this.name = name;
		this.colour = colour;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Never null; "" when the placemark names no style.
	 */
	public String getStyle() {
		return style;
	}

	/**
	 * Takes the styleUrl text, e.g. "#route", and keeps the id without the leading '#', so it
	 * compares equal to KMLMapStyle.getId().
	 */
	public void setStyle(String style) {
		this.style = KMLMapStyle.idOf(style);
	}

	public String getColour() {
		return colour;
	}

	public void setColour(String colour) {
		this.colour = colour;
	}

	/**
	 * 0 when the placemark sets no width of its own.
	 */
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public ArrayList<LatLng> getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(ArrayList<LatLng> coordinates) {
		this.coordinates = coordinates;
	}
}
