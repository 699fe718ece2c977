/*
 * A typed, language-tagged value attached to a directory entity. It is built either from a JSON
 * object or from a cursor row. In both cases the raw value string goes through
 * ValueFactory.makeValue, keyed by prop_type, so callers cast getValue by type. Type lists the
 * known type strings. As a Shareable, the property derives its message and link from its type and
 * loads its image from the local database by entity id and property id.
 */
package com.fenrero.pfclient.module.directory.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.fenrero.pfclient.module.directory.exec.ValueFactory;
import com.fenrero.pfclient.util.sharing.Shareable;

import org.json.JSONException;
import org.json.JSONObject;

public class Property implements Shareable{

	public static final String TABLE_NAME = "propertyvalue";
	
	/**
	 * Column names read by the cursor constructor, either bare or prefixed with a table name.
	 */
	public static final String ID = "id";
	
	public static final String LANG = "lang";
	
	public static final String PROP_TYPE = "prop_type";
	
	public static final String LABEL = "label";
	
	public static final String PROMOTE = "promote";
	
	public static final String SHOW_LABEL = "show_label";
	
	public static final String ENTITY_ID = "entity_id";
	
	public static final String PAGE_ORDER = "page_order";
	
	public static final String NAME = "name";
	
	public static final String VALUE = "value";
	
	/**
	 * String constants compared against prop_type with equals. The stored prop_type is whatever
	 * string the data held, so a type not listed here is kept as it is.
	 */
	public static final class Type {
		
		public static final String TEXT = "text";
		
		public static final String IMAGE = "image";
		
		public static final String LATLONG = "latlong";
		
		public static final String ADDRESS = "address";
		
		public static final String PASSBOOK = "passbook";
		
		public static final String NOTIFICATION = "notification";
		
		public static final String TWITTER = "twitter";
		
		public static final String VIDEO = "youtubevideo";
		
		public static final String DATE = "date";
		
		public static final String DEALS = "deals";
		
		public static final String SHORT_TEXT = "short_text";
		
		public static final String ENTRY_REF = "entry_ref";
		
		public static final String ICON = "icon";

		public static final String URL_BUTTON = "url_button";
		
		// generic for shareable content
		public static final String SHARE = "share";			
		
		public static final String SMS_DONATION = "smsdonation";
		
		public static final String DBIMAGE = "dbimage";
		
		public static final String URL = "url";
		
		public static final String HTML = "html";
		
		public static final String QUIZ_QUESTION = "quiz_question";
		
		public static final String VIDEO_FILE = "video_file";
		
		public static final String ACTIVE_HTML = "active_html";
		
		public static final String BEACON = "beacon";
		
		public static final String BEACON_NOTIFICATION = "beacon_notification";
		
		public static final String CATEGORY_REF = "category_ref";
		
		public static final String SECTION_HEADING = "section_heading";
		
		public static final String IMAGE_LIST = "imagelist";
		
		public static final String PRICES = "prices";
		
		public static final String THUMBNAIL = "thumbnail";
		
		public static final String CROSS_DIRECTORY_CATEGORY_REF = "dir_category_ref";
		
		public static final String CROSS_DIRECTORY_ENTRY_REF = "dir_entry_ref";
		
		public static final String ACTION_PLAN = "action_plan";
		
		public static final String WEBAPP_URL = "webapp_url";
		
		public static final String SCHEDULE_DATE = "schedule_date";
		
		public static final String GEOFENCE = "geofence";

		public static final String EMAIL = "email";
		
		public static final String PHONE = "phone";
	}

	/**
	 * Every key is required: a missing or mistyped key throws JSONException, which Entity's
	 * constructor catches and which ends its loop.
	 */
	public Property(JSONObject j) throws JSONException {
		id = j.getInt("id");
		lang = j.getString("lang");
		prop_type = j.getString("prop_type");
		label = j.getString("label");
		promote = j.getBoolean("promote");
		show_label = j.getBoolean("show_label");
		page_order = j.getInt("page_order");
		// The JSON form carries no entity id, so -1 stands for none.
		entity_id = -1;
		// prop_type must already be set here, because makeValue chooses the value's type from it.
		value = ValueFactory.makeValue(prop_type, j.getString("value"));
		name = j.getString("name");
	}
	
	public Property getProperty(int propertyID){
		
		return null;
	}
	
	@Override
	public String toString() {
		
		return "Property with name " + name + " and value " + this.getValue();
		
	}
	
	private int id;
	
	private String lang;
	
	private String prop_type;
	
	private String label;
	
	private boolean promote;
	
	private boolean show_label;
	
	private int entity_id;
	
	private int page_order;
	
	private String name;
	
	/**
	 * Typed object from ValueFactory.makeValue; callers cast it by prop_type, e.g. to DateValue,
	 * AddressValue or String.
	 */
	private Object value;
	
	public Property(Cursor c) {
		// Reads bare column names with no table prefix.
		this(c, null);
	}
	
