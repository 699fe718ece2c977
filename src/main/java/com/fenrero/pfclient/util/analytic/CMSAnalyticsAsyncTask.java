/*
 * Uploads a batch of analytics events to the analytics server on a background thread.
 * doInBackground passes the first array to putAnalytics, which builds the request URL from string
 * resources and wraps the events in a JSON body with an anonymous user name and the platform. It
 * signs the URL part plus a SHA1 hash of that body with an HMAC, and sends the signature and key
 * as request headers. On HTTP 200 the reply's status is stored in the status field and logged.
 * Each caught exception is printed and dropped, and doInBackground returns null either way.
 */
package com.fenrero.pfclient.util.analytic;

import android.content.Context;
import android.os.AsyncTask;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.util.HMACAuthUtil;
import com.fenrero.pfclient.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMSAnalyticsAsyncTask extends AsyncTask<JSONArray, Void, Void>  {

	private Context context;
	private String status;
	
	public CMSAnalyticsAsyncTask(Context c) {
		context = c;
	}
	
	@Override
	protected Void doInBackground(JSONArray... params) {
		// Only the first array passed to execute is uploaded.
		putAnalytics(params[0]);
		return null;
	}

	/**
	 * Send a list of analytics off to the server.
	 * 
	 * @param lytics - A list of JSONs representing the analytic.
	 */
	private void putAnalytics(JSONArray lytics) {
		String host = context.getResources().getString(R.string.analytics_api_server);
		String url = "/api/app/%s/lytics/?v=%s&lang=en&apikey=%s";
		
		String apiKey = context.getResources().getString(R.string.hmac_key);
		String apiSecret = context.getResources().getString(R.string.hmac_secret);
		String clientId = context.getResources().getString(R.string.client_id);
		String appVer = context.getResources().getString(R.string.app_version);
		
		// For example, client "c1", version "2.0" and key "k" give
		// /api/app/c1/lytics/?v=2.0&lang=en&apikey=k.
		String urlPart = String.format(url, clientId, appVer, apiKey);
		
		// The host is joined with no separator, and the path already starts with a slash.
		String finalUrl = String.format("%s%s", host, urlPart);
		
		String username = NetworkUtils.anonUsername();
		JSONObject obj = new JSONObject();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(finalUrl).openConnection();
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			
			obj.put("user", username);
			obj.put("platform", "android");
			obj.put("events", lytics); 

			// The server checks this hash against the body, so the bytes written below must come
			// from this same, unchanged object.
			String hash = HMACAuthUtil.SHA1(obj.toString());
			
			// Format the url part + hash of the body. And then sign that.
			String toencode = String.format("%s&bodyhash=%s", urlPart, hash);
			String authed = HMACAuthUtil.calculateRFC2104HMAC(toencode, apiSecret);
			connection.setRequestProperty("App-Signature", authed);
			connection.setRequestProperty("App-Authorization", apiKey);
			
			connection.connect();
			
			OutputStream os = connection.getOutputStream();
        	os.write(obj.toString().getBytes());
        	os.close();
        	
        	// Any other response code is neither read nor reported.
        	if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// If the response is fine, read the body into a String.
			    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
			    try {
			    StringBuilder total = new StringBuilder();
			    String line;
			    while ((line = br.readLine()) != null) {
			        total.append(line);
			    }
			    
			    // Convert the String to a JSONObject.
		    	JSONObject output = new JSONObject(total.toString());
		    	
		    	// Grab the status.
			    status = output.getString("status");
			    PLog.log("test", "analytic status: " + status);
			    } finally {
			        br.close();
			        connection.disconnect();
			    }
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
