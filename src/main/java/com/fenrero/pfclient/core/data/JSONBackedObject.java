/*
 * Fills a subclass's public fields from a JSON object by reflection, matching field names to keys;
 * subclass constructors set defaults first and then call loadValues. Strings, arrays, nested
 * JSON-backed objects and other values each take their own conversion path. test reads a bundled
 * JSON asset and builds a ClientInfoObject from it.
 */
package com.fenrero.pfclient.core.data;

import android.content.Context;

import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONBackedObject {

	public JSONBackedObject() {

	}

	public void loadValues(JSONObject jObj) {

		if (jObj != null) {

			Field[] oFields = this.getClass().getFields();

			for (Field f : oFields) {

				// Any exception aborts only the current field, so a missing key or a type mismatch
				// leaves that field's default in place.
				try {
					String curName = parseName(f.getName());

					if (f.getType() == String.class) {
						// Any JSON value is turned into text: the number 12 becomes "12", and the
						// array [0,0,0,255] becomes "[0,0,0,255]", which is how the color strings
						// are stored.
						Object rVal = jObj.get(curName);
						String strVal = rVal.toString();

						try {
							f.set(this, strVal);
						} catch (IllegalArgumentException e) {

						}

						
					} else if (f.getType().isArray()) {

						Class<?> componentType = f.getType().getComponentType();

						JSONArray jArr = jObj.getJSONArray(curName);
						int arrSize = jArr.length();
						Object toArray = Array.newInstance(componentType,
								arrSize);

						for (int i = 0; i < arrSize; i++) {
							Object curObj = jArr.get(i);
							Object curConstructor;
							Object curVal;

							// Elements already of the component type are stored as they are;
							// others go through a public component-type constructor that takes the
							// element's class, such as a JSONObject element passed to a
							// JSON-backed class.
							if (curObj.getClass() == f.getType()
									.getComponentType()) {
								Array.set(toArray, i, curObj);
							} else {
								curConstructor = componentType
										.getConstructor(curObj.getClass());
								curVal = ((Constructor) curConstructor)
										.newInstance(curObj);
								Array.set(toArray, i, curVal);
							}
						}

						// For a primitive component type this cast throws, so such array fields
						// are never filled.
						toArray = (Object[]) toArray;
						Object[] toSet = (Object[])toArray;
						f.set(this, toSet);
						
					} else if (JSONBackedObject.class.isAssignableFrom(f
							.getType()) == true) {
						
						JSONObject rVal = jObj.getJSONObject(curName);
						Class<?> componentType = f.getType();

						// getConstructor finds only public constructors, so nested types need a
						// public constructor that takes a JSONObject, as the subclasses shown here
						// have.
						Object con = componentType
								.getConstructor(JSONObject.class);
						Object curObj = ((Constructor) con).newInstance(rVal);
						f.set(this, curObj);
						
					} else {
						Object rVal = jObj.get(curName);
						
						try {
							// Raw values must match the field type; a JSON 3.5 in an Integer field
							// throws, and the default stays.
							f.set(this, rVal);
						} catch (IllegalArgumentException e) {

						}
					}

					

				} catch (IllegalAccessException | JSONException
						| NoSuchMethodException | InvocationTargetException
						| InstantiationException | IllegalArgumentException e) {


				}catch(Exception e)
				{
					
				}
			}
		}
	}

	private String parseName(String name) {
		String toReturn = name;

		toReturn = toReturn.replace("$at$", "@");

		return toReturn;
	}

	public static void test(Context c) {

		if (c != null) {
			try (InputStream is = c.getAssets().open("en/candidate.json");
					InputStreamReader fis = new InputStreamReader(is);
					BufferedReader br = new BufferedReader(fis)) {

				String line, jStr;
				jStr = "";

				while ((line = br.readLine()) != null) {
					jStr += line;
				}

				JSONObject jObj;

				try {
					PLog.log("PFTest", "Creating new JSONObject...");
					jObj = new JSONObject(jStr);
					PLog.log("PFTest", "New JSONObject created");
				} catch (JSONException e) {
					PLog.log("PFTest",
							"JSONBackedObject::test : jsonexception + "
									+ e.getMessage());
					return;
				}

				new ClientInfoObject(jObj);

			} catch (IOException io) {
				PLog.log("PFTest", "JSONBackedObject::test : ioexception + "
						+ io.getMessage());
			}
		}
	}
}
