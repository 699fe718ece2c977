/*
 * Holds a category group loaded from a database row, whose name may be a JSON object of
 * translations. Categories are collected in a list that starts empty and grows through
 * addCategory.
 */
package com.fenrero.pfclient.module.directory.data;

import android.content.Context;
import android.database.Cursor;

import com.fenrero.pfclient.module.politician2.ui.fragment.LocaleListAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryGroup implements LocaleListAdapter.LocaleItemInterface
{

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String TABLE_NAME = "categorygroup";

    private int id;
    private String name;

    private ArrayList<Category> categories;

    public CategoryGroup getCategoryGroup(Context context, int id)
    {
        return null;
    }

    public CategoryGroup(int id, String name)
    {
        this.id = id;
        this.name = name;

        categories = new ArrayList<Category>();
    }

    /**
     * table_name prefixes the column names for joined queries, for example "categorygroup.id";
     * null uses the bare names.
     */
    public CategoryGroup(Cursor cursor, String table_name)
    {
        String id_col_name = table_name == null ? ID : String.format("%s.%s", table_name, ID);
        String name_col_name = table_name == null ? NAME: String.format("%s.%s", table_name, NAME);

        int id_col_index = cursor.getColumnIndex(id_col_name);
        int name_col_index = cursor.getColumnIndex(name_col_name);

        int id_value = cursor.getInt(id_col_index);
        String name_value = cursor.getString(name_col_index);

        this.id = id_value;
        this.name = name_value;

        categories = new ArrayList<Category>();
    }

    public CategoryGroup(Cursor cursor)
    {
        this(cursor, null);
    }

    public void addCategory(Category category)
    {
        categories.add(category);
    }

    public int getID() {
        return id;
    }

    /**
     * Treats name as a JSON object keyed by locale code. If the name isn't valid JSON or lacks
     * that locale, the raw name is returned, and a NullPointerException during parsing gives an
     * empty string. Unlike Category, no "en" default is applied.
     */
    @Override
    public String getLabel(String locale_code)
    {
        String toReturn;
        try
        {
            JSONObject array_obj = new JSONObject(name);
            toReturn = array_obj.getString(locale_code);
        } catch (JSONException e)
        {
            toReturn = name;
        } catch (NullPointerException ignored)
        {
            toReturn = "";
        }

        return toReturn;
    }

    /**
     * Returns the group's own list object, so changes made by the caller change the group.
     */
    public ArrayList<Category> getCategories()
    {
        return categories;
    }
}
