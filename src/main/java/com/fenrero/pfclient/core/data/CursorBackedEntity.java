/*
 * Entity read from a cursor row; name defaults to "{}" and promoted_summary to "[]", while id and
 * properties stay 0 and null when their columns are absent.
 */
package com.fenrero.pfclient.core.data;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

public class CursorBackedEntity extends CursorBackedObject
{

	public int id;
	public String name;
	public String promoted_summary;
	public int sort_order;
	public String properties;

	public CursorBackedEntity(Cursor c)
	{
		this.sort_order = 0;
		this.name = new JSONObject().toString();
		this.promoted_summary = new JSONArray().toString();

		loadValues(c);
	}

}
