/*
 * Copies the current cursor row into the subclass's public fields by reflection, skipping any
 * field whose column the cursor lacks.
 */
package com.fenrero.pfclient.core.data;

import android.database.Cursor;

import com.fenrero.pfclient.core.util.PLog;

import java.lang.reflect.Field;

public class CursorBackedObject
{
	public void loadValues(Cursor cursor)
	{
		
		PLog.t("Starting value load");
		
		if(cursor != null)
		{
			PLog.t("Cursor was not null");
			
			Field[] oFields = this.getClass().getFields();
	
			for(Field f : oFields)
			{
				
				// Field names cannot contain "@", so "$at$" in a name stands for it; a field named
				// a$at$b reads column "a@b".
				String col_name = parseName(f.getName());
				
				
				int col_index = cursor.getColumnIndex(col_name);
				if(col_index < 0)
				{
					continue;
				}
				Object col_obj = null;
				Class<?> field_type = f.getType();
				
				if(field_type == String.class)
				{
					col_obj = cursor.getString(col_index);
				}
				else if(field_type == int.class)
				{
					col_obj = cursor.getInt(col_index);
				}
				else if(field_type == boolean.class)
				{
					// Booleans are stored as integers: 0 gives false, and any other value gives
					// true.
					col_obj = (cursor.getInt(col_index) == 0 ? false : true); 
				}
				else
				{
					PLog.t("Object not allowed to be created");
				}
				
				// Fields of any other type leave col_obj null and are not assigned.
				if(col_obj != null)
				{
					try
					{
						f.set(this, col_obj);
					}
					catch(IllegalAccessException e)
					{
						
					}
				}
			}
		}
	}
	
	
	private String parseName(String name)
	{
		String toReturn = name;
		
		toReturn = toReturn.replace("$at$", "@");
		
		return toReturn;
	}
	
	public static void test()
	{
		
	}
	

}
