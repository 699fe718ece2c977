/*
 * Decides which geofences to register and which to drop by diffing the regions in the directory
 * database against the snapshot saved in shared preferences under registered_geofences.
 * getRegionsToAdd and getRegionsToRemove compare the two with RegionObject.equals, and the helpers
 * below turn the results into Geofence objects or request ids. The snapshot changes only through
 * exportRegionsToPreferences and clearRegionsInPreferences.
 */
package com.fenrero.pfclient.util.geofence;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.location.Geofence;
import com.fenrero.pfclient.module.directory.data.Category;
import com.fenrero.pfclient.module.directory.data.DB;
import com.fenrero.pfclient.module.directory.data.Entity;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionUtils {
	/**
	 * Reads the regions category named in client info; an id of 0 or less means no regions. Each
	 * entity's first property holds the region JSON, and the entity id becomes the region id. An
	 * entity whose JSON cannot be read is skipped and the loop goes on. Entries are not checked with
	 * isValid here.
	 */
	public static ArrayList<RegionObject> getDBRegions(Context context) {
		ArrayList<RegionObject> toReturn = new ArrayList<RegionObject>();
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(context);
		int regionsCategoryId = cio.geo_category_for_regions;
		if (regionsCategoryId > 0) {
			DB db = new DB(context);
			Category category = db.getCategory(regionsCategoryId);
			if (category != null) {
				ArrayList<Entity> regionEntities = category.getEntities(context);
				if (regionEntities != null && regionEntities.size() > 0) {
					for (Entity e : regionEntities) {
						ArrayList<Property> propertyList = db.getProperties(e.getID());
						if (propertyList != null && propertyList.size() > 0) {
							Property geoProperty = propertyList.get(0);
							// The property value is cast to String, so a non-String value throws
							// ClassCastException rather than being skipped.
							String valueStr = (String) geoProperty.getValue();
							if (valueStr != null && !valueStr.isEmpty()) {
								try {
									JSONObject jObj = new JSONObject(valueStr);
									RegionObject curRegion = new RegionObject(Integer.toString(e.getID()), jObj);
									toReturn.add(curRegion);
								} catch (JSONException ex) {

								}
							}
						}
					}
				}
			}
		}
		return toReturn;
	}
	
	public static ArrayList<RegionObject> getPreferenceRegions(Context context) {
		ArrayList<RegionObject> toReturn = new ArrayList<RegionObject>();
		// The snapshot is a JSON array of objects with id, latitude, longitude and radius, as
		// written by exportRegionsToPreferences.
		String raw = context.getSharedPreferences("geofence_preferences", Context.MODE_PRIVATE).getString("registered_geofences", null);
		if (raw != null && !raw.isEmpty()) {
			try {
				JSONArray regionArr = new JSONArray(raw);
				if (regionArr != null) {
					for (int i=0; i < regionArr.length(); i++) {
						JSONObject regionJSON = regionArr.getJSONObject(i);
						RegionObject curObj = new RegionObject(regionJSON);
						// Invalid entries are dropped. If the array fails to parse partway
						// through, the regions read before the failure are still returned.
						if (curObj.isValid()) {
							toReturn.add(curObj);
						}
					}
				}
			} catch (JSONException e) {
				
			}
		}
		return toReturn;
	}
	
	public static void clearRegionsInPreferences(Context context) {
		// Writes an empty array rather than removing the key. A later getPreferenceRegions then
		// returns an empty list, and every database region counts as new.
		JSONArray jArr = new JSONArray();
		SharedPreferences sp = context.getSharedPreferences("geofence_preferences", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			String toWrite = jArr.toString();
			editor.putString("registered_geofences", toWrite);
			editor.commit();
		}
	}
	
	public static void exportRegionsToPreferences(Context context, ArrayList<RegionObject> regions) {
		JSONArray jArr = new JSONArray();
		// Only valid regions are saved, and the whole stored list is replaced; commit writes
		// synchronously.
		for (RegionObject region : regions) {
			if (region.isValid()) {
				JSONObject toAdd = region.toJSONObject();
				if (toAdd != null) {
					jArr.put(toAdd);
				}
			}
		}
		SharedPreferences sp = context.getSharedPreferences("geofence_preferences", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			String toWrite = jArr.toString();
			editor.putString("registered_geofences", toWrite);
			editor.commit();
		}
	}
	
	public static ArrayList<RegionObject> getRegionsToAdd(Context context) {
		ArrayList<RegionObject> toReturn = new ArrayList<RegionObject>();
		ArrayList<RegionObject> dbRegions = getDBRegions(context);
		ArrayList<RegionObject> prefRegions = getPreferenceRegions(context);
		// A match needs all four fields equal, so a changed region is both added and removed. For
		// example, database id 7 with radius "100" against stored id 7 with radius "50" puts the
		// first here and the second in getRegionsToRemove. Invalid database regions never match,
		// since stored ones are all valid.
		for (RegionObject dbRegion : dbRegions) {
			boolean matched = false;
			for (int i=0; i<prefRegions.size() && !matched; i++) {
				RegionObject prefRegion = prefRegions.get(i);
				if (dbRegion.equals(prefRegion)) {
					matched = true;
				}
			}
			if (!matched) {
				toReturn.add(dbRegion);
			}
		}
		return toReturn;
	}
	
	public static ArrayList<Geofence> getGeofencesToAdd(Context context) {
		ArrayList<RegionObject> toAdd = getRegionsToAdd(context);
		return convertRegionsToGeofences(context, toAdd);
	}
	
	public static ArrayList<Geofence> convertRegionsToGeofences(Context context, ArrayList<RegionObject> regions) {
		ArrayList<Geofence> toReturn = new ArrayList<Geofence>();
		// A null or empty list yields an empty result. Regions that fail isValid get null from
		// toGeoRegion and are skipped.
		if (regions != null && regions.size() > 0){
			for (RegionObject region : regions) {
				Geofence curGeofence = region.toGeoRegion();
				if (curGeofence != null) {
					toReturn.add(curGeofence);
				}
			}
		}
		return toReturn;
	}
		
	public static ArrayList<RegionObject> getRegionsToRemove(Context context) {
		ArrayList<RegionObject> toReturn = new ArrayList<RegionObject>();
		ArrayList<RegionObject> dbRegions = getDBRegions(context);
		ArrayList<RegionObject> prefRegions = getPreferenceRegions(context);		
		// These are stored regions with no equal database region, including old versions of
		// regions whose fields changed.
		for (RegionObject prefRegion : prefRegions) {
			boolean matched = false;
			for (int i=0; i<dbRegions.size() && !matched; i++) {
				RegionObject dbRegion = dbRegions.get(i);
				if (prefRegion.equals(dbRegion)) {
					matched = true;
				}
			}
			if (!matched) {
				toReturn.add(prefRegion);
			}
		}
		return toReturn;
	}
	
	public static ArrayList<String> getGeofencesToRemove(Context context) {
		ArrayList<String> toReturn = new ArrayList<String>();
		ArrayList<RegionObject> regions = getRegionsToRemove(context);
		if (regions != null && regions.size() > 0) {
			for (RegionObject region : regions) {
				// Stored regions passed isValid, so the id is non-null; it is the same string used
				// as the Geofence request id.
				toReturn.add(region.id.toString());
			}
		}
		return toReturn;
	}
}
