/*
 * Represents a directory category read from a database row, holding a localized name stored as
 * JSON, an id, a group id, an entry count, a map-pin image blob and a set of display flags. The
 * cursor constructor resolves optionally table-qualified column names, parses the name and
 * properties JSON, and falls back to default flags when the properties fail to parse. The
 * remaining methods turn those flags and the category's entities into UI decisions: label lookup
 * by locale, whether the filter and sort menus show, and which sort options to offer.
 */
package com.fenrero.pfclient.module.directory.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.ui.fragment.LocaleListAdapter;
import com.fenrero.pfclient.util.data.JSONObjectFactory;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements LocaleListAdapter.LocaleItemInterface
{

    /**
     * Default display flags. A row whose properties JSON can't be parsed or loaded gets exactly
     * these values.
     */
    public static class Properties
    {
        public boolean allow_search = true;
        public boolean az_scroller = false;

        public boolean display_as_map = false;

        public boolean primary_sort_date = false;
        public boolean primary_sort_name = true;
        public boolean primary_sort_distance = false;

        public boolean filter_bar_sort_az = false;
        public boolean filter_bar_sort_date = false;
        public boolean filter_bar_sort_distance = false;


        public boolean hide_favs_button_in_entries = false;
        public boolean hide_share_button_in_entries = false;

        // hide the toolbar menu entry
        public boolean hide_refine_button = false;

        public boolean sort_ascending = true;
        public boolean sort_descending = true;

        public boolean show_time = false;
    }

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String CAT_TYPE = "cat_type";
    public static final String TOP = "top";
    public static final String CHILDREN_COUNT = "children_count";
    public static final String GROUP_ID = "group_id";
    public static final String ENTRY_COUNT = "entry_count";
    public static final String MAP_PIN = "map_pin";
    public static final String MAP_PIN_RET = "map_pin_ret";
    public static final String ICON_RET = "icon_ret";
    public static final String ICON_RET_SELECTED = "icon_ret_selected";
    public static final String ICON = "icon";
    public static final String ICON_SELECTED = "icon_selected";
    public static final String BANNER = "banner";
    public static final String BANNER_URL = "banner_url";
    public static final String BANNER_RET = "banner_ret";
    public static final String PROPERTIES = "properties";
    public static final String TABLE_NAME = "category";

    /**
     * Localized names keyed by locale code. Stays null if the stored name isn't valid JSON.
     */
    private JSONObject name_json;
    private int id;
    private boolean top;
    private int group_id;
    private int entry_count;
    private Properties properties;
    /**
     * Encoded image bytes taken straight from the row and decoded on demand by getMapPinBitmap.
     */
    private byte[] map_pin_ret;

    public Category getCategory(Context context, int id)
    {
        return null;
    }

    public Category(int id, JSONObject nameJSON) {
        this.id = id;
        name_json = nameJSON;

    }

    /**
     * table_name qualifies every column for joined queries: "category" looks up "category.id",
     * while null uses the bare names. Columns are located by name, so the query may list them in
     * any order.
     */
    public Category(Cursor cursor, String table_name) {
        String id_col_name = table_name == null ? ID : String.format("%s.%s", table_name, ID);
        String name_col_name = table_name == null ? NAME : String.format("%s.%s", table_name, NAME);
        String top_col_name = table_name == null ? TOP : String.format("%s.%s", table_name, TOP);
        String group_id_col_name = table_name == null ? GROUP_ID : String.format("%s.%s", table_name, GROUP_ID);
        String entry_count_col_name = table_name == null ? ENTRY_COUNT : String.format("%s.%s", table_name, ENTRY_COUNT);
        String properties_col_name = table_name == null ? PROPERTIES : String.format("%s.%s", table_name, PROPERTIES);
        String map_pint_ret_col_name = table_name == null ? MAP_PIN_RET : String.format("%s.%s", table_name, MAP_PIN_RET);


        int id_col_index = cursor.getColumnIndex(id_col_name);
        int name_col_index = cursor.getColumnIndex(name_col_name);
        int top_col_index = cursor.getColumnIndex(top_col_name);
        int group_id_col_index = cursor.getColumnIndex(group_id_col_name);
        int entry_count_col_index = cursor.getColumnIndex(entry_count_col_name);
        int properties_col_index = cursor.getColumnIndex(properties_col_name);
        int map_pin_ret_col_index = cursor.getColumnIndex(map_pint_ret_col_name);

        int id_value = cursor.getInt(id_col_index);
        String name_value = cursor.getString(name_col_index);
        boolean top_value = cursor.getInt(top_col_index) != 0;
        int group_id_value = cursor.getInt(group_id_col_index);
        int entry_count_value = cursor.getInt(entry_count_col_index);
        String properties_value = cursor.getString(properties_col_index);
        byte[] map_pin_ret_value =  cursor.getBlob(map_pin_ret_col_index);


        this.id = id_value;
        this.group_id = group_id_value;
        this.entry_count = entry_count_value;
        this.top = top_value;
        this.map_pin_ret = map_pin_ret_value;

        // A name that fails to parse is ignored, which leaves name_json null.
        try {
            this.name_json = new JSONObject(name_value);
        } catch (JSONException ignored)
        {
        }

        // Both a JSON parse failure and a load failure replace properties with a default
        // Properties instance.
        try {
            JSONObject properties_json = new JSONObject(properties_value);
            properties = JSONObjectFactory.loadValues(Properties.class, properties_json);

        } catch (JSONException ignored)
        {
            properties = new Properties();
        } catch (JSONObjectFactory.LoadValuesException ignored)
        {
            properties = new Properties();
        }
    }

    public Category(Cursor cursor)
    {
        this(cursor, null);
    }

    /**
     * Decodes the blob on every call. Returns null when the row had no pin blob.
     */
    public Bitmap getMapPinBitmap() {
        Bitmap toReturn = null;
        if (map_pin_ret != null) {
            toReturn = BitmapFactory.decodeByteArray(map_pin_ret,0,map_pin_ret.length);
        }
        return toReturn;
    }

    public int getID()
    {
        return id;
    }

    public int getGroupID() { return group_id; }

    public int getEntityCount() {
        return entry_count;
    }

    public Properties getProperties()
    {
        return properties;
    }

    public boolean allowSearch() {
        return properties.allow_search;
    }

    public boolean showTimes() {
        boolean toReturn = properties.show_time;

        return toReturn;
    }


    /**
     * Queries the database with an array holding only this category's id, passing filters and
     * search through unchanged; the short overload passes null for both.
     */
    public ArrayList<Entity> getEntities(Context context, Collection<Filter> filters, String search)
    {
        ArrayList<Entity> toReturn = new ArrayList<Entity>();

        DB db = new DB(context);

        toReturn = db.getEntities(new int[]{id}, filters, search);

        return toReturn;
    }

    public ArrayList<Entity> getEntities(Context context)
    {
        return getEntities(context, null, null);
    }


    /**
     * Falls back to "en" when no locale is given. A missing translation yields an empty string
     * instead of an exception.
     */
    @Override
    public String getLabel(String locale_code)
    {
        String toReturn = "";
        String lang_code;
         if (locale_code != null)
        {
            lang_code = locale_code;
        } else
        {
            lang_code = "en";
        }

        try
        {
            toReturn = name_json.getString(lang_code);
        }
        catch (JSONException ignored)
        {
        }

        return toReturn;
    }

    @Override
    public String toString()
    {
        return getLabel("en");
    }

    public boolean showAndroidMenuFilter() {
        boolean toReturn = false;
        if (!properties.hide_refine_button)
        {
            toReturn = true;
        }
        return toReturn;
    }

    /**
     * True when any filter-bar sort flag is set or the refine button is visible. Example: all
     * three sort flags false with hide_refine_button true gives false.
     */
    public boolean showAndroidMenuSort()
    {
        boolean toReturn = false;
        // todo: this boolean addition is ugly!
        if (properties.filter_bar_sort_az ||
                properties.filter_bar_sort_date ||
                properties.filter_bar_sort_distance ||
                !properties.hide_refine_button)
        {
            toReturn = true;
        }
        return toReturn;
    }

    /**
     * Always offers alphabetical (code 1), then distance (3) if any entity has an address or a
     * location, then date (2) if any entity has a date, in that order. Example: an empty list
     * yields only alphabetical, and a single dated entity without a location yields alphabetical
     * then date.
     */
    public SortOption[] getSortOptions(Context context, ArrayList<Entity> entityList)
    {
        // todo: if there is only one sort method, do not show menu

        ArrayList<SortOption> options = new ArrayList<SortOption>();
        boolean a_z_available = true; //todo: this should be based on the category properties
        boolean date_available = false;
        boolean distance_available = false;

        // find out if there is date or distance available (A-Z should always be available)
        for (Entity entity : entityList)
        {
            if (entity.getDateProperty() != null)
            {
                date_available = true;
            }

            if (entity.getAddressProperty() != null || entity.getLocation() != null)
            {
                distance_available = true;
            }
        }

        // add the standard sort options (1 = alphabetical, 3 = distance, 2 = date)
        String alpDate;
        if (a_z_available) {
            alpDate = context.getResources().getString(R.string.directory_sort_alphabetical);
            options.add(new SortOption(alpDate, 1));
        }

        // todo: add saved locate option
        String dstString;
        if (distance_available) {
            dstString = context.getResources().getString(R.string.directory_sort_distance);
            options.add(new SortOption(dstString, 3));
        }

        String dteString;
        if (date_available) {
            dteString = context.getResources().getString(R.string.directory_sort_date);
            options.add(new SortOption(dteString, 2));
        }

        SortOption[] toReturn = options.toArray(new SortOption[options.size()]);

        return toReturn;
    }

}
