/*
 * Turns a raw string into a typed value object for the four types in handlerMap, and passes every
 * other type through as the string itself.
 */
package com.fenrero.pfclient.module.directory.exec;

import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.directory.data.type.AddressValue;
import com.fenrero.pfclient.module.directory.data.type.DateValue;
import com.fenrero.pfclient.module.directory.data.type.LatLongValue;
import com.fenrero.pfclient.module.directory.data.type.ScheduleDateValue;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ValueFactory {
	public static final Map<String, Class<? extends Object>> handlerMap;
	static {
		Map<String, Class<? extends Object>> temp_map = new HashMap<String, Class<? extends Object>>();
		
		temp_map.put("latlong", LatLongValue.class);
		temp_map.put("date", DateValue.class);
		temp_map.put("address", AddressValue.class);
		temp_map.put("schedule_date", ScheduleDateValue.class);
		
		handlerMap = Collections.unmodifiableMap(temp_map);
	}
	
	/**
	 * A known type calls the class's public String constructor, so makeValue("date", s) is new
	 * DateValue(s). An unknown or null type returns value unchanged; for example, ("phone", "555")
	 * gives "555". If construction fails, the error is logged and null is returned rather than the
	 * string.
	 */
	public static Object makeValue(String type, String value) {
		Object toReturn = null;
		Class<? extends Object> rawClass = handlerMap.get(type);
		if(rawClass!=null) {
			Constructor<?> stringCon;
			try {
				stringCon = rawClass.getConstructor(String.class);
				toReturn = stringCon.newInstance(value);
			} catch (IllegalAccessException | InstantiationException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
				PLog.log("ValueFactory", "Could not build value of type " + type + ": " + e);
			}
		} else {
			toReturn = value;
		}
	
		return toReturn;
	}
}
