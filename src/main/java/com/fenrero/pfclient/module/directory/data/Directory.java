/*
 * Holds a row of the directory table, with its public fields filled from the cursor by the
 * inherited loadValues.
 */
package com.fenrero.pfclient.module.directory.data;

import android.database.Cursor;

import com.fenrero.pfclient.core.data.CursorBackedObject;

public class Directory extends CursorBackedObject {
    public int db_id;
    public String name;
    public int schema_version_v2;
    public int id;
    public int data_version;
    public long updated;

    public Directory(Cursor cursor){
        super.loadValues(cursor);
    }
}
