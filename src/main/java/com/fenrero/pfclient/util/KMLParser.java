/*
 * Reads KML through SAX callbacks into lists of placemarks and styles. startDocument creates both
 * lists, startElement opens a new placemark or style and clears the text buffer, characters
 * appends text, and endElement hands the buffered text to the matching setter or helper before
 * clearing it again. The flags in_placemarktag and in_style record which enclosing element is
 * open, so color and width inside a LineStyle update the current style and, within a placemark,
 * that placemark too.
 */
package com.fenrero.pfclient.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KMLParser extends DefaultHandler {
	private boolean in_placemarktag = false, in_nametag = false, in_style = false, in_colour = false, in_width = false, in_coordinatestag = false;
	/**
	 * Text of the element being parsed; SAX may deliver it over several characters calls, so it is
	 * accumulated and reset at each element boundary.
	 */
	private String value;
	private KMLMapPlacemark placemark;
	private KMLMapStyle style;
	private ArrayList<KMLMapPlacemark> marks;
	private ArrayList<KMLMapStyle> styles;

	public KMLParser() {
		super();
	}
	
	/**
	 * Both getters return null until parsing has called startDocument.
	 */
	public ArrayList<KMLMapPlacemark> getPlacemarks() {
		return this.marks;
	}
	
	public ArrayList<KMLMapStyle> getStyles() {
		return this.styles;
	}

	@Override
	public void startDocument() throws SAXException {
		// initialise arrays
		marks = new ArrayList<KMLMapPlacemark>();
		this.styles = new ArrayList<KMLMapStyle>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		value = "";
		if (localName.equalsIgnoreCase("Placemark")) {
			in_placemarktag = true;
			placemark = new KMLMapPlacemark();
		} else if(localName.equalsIgnoreCase("Style")) {
			style = new KMLMapStyle();
			style.setId(attributes.getValue("id"));
		} else if (localName.equalsIgnoreCase("LineStyle")) {
			in_style = true;
		} 
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		value += new String(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equalsIgnoreCase("Placemark")) {
			this.marks.add(placemark);
			in_placemarktag = false;
		} else if (localName.equalsIgnoreCase("name") && in_placemarktag) {
			placemark.setName(value);
		} else if (localName.equalsIgnoreCase("styleUrl") && in_placemarktag) {
			placemark.setStyle(value);
		} else if (localName.equalsIgnoreCase("coordinates")) {
			getCoordinates(value);
		} else if (localName.equalsIgnoreCase("LineStyle")) {
			in_style = false;
		} else if (localName.equalsIgnoreCase("color")) {
			if(in_style) {
				getColour(value);
			}
		} else if (localName.equalsIgnoreCase("width")) {
			if(in_style) {
				getWidth(value);
			}
		} else if (localName.equalsIgnoreCase("Style")) {
			styles.add(style);
		}
		value = "";
	}
	
	/**
	 * Whole numbers are parsed directly; decimals are rounded, so "2.5" becomes 3 and "2.4"
	 * becomes 2. Any other text throws NumberFormatException.
	 */
	public void getWidth(String s) {
		if(!s.contains(".")) {
			style.setWidth(Integer.parseInt(s));
		} else {
			Float f = Float.parseFloat(s);
			int i = Math.round(f);
			style.setWidth(i);
		}
		// A Style at document level sets only the shared style, not a placemark.
		if (in_placemarktag) {
			placemark.setWidth(style.getWidth());
		}
	}
	
	/**
	 * Splits the trimmed text on any whitespace into tuples of longitude, latitude and optional
	 * altitude, and stores them on the current placemark as LatLng with the first two swapped, so
	 * "-1.5,52.1,0" becomes LatLng(52.1, -1.5).
	 */
	public void getCoordinates(String s) {
		String coords = s.trim();
		ArrayList<LatLng> listLatLng = new ArrayList<LatLng>();
		ArrayList<String> coordString = new ArrayList<String>(Arrays.asList(coords.split("\\s+")));
		for(int i = 0; i < coordString.size(); i++) {
			double lng = Double.parseDouble(coordString.get(i).split(",")[0]);
			double lat = Double.parseDouble(coordString.get(i).split(",")[1]);
			LatLng latLng = new LatLng(lat, lng);
			listLatLng.add(latLng);
		}
		placemark.setCoordinates(listLatLng);
	}
	
	/**
	 * Empty text falls back to a blue default. Text without a leading # keeps its first two
	 * characters and reverses the order of the three two-character groups after them, so
	 * "ff112233" becomes "#ff332211"; text already starting with # is used unchanged.
	 */
	public void getColour(String c) {
		String colour = c;
		if(colour.equals("")) {
			colour = "#0000ff"; // default
		} else if(!colour.startsWith("#")) {
			String alpha = colour.substring(0, 2);
			String red = colour.substring(6, colour.length());
			String blue = colour.substring(4, 6);
			String green = colour.substring(2, 4);
			colour = "#" + alpha + red + blue + green;
		}
		style.setColour(colour);
		// A Style at document level sets only the shared style, not a placemark.
		if (in_placemarktag) {
			placemark.setColour(colour);
		}
	}
}
