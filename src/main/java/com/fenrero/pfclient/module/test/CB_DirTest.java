/*
 * Opens the stored directory database read-only, runs a SQL query on it and walks the result,
 * building a space-separated string of column names and then, for each row, of the values. The
 * file path is resolved once in the constructor. Each logQuery call opens and closes its own
 * connection, so dir_db is live only during that call.
 */
package com.fenrero.pfclient.module.test;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrero.pfclient.module.politician2.data.FileManager;

import java.io.File;

public class CB_DirTest {
	private final Context appContext;
	private File db_file;
	private SQLiteDatabase dir_db;

	public CB_DirTest(Context appContext) {
		this.appContext = appContext;
		db_file = FileManager.getStoredDBLocation(this.appContext);
	}

	/**
	 * Runs an arbitrary query and builds a text dump of its column names and,
	 * optionally, its rows
	 */
	public void logQuery(String query, boolean showdata) {
		// Opened with OPEN_READONLY, so the query cannot modify the file; the close at the end of
		// the method releases this connection.
		dir_db = SQLiteDatabase.openDatabase(db_file.getAbsolutePath(), null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS
						| SQLiteDatabase.OPEN_READONLY);

		Cursor c = dir_db.rawQuery(query, null);
		String[] cols = c.getColumnNames();
		String output = "";
		for (String s : cols) {
			output += (s + " ");
		}

		// Rows are walked only when showdata is true and the result has at least one row;
		// otherwise output keeps the column-name header.
		if (showdata && c.moveToFirst()) {
			do {
				output = "";
				for (String s : cols) {
					int colId = c.getColumnIndex(s);
					// Blob columns are not read with getString; the word BLOB is appended in their
					// place.
					if (c.getType(colId) == Cursor.FIELD_TYPE_BLOB) {
						output += ("BLOB ");
					} else {
						String toAppend = c.getString(colId);
						output += (toAppend + " ");
					}
				}

			} while (c.moveToNext());
		}
		// The cursor is closed before the database it reads from.
		c.close();

		dir_db.close();
	}

	public void cb_test() {
		String all_entries = "SELECT entity_id FROM categorizeditem WHERE category_id=4064";
		String entity_search_test = "SELECT entity_id FROM entitysearch WHERE body MATCH 'hot'";
		// %1$s is the column list, and %2$s and %3$s are subqueries aliased a and b, joined on
		// a.id=b.entity_id; with "*" this selects every column of both.
		String search_with_entity_search = "SELECT %1$s FROM (%2$s) AS a INNER JOIN (%3$s) AS b ON a.id=b.entity_id";
		String q = String.format(search_with_entity_search, "*", all_entries, entity_search_test); 
		
		String property_val_test = "SELECT * FROM entity INNER JOIN categorizeditem ON entity.id=categorizeditem.entity_id WHERE categorizeditem.category_id=4203";
		logQuery(property_val_test, true);
	}
}
