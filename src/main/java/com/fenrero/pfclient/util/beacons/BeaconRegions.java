/*
 * Builds AltBeacon Region objects from the JSON properties stored for a category's entities, maps
 * trigger values to distances, and looks up a region's display name. Regions are keyed by entity
 * id as text, and getRegionName takes an entity id back in to find the name.
 */
package com.fenrero.pfclient.util.beacons;

import android.content.Context;

import com.fenrero.pfclient.module.directory.data.Category;
import com.fenrero.pfclient.module.directory.data.DB;
import com.fenrero.pfclient.module.directory.data.Entity;
import com.fenrero.pfclient.module.directory.data.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconRegions {
	private static final Map<String,Double> distances = new HashMap<String, Double>(){{
		put("1", 0.5);
		put("2", 3.0);
		put("3", 1000.0);
	}};
	
	/**
	 * trigger_value must be "1", "2" or "3"; any other key makes the map return null, and unboxing
	 * that to double throws NullPointerException.
	 */
	public static double getDistanceForTriggerValue(String trigger_value){
		return distances.get(trigger_value);
	}
	
	/**
	 * Each property must be JSON with identifier, uuid, major and minor strings; one lacking any
	 * key is logged and skipped. The region's unique id is the entity id as text, so several
	 * properties of one entity give regions sharing that id.
	 */
	public static ArrayList<Region> getBeaconRegions(int category_id, Context context){
		ArrayList<Region> regions = new ArrayList<Region>();
		DB db = new DB(context);
		Category category = db.getCategory(category_id);
		if (category != null){
			ArrayList<Entity> regionEntity = category.getEntities(context);
			for (Entity e : regionEntity){
				int entity_id = e.getID();
				ArrayList<Property> raw_properties = db.getProperties(entity_id);
				for (Property p : raw_properties){
					String jsonStr = p.getValue().toString();
					try {
						JSONObject json = new JSONObject(jsonStr);
						String beaconID = Integer.toString(entity_id);
						String beaconName = json.getString("identifier");
						String uuid = json.getString("uuid");
						String major = json.getString("major");
						String minor = json.getString("minor");
						Region r = new Region(beaconID, Identifier.parse(uuid), Identifier.parse(major), Identifier.parse(minor));
						regions.add(r);
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return regions;
	}
	
	/**
	 * Takes an entity id, not a category id, and returns the identifier of the first property that
	 * parses as JSON with that key; returns an empty string when no property does.
	 */
	public static String getRegionName(int regionIdentifier, Context context){
		ArrayList<Region> regions = new ArrayList<Region>();
		DB db = new DB(context);
		ArrayList<Property> raw_properties = db.getProperties(regionIdentifier);
		for (Property p : raw_properties){
			String jsonStr = p.getValue().toString();
			try {
				JSONObject json = new JSONObject(jsonStr);
				return json.getString("identifier");
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		return "";
	}
}
