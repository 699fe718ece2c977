package com.fenrero.pfclient.module.pushnotification;

import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.core.util.PLog;

import org.json.JSONObject;

public class ExtrasObject extends JSONBackedObject
{
	// field names match the notification's JSON keys and are filled in by loadValues
	public String m;
	public String a = "-1";
	public String t;
	public String z = "-1";

	public ExtrasObject(JSONObject jObj)
	{
		super.loadValues(jObj);

		PLog.t("ExtrasObject: Configured");
	}

	public long getTimestamp()
	{
		long toReturn = Long.valueOf(this.z);

		return toReturn;
	}

	public int getType()
	{
		int toReturn = Integer.valueOf(this.a);

		return toReturn;
	}
}
