package com.fenrero.pfclient.util;

import com.fenrero.pfclient.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asks a directions web service (XML output) for a route between two places and reads the route's
 * points and bounds from the answer. Every call blocks on the network, so it runs off the UI
 * thread. Each method returns null on failure. The service's address is the string resource
 * directions_api_url.
 */
public class GoogleMapDirection {

	public GoogleMapDirection() {
	}

	/**
	 * From a position to a place. end must already be URL-safe (spaces as %20). Without a start
	 * position there is no route (null).
	 */
	public Document getDocument(LatLng start, String end, String mode) {
		if (start == null) {
			return null;
		}
		return getDocument(start.latitude + "," + start.longitude, end, mode);
	}

	/**
	 * From a place to a place. Both must already be URL-safe (spaces as %20).
	 */
	public Document getDocument(String start, String end, String mode) {
		try {
			String url = NetworkUtils.getServerSetting(R.string.directions_api_url) + "?origin=" + start
					+ "&destination=" + end + "&sensor=false&units=metric&mode=" + mode;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			try {
				InputStream in = conn.getInputStream();
				try {
					DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					Document doc = builder.parse(in);
					return doc;
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The route's points in order: each step's encoded polyline, decoded; the overview polyline
	 * when there are no steps. Empty when the answer holds no route.
	 */
	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		NodeList steps = doc.getElementsByTagName("step");
		if (steps.getLength() > 0) {
			for (int i = 0; i < steps.getLength(); i++) {
				String encoded = childText((Element) steps.item(i), "polyline", "points");
				if (encoded != null) {
					points.addAll(decodePolyline(encoded));
				}
			}
		} else {
			NodeList overview = doc.getElementsByTagName("overview_polyline");
			if (overview.getLength() > 0) {
				String encoded = childText((Element) overview.item(0), "points");
				if (encoded != null) {
					points.addAll(decodePolyline(encoded));
				}
			}
		}
		return points;
	}

	/**
	 * The route's south-west / north-east box; null when the status is not OK or no bounds were
	 * sent.
	 */
	public LatLngBounds getBounds(Document doc) {
		try {
			NodeList status = doc.getElementsByTagName("status");
			if (status.getLength() == 0 || !"OK".equals(status.item(0).getTextContent().trim())) {
				return null;
			}
			NodeList bounds = doc.getElementsByTagName("bounds");
			if (bounds.getLength() == 0) {
				return null;
			}
			Element box = (Element) bounds.item(0);
			LatLng sw = new LatLng(Double.parseDouble(childText(box, "southwest", "lat")),
					Double.parseDouble(childText(box, "southwest", "lng")));
			LatLng ne = new LatLng(Double.parseDouble(childText(box, "northeast", "lat")),
					Double.parseDouble(childText(box, "northeast", "lng")));
			return new LatLngBounds(sw, ne);
		} catch (RuntimeException e) {
			// missing or malformed corner
			return null;
		}
	}

	/**
	 * Text of the first element reached by following the tag names down from parent; null when a
	 * step is missing.
	 */
	private String childText(Element parent, String... path) {
		Element current = parent;
		for (String tag : path) {
			NodeList list = current.getElementsByTagName(tag);
			if (list.getLength() == 0) {
				return null;
			}
			current = (Element) list.item(0);
		}
		return current.getTextContent().trim();
	}

	/**
	 * Decodes the encoded polyline format (5-bit chunks of zig-zag deltas of lat/lng times 1e5).
	 */
	private ArrayList<LatLng> decodePolyline(String encoded) {
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}
}
