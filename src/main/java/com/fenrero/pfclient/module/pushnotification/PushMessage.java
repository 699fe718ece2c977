/*
 * Parses a push payload Bundle of string extras, keyed by one-letter names, into typed fields. A
 * field keeps its default when its key is missing or cannot be parsed. canUseForAndroid then
 * decides whether the action code is one this client handles.
 */
package com.fenrero.pfclient.module.pushnotification;

import android.os.Bundle;

public class PushMessage
{
	public static String KEY_ACTION = "a";
	public static String KEY_TARGET = "t";
	public static String KEY_MESSAGE = "m";
	public static String KEY_TIMESTAMP = "z";

	public String t = "";
	public String m = "";
	public int a = APN_ACTION_MESSAGE;
	public int z=-1;
	public String from = "";
	public String collapse_key = "";
	public static final int APN_ACTION_EXTERNAL_URL = 1;
	public static final int APN_ACTION_MESSAGE = 4;
	public static final int APN_ACTION_BUTTON = 5;
	public static final int APN_ACTION_MSGYESNO = 6;
	public static final int APN_ACTION_WEBAPP_URL = 10;
	public static final int APN_ACTION_DL_DIRECTORY_CATEGORY = 11;
	public static final int APN_ACTION_DL_DIRECTORY_ENTRY = 12;
	
	public PushMessage(Bundle src)
	{
		// action parse
		final String a_val = src.getString(KEY_ACTION, "-1");
		try {
			int a_int=Integer.valueOf(a_val);
			// Only positive codes replace the default. A missing key reads as "-1", so an absent
			// or "0" action stays APN_ACTION_MESSAGE (4), and a non-numeric value is swallowed by
			// the catch.
			if(a_int>0) { this.a = a_int; }
		} catch(NumberFormatException e) {}
		// message parse
		final String m_val = src.getString(KEY_MESSAGE, null);
		if(m_val!=null) { this.m=m_val; }
		// target parse
		final String t_val = src.getString(KEY_TARGET, null);
		if(t_val!=null) { this.t=t_val; }
		// timestamp parse
		final String z_val = src.getString(KEY_TIMESTAMP, null);
		try {
			// z stays -1 when the key is absent or not a valid int. For example, "12345" parses,
			// but a value above Integer.MAX_VALUE throws and is ignored.
			if(z_val!=null) { this.z=Integer.valueOf(z_val); }
		} catch(NumberFormatException e) {}
	}
	
	public String getMessage()
	{
		return this.m;
	}
	
	public String getTarget()
	{
		return this.t;
	}
	
	public int getAction()
	{
		return this.a;
	}
	
	public int getTimestamp()
	{
		return this.z;
	}
	
	public boolean canUseForAndroid()
	{
		boolean androidSafe=false;
		// Codes 5 (button) and 6 (yes/no) are left out, so messages with those actions are
		// rejected.
		int[] valid = {APN_ACTION_EXTERNAL_URL, APN_ACTION_MESSAGE, APN_ACTION_WEBAPP_URL, APN_ACTION_DL_DIRECTORY_CATEGORY, APN_ACTION_DL_DIRECTORY_ENTRY};
		for(int v:valid)
		{
			if(this.a == v) { androidSafe=true; }
		}
		// The constructor only assigns non-null strings, so these fields are null only if the
		// public fields were set directly.
		if(this.m == null) { androidSafe=false; }
		if(this.t == null) { androidSafe=false; }
		return androidSafe;
	}

}
