/*
 * Holds one circular geofence region as four strings (id, latitude, longitude, radius) that
 * round-trip through JSON and convert to a Location Services Geofence. Equality compares all four
 * strings, and RegionUtils uses it to diff stored regions against database regions.
 */
package com.fenrero.pfclient.util.geofence;

import com.google.android.gms.location.Geofence;
import com.fenrero.pfclient.core.data.JSONBackedObject;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionObject extends JSONBackedObject {
	public String id = null;
	public String latitude = null;
	public String longitude = null;
	public String radius = null;
	
	public RegionObject(JSONObject jObj) {
		loadValues(jObj);
	}

	/**
	 * The id is set after the JSON is loaded, so it replaces any id the JSON gave.
	 */
	public RegionObject(String id, JSONObject jObj) {
		this(jObj);
		setId(id);
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	@Override
	public String toString() {
		JSONObject jObj = new JSONObject();
		// Without latitude, longitude and radius this yields an empty object, {}. A null id is
		// left out because org.json drops keys put with a null value.
		if (latitude != null && longitude != null && radius != null) {
			try {
				jObj.put("id", id);
				jObj.put("latitude", latitude);
				jObj.put("longitude", longitude);
				jObj.put("radius", radius);
			} catch (JSONException e) {

			}			
		}
		return jObj.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		boolean toReturn = false;
		if (o instanceof RegionObject) {
			RegionObject rs = (RegionObject) o;
			if (sameString(id, rs.id) 
					&& sameString(latitude, rs.latitude) 
					&& sameString(longitude, rs.longitude) 
					&& sameString(radius, rs.radius)) {
				toReturn = true;
			}
		}
		return toReturn;
	}
	
	/**
	 * A null-aware string match: two nulls are equal, while null and any string are not.
	 */
	private static boolean sameString(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
	
	public boolean isValid() {
		boolean toReturn;
		if (id != null && !id.isEmpty()
				&& latitude != null && !latitude.isEmpty()
				&& longitude != null && !longitude.isEmpty()
				&& radius != null && !radius.isEmpty()) {
			toReturn = true;
		} else {
			toReturn = false;
		}
		return toReturn;
	}
	
	public JSONObject toJSONObject() {
		JSONObject toReturn = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("id", id);
			jObj.put("latitude", latitude);
			jObj.put("longitude", longitude);
			jObj.put("radius", radius);
			toReturn = jObj;
		} catch (JSONException e) {

		}
		return toReturn;
	}
	
	public Geofence toGeoRegion() {
		Geofence toReturn = null;
		if (isValid()) {
			// The region id becomes the request id, which transition events report back. Numeric
			// text such as "40.7" parses, and other text throws NumberFormatException. The radius
			// is in meters, and the fence never expires and fires on enter and exit.
			String idString = id.toString();
			double lat = Double.valueOf(latitude);
			double lon = Double.valueOf(longitude);
			float rad = Float.valueOf(radius);
			Geofence.Builder builder = new Geofence.Builder();
			builder.setRequestId(idString);
			builder.setCircularRegion(lat, lon, rad);
			builder.setExpirationDuration(Geofence.NEVER_EXPIRE);
			builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
			builder.setLoiteringDelay(1000);
			toReturn = builder.build();
		}
		return toReturn;
	}
}
