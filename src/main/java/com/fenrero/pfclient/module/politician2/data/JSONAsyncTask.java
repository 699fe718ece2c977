/*
 * Downloads the candidate JSON in the background and hands it to JSONManager to check.
 * doInBackground takes the address from CMSPaths, sends a signed GET and writes a 200 response
 * body to FileManager's temp JSON location. It swallows any exception and always returns null.
 * onPostExecute then runs on the UI thread and calls JSONManager.verifyAndHandleTempJSON, which
 * decides whether the temp copy replaces the stored one. The temp file is the only state the two
 * steps share.
 */
package com.fenrero.pfclient.module.politician2.data;

import android.content.Context;
import android.os.AsyncTask;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.util.HMACAuthUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class JSONAsyncTask extends AsyncTask<URL, Integer, Long> {
	private static String USER_AGENT = "PF JSON Fetch";
	
	public static String ACTION_DONE = "com.fenrero.pfclient.data.JSONAsyncTask.done";

	private Context appContext;

	public JSONAsyncTask(Context appContext) {
		this.appContext = appContext;
	}

	@Override
	protected Long doInBackground(URL... params) {
		try {
			// The URL arguments passed to execute are never read; the address always comes from
			// CMSPaths.
			String url = CMSPaths.getJSON_URL(appContext);
			downloadToTemp(url);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		
		// This runs even after a failed or thrown download; a missing or unparseable temp file is
		// then caught inside verifyAndHandleTempJSON.
		JSONManager.verifyAndHandleTempJSON(appContext);
	}

	private void downloadToTemp(String url) throws Exception {
		String apikey = appContext.getResources().getString(R.string.hmac_key);
    	String apisecret = appContext.getResources().getString(R.string.hmac_secret);
		URL obj = new URL(url);
		
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
        con.setRequestMethod("GET");
        // The request path is signed with the app secret
        String toencode = obj.getFile();
        String authed = HMACAuthUtil.calculateRFC2104HMAC(toencode, apisecret);
        con.setRequestProperty("User-Agent", USER_AGENT);
        con.setRequestProperty("App-Signature", authed);
        con.setRequestProperty("App-Authorization", apikey);
		
        // Other status codes only log, so no new temp file is written.
        if (con.getResponseCode() == 200) {
			PLog.t("JSONAsync success");
			// Copy to file
			InputStream is = con.getInputStream();

			File fTemp_Write = FileManager.getTempJSONLocation(appContext);
			// Any existing temp file at this location is replaced.
			FileUtils.copyInputStreamToFile(is, fTemp_Write);
        } else {
        	PLog.t("JSONAsync failure");
        }
	}

}