	// Reads a property from the current cursor row, optionally using table-qualified column names
	public Property(Cursor c, String table_name) {

		// With a table name, each column becomes table.column; passing TABLE_NAME, for example,
		// gives propertyvalue.id to match a joined query.
		String id_col_name = table_name == null ? ID : String.format("%s.%s", table_name, ID);
		String prop_type_col_name = table_name == null ? PROP_TYPE : String.format("%s.%s", table_name, PROP_TYPE);
		String label_col_name = table_name == null ? LABEL : String.format("%s.%s", table_name, LABEL);
		String lang_col_name = table_name == null ? LANG : String.format("%s.%s", table_name, LANG);
		String promote_col_name = table_name == null ? PROMOTE : String.format("%s.%s", table_name, PROMOTE);
		String show_label_col_name = table_name == null ? SHOW_LABEL : String.format("%s.%s", table_name, SHOW_LABEL);
		String page_order_col_name = table_name == null ? PAGE_ORDER : String.format("%s.%s", table_name, PAGE_ORDER);
		String entity_id_col_name = table_name == null ? ENTITY_ID : String.format("%s.%s", table_name, ENTITY_ID);
		String name_col_name = table_name == null ? NAME : String.format("%s.%s", table_name, NAME);

		String value_col_name = table_name == null ? VALUE : String.format("%s.%s", table_name, VALUE);
		
		// Each index is looked up once before reading. A column absent from the cursor gives -1.
		int id_col_index = c.getColumnIndex(id_col_name);
		int prop_type_col_index = c.getColumnIndex(prop_type_col_name);
		int label_col_index = c.getColumnIndex(label_col_name);
		int lang_col_index = c.getColumnIndex(lang_col_name);
		int promote_col_index = c.getColumnIndex(promote_col_name);
		int show_label_col_index = c.getColumnIndex(show_label_col_name);
		int page_order_col_index = c.getColumnIndex(page_order_col_name);
		int entity_id_col_index = c.getColumnIndex(entity_id_col_name);
		int name_col_index = c.getColumnIndex(name_col_name);
		int value_col_index = c.getColumnIndex(value_col_name);

		int id_value = c.getInt(id_col_index);
		String prop_type_value = c.getString(prop_type_col_index);
		String label_value = c.getString(label_col_index);
		String lang_value = c.getString(lang_col_index);
		// Booleans are stored as integers: only 1 reads as true, and any other value, such as 0 or
		// 2, reads as false.
		boolean promote_value = c.getInt(promote_col_index) == 1 ? true : false;
		boolean show_label_value = c.getInt(show_label_col_index) == 1 ? true : false;
		int page_order_value = c.getInt(page_order_col_index);
		int entity_id_value = c.getInt(entity_id_col_index);
		String name_value = c.getString(name_col_index);
		String value_value = c.getString(value_col_index);

		id = id_value;
		lang = lang_value;
		prop_type = prop_type_value;
		label = label_value;
		promote = promote_value;
		show_label = show_label_value;
		page_order = page_order_value;
		entity_id = entity_id_value;
		name = name_value;
		// prop_type is assigned above, so makeValue can use it to pick the value's type.
		value = ValueFactory.makeValue(prop_type, value_value);
		
	}
	
	public int getID() {
		return id;
	}
	
	public int getEntityID() {
		return entity_id;
	}
	
	public int getPageOrder() {
		return page_order;
	}
	
	public boolean isPromote() {
		return promote;
	}
	
	public boolean isShowLabel() {
		return show_label;
	}

	public String getLabel() {
		return label;
	}
	
	public String getLang() {
		return lang;
	}
	
	public String getPropType() {
		return prop_type;
	}
	
	public Object getValue() {
		return value;
	}

	// Shareable stuff
	
	@Override
	public String getSubject() {
		return "Check this out";
	}

	@Override
	public String getMessage() {
		
		String toReturn = null;

		// URL, URL button and DB image types get a fixed message. A share type reads the
		// description key from its JSON value. Any other type, or a share value that is not valid
		// JSON or lacks description, gives null.
		if(getPropType().equals(Type.URL) || getPropType().equals(Type.URL_BUTTON) || getPropType().equals(Property.Type.DBIMAGE)) {
			toReturn = "Check this out";
		}
		if(getPropType().equals(Type.SHARE)) {	
			try {
				JSONObject shareable_values = new JSONObject((String)getValue());
				toReturn = shareable_values.getString("description");
			}
			catch (JSONException e) {}
		}
		
		return toReturn;
	}

	@Override
	public String getLink() {
		String toReturn = null;
		// A URL value is the link itself. URL buttons and shares hold JSON whose url key is the
		// link. Any other type, or JSON without url, gives null.
		if(getPropType().equals(Type.URL)) {
			toReturn = (String)getValue();
		}
		else if(getPropType().equals(Type.URL_BUTTON) || getPropType().equals(Type.SHARE)) {
			
			try {
				JSONObject shareable_values = new JSONObject((String)getValue());
				toReturn = shareable_values.getString("url");
			}
			catch (JSONException e) {}
		}
		
		return toReturn;
	}
	
	@Override
	public boolean isShareableImage() {
		return getPropType().equals(Type.DBIMAGE);
	}
	
	@Override
	public Bitmap getImage(Context c) {

		DB db = new DB(c);
		// The image is keyed by entity id and property id; a property built from JSON carries
		// entity id -1.
		Bitmap image = db.getDBImage(getEntityID(), getID());

		return image;
	}
	

}
