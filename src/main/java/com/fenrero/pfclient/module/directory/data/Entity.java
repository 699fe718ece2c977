/*
 * Holds one directory entry read from the current row of a database cursor. The entry has an id, a
 * sort order, a JSON map of locale to name, and a JSON array of promoted properties. The
 * constructor sorts each promoted property into one of four slots: date, address, thumbnail URL,
 * or the general promoted property. A location is attached later through defineLocation.
 * setDistanceTo then caches the distance from a given point, which Sort's distance comparator
 * reads back. Sort's other comparators use getSortOrder, getName and getDateValue.
 */
package com.fenrero.pfclient.module.directory.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.type.AddressValue;
import com.fenrero.pfclient.module.directory.data.type.DateValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Entity {

	public static final String TABLE_NAME = "entity";

	public static final String ID = "id";
	
	public static final String NAME = "name";
	
	public static final String PROPERTIES = "properties";
	
	public static final String SORT_ORDER = "sort_order";
	
	public static final String PROMOTED_SUMMARY = "promoted_summary";
	
	private int id;
	
	private int sort_order; // higher numbers sort first (i.e. a sort order of 5 shows up before a sort order of 1)
	
	private float curDistance; // used for sorting by lat/lon
	
	// json locale to string value
	private JSONObject name_json;
	
	private Property date_property; // promoted date property, if any
	
	private Property promoted_property; // the promoted property type for this entity, as opposed to the full list of properties
	
	/**
	 * Set from a promoted property whose type is address and whose lang is en; getAddressValue
	 * casts its value to AddressValue.
	 */
	private Property address_property;
	
	/**
	 * Taken from the url@android-normal key of a promoted JSON object that is neither an en date
	 * nor an en address.
	 */
	private String thumbnail_url;
	
	/**
	 * Null until defineLocation runs; hasDistance, setDistanceTo, getLocation and
	 * getAddressLocation all depend on it.
	 */
	private Location entity_location;
	
	public void setNameJSON(JSONObject name_json) {
		this.name_json = name_json;
	}
	
	public void setID(int id) {
		this.id = id;
	}
	
	public void setSortOrder(int sort_order) {
		this.sort_order = sort_order;
	}
	
	public void setDateProperty(Property date_property) {
		this.date_property = date_property;
	}

	public void setPromotedProperty(Property promoted_property) {
		this.promoted_property = promoted_property;
	}
	
	/**
	 * Represents a Directory-specific entity.
	 */
	public Entity() {
		
	}
	
	public void setAddressProperty(Property address_property) {
		this.address_property = address_property;
	}
	
	public void setThumbnailURL(String url) {
		this.thumbnail_url = url;
	}
	
	public static Entity getEntity(Context c, int id) {
		return null;
	}

	/**
	 * Represents a Directory-specific entity, read from the current row of a cursor.
	 */
	public Entity(Context context, Cursor c, String table_name, String date_property_table_name, String location_property_table_name) {
	
		// Step 0: Figure out strings for table names

		String id_col_name = table_name == null ? ID : String.format("%s.%s", table_name, ID);
		// With a table name, each column becomes table.column, e.g. entity.name, to match columns
		// in a joined query; with null, the bare names are used.
		String name_col_name = table_name == null ? NAME : String.format("%s.%s", table_name, NAME);
		String properties_col_name = table_name == null ? PROPERTIES : String.format("%s.%s", table_name, PROPERTIES);
		String sort_order_col_name = table_name == null ? SORT_ORDER : String.format("%s.%s", table_name, SORT_ORDER);
		String promoted_summary_col_name = table_name == null ? PROMOTED_SUMMARY : String.format("%s.%s", table_name, PROMOTED_SUMMARY);

		c.getString(c.getColumnIndex(properties_col_name));

		// The promoted summary column is optional. When the cursor lacks it, the summary stays an
		// empty JSON array string, so step 2 loads no properties.
		int promoted_json_index = c.getColumnIndex(PROMOTED_SUMMARY);
		
		String promoted_summary_json_string = (new JSONArray()).toString();
		if(promoted_json_index >= 0) {
			promoted_summary_json_string = c.getString(c.getColumnIndex(promoted_summary_col_name));
		}
		
		id = c.getInt(c.getColumnIndex(id_col_name));
		sort_order = c.getInt(c.getColumnIndex(sort_order_col_name));
		// -1 marks that no distance has been computed yet.
		curDistance = -1.0f;
		
		// Step 1: Load name
		
		try {
			// A name that is not valid JSON is swallowed and name_json stays null, so getName
			// later returns null.
			name_json = new JSONObject(c.getString(c.getColumnIndex(name_col_name)));
		}
		catch (JSONException e) {}
		
		// step 2: load promoted properties, picking out date and address properties as well
		date_property = null;
		address_property = null;

		try {	
			// Each array element becomes a Property. The first JSON or null error ends the loop
			// and keeps whatever was read so far. Later matches overwrite earlier ones, so the
			// last en date, en address, thumbnail URL and other property win.
			JSONArray jsonArray = new JSONArray(promoted_summary_json_string);
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject curObj = jsonArray.getJSONObject(i);
				Property curProp = new Property(curObj);
				// Date and address are picked only for lang en. A German date, for example, falls
				// through to the thumbnail check and then becomes the promoted property.
				if(curProp.getPropType().equals(Property.Type.DATE) && curProp.getLang().equals("en")) {
					date_property = curProp;
				}
				else if(curProp.getPropType().equals(Property.Type.ADDRESS) && curProp.getLang().equals("en")) {
					address_property = curProp;
				}
				else if (curObj.has("url@android-normal")) {
					
					String url = curObj.optString("url@android-normal", null);
					thumbnail_url = url;
				}
				else {
					promoted_property = curProp;
				}
			}
		} 
		catch (JSONException | NullPointerException e){}
		
	}
	
	
	public Property getDateProperty() {
		return this.date_property;
	}
	
	/**
	 * The date property's value was built by ValueFactory from its type; it is cast here to
	 * DateValue. Returns null when no en date was promoted.
	 */
	public DateValue getDateValue() {
		DateValue toReturn = null;
		if(date_property != null) {
			toReturn = (DateValue)date_property.getValue();
		}
		return toReturn;
	}
	
	public Property getAddressProperty() {
		return this.address_property;
	}
	
	public AddressValue getAddressValue() {
		AddressValue toReturn = null;
		if(address_property != null) {
			toReturn = (AddressValue)address_property.getValue();
		}
		return toReturn;
	}
	
	public String getThumbnailURL() {
		return this.thumbnail_url;
	}

	/**
	 * Reads bare column names with no table prefix.
	 */
	public Entity(Context context, Cursor c) {
		this(context, c, null, null, null);
	}
	
	public void loadProperties(Context c) {
		
	}
	
	/**
	 * Returns the text form of the general promoted property's value, or null when the row
	 * promoted none.
	 */
	public String getPromotedValue() {
		String toReturn = null;
		if(promoted_property != null) {
			toReturn =  promoted_property.getValue().toString();
		}
		return toReturn;
	}
	
	// Get image out of local database
	public Bitmap getPromotedImage(Context c) {
		
		DB db = new DB(c);
		// The stored image is keyed by this entity's id and the promoted property's id.
		Bitmap image = db.getDBImage(getID(), promoted_property.getID());

		return image;
	}
	
	// Guards against a missing promoted property
	public boolean isPromotedImage() {
		return promoted_property == null ? false : promoted_property.getPropType().equals(Property.Type.DBIMAGE);
	}
	
	@Override
	public String toString() {
		// No Context is passed, so the en name is used.
		return getName(null);
	}
	
	public String getName(Context c) {

		String toReturn = null;
		try {
			// Defaults to en; with a Context, the locale comes from the config_server_locale_code
			// resource. A missing locale key or a null name_json gives null.
			String locale = "en";
			if (c != null) {
				locale = c.getResources().getString(R.string.config_server_locale_code);
			}

			toReturn = name_json.getString(locale);
		} 
		catch (JSONException | NullPointerException e) {}

		return toReturn;
	}

	public int getSortOrder() {
		return this.sort_order;
	}
	
	public int getID() {
		return id;
	}
	
	public float getDistance() {
		return curDistance;
	}
	
	public boolean hasDistance() {
		return entity_location != null;
	}

	
	public void setDistanceTo(Location curLocation) {
		
		if(entity_location != null) {
			// Caches the distance in metres for DistSort to read through getDistance. curLocation
			// must be non-null whenever this entity has a location.
			curDistance = curLocation.distanceTo(entity_location);
		}
		else {
			curDistance = -1.0f;
		}
	}
	
	public Location getLocation() {
		return entity_location;
	}
	
	
	
	public void defineLocation(float latitude, float longitude) {

		if(entity_location == null) {
			// The Location is created once with an empty provider name and then reused, so later
			// calls only overwrite its coordinates.
			entity_location = new Location("");
		}
		entity_location.setLatitude(latitude);
		entity_location.setLongitude(longitude);
	}
	
	// Same location as getLocation()
	public Location getAddressLocation() {
		return this.entity_location;
	}

}
