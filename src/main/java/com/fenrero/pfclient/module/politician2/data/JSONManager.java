/*
 * Keeps the candidate JSON in three places: a bundled asset per locale, a stored copy, and a temp
 * file that JSONAsyncTask writes. update starts the download. When it finishes,
 * verifyAndHandleTempJSON parses the temp file, copies it over the stored copy unless its
 * "updated" value is -1, and then deletes it. getJSON reads both the stored and asset copies and
 * prefers the stored one. The two timestamp methods read "updated" through ClientInfoObject and
 * give -1 on any failure.
 */
package com.fenrero.pfclient.module.politician2.data;

import android.content.Context;
import android.content.res.AssetManager;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONManager {
	private static final String fileName = "candidate.json";

	public static void update(Context c) {
		// The empty array only satisfies execute's signature; the task ignores its arguments.
		new JSONAsyncTask(c).execute(new URL[0]);
	}

	public static void verifyAndHandleTempJSON(Context c) {
		try {
			JSONObject json = getFromTemp(c);

			// A temp file with "updated": -1 is dropped and the stored copy is left alone. A file
			// without an int "updated" value throws JSONException, so nothing is copied.
			if (json.getInt("updated") == -1) {
				// Nothing
			} else {
				transferTempJSONToStorage(c);
			}

			// Deletion comes after the copy, so a parse failure skips it and leaves the temp file
			// in place.
			deleteTempJSON(c);

		} catch (IOException | JSONException e) {
			// Missing or un-parseable JSON, don't copy over
		}

	}

	private static void transferTempJSONToStorage(Context c) throws IOException {
		// Write to the file
		File fTemp_Write = FileManager.getTempJSONLocation(c);
		File fStored_Write = FileManager.getStoredJSONLocation(c);
		// Overwrites the stored copy with the downloaded bytes as they are; they are not parsed
		// again here.
		FileUtils.copyFile(fTemp_Write, fStored_Write);
	}

	private static void deleteTempJSON(Context c) throws IOException {
		File fTemp = FileManager.getTempJSONLocation(c);
		fTemp.delete();
	}

	public static int getAssetJSONTimestamp(Context c) {
		int toReturn = -1;
		
		try {
			JSONObject assetJSON = getFromAssets(c);
			ClientInfoObject cio = new ClientInfoObject(assetJSON);
			// Any exception from loading, parsing or intValue leaves the result at -1.
			toReturn = cio.updated.intValue();
		} catch (Exception e) {
			PLog.t("JSONManager::getAssetJSONTimestamp   +   Exception: "+e);
		}
		
		return toReturn;
	}
	
	public static int getJSONTimestamp(Context c) {
		int toReturn = -1;
		
		try {
			// This uses whichever copy getJSON picks, so when the stored copy parses, its
			// timestamp wins.
			JSONObject curJSON = getJSON(c);
			ClientInfoObject cio = new ClientInfoObject(curJSON);
			toReturn = cio.updated.intValue();
		} catch (Exception e) {
		}
		
		return toReturn;
	}
	
	/**
	 * @return JSON obj or null if none available
	 */
	public static JSONObject getJSON(Context c) {
		JSONObject toReturn = null;

		JSONObject assetObj, storedObj;

		// Load in asset first
		try {
			assetObj = getFromAssets(c);
			// getInt is called only as a check: an object without an int "updated" value throws
			// here and is treated as unavailable.
			assetObj.getInt("updated");
		} catch (JSONException | IOException e) {
			assetObj = null;
		} catch (Exception e) {
			assetObj = null;
		}

		// Load in stored second
		try {
			storedObj = getFromStored(c);
			storedObj.getInt("updated");
		} catch (JSONException | IOException e) {
			storedObj = null;
		} catch (Exception e) {
			storedObj = null;
		}

		// Prefer stored, fall back to asset
		if (storedObj != null) {
			toReturn = storedObj;
		} else if(assetObj!=null){
			toReturn = assetObj;
		}

		return toReturn;
	}

	public static JSONObject getFromAssets(Context c) throws IOException,
			JSONException {
		AssetManager aM = c.getAssets();

		String localeString = c.getResources().getString(R.string.config_server_locale_code);
		// With a locale code of "en", the path is "en/candidate.json" inside the app assets.
		String filePath = localeString + "/" + fileName;
		
		InputStream iS = aM.open(filePath);

		byte[] buffer = IOUtils.toByteArray(iS);
		iS.close();

		// The bytes are decoded with the platform default charset.
		String jsonString = new String(buffer);

		JSONObject toReturn = new JSONObject(jsonString);

		return toReturn;
	}

	public static JSONObject getFromStored(Context c) throws IOException,
			JSONException {
		File fObj = new File(FileManager.getStoredLocaleFolder(c), fileName);

		FileInputStream fIn = new FileInputStream(fObj);

		int size = fIn.available();
		byte[] buffer = new byte[size];
		fIn.read(buffer);
		fIn.close();

		String jsonString = new String(buffer);

		JSONObject toReturn = new JSONObject(jsonString);

		return toReturn;
	}

	private static JSONObject getFromTemp(Context c) throws IOException,
			JSONException {
		File fObj = FileManager.getTempJSONLocation(c);

		FileInputStream fIn = new FileInputStream(fObj);

		int size = fIn.available();
		byte[] buffer = new byte[size];
		fIn.read(buffer);
		fIn.close();

		String jsonString = new String(buffer);

		JSONObject toReturn = new JSONObject(jsonString);

		return toReturn;
	}
}
