/*
 * Fetches information about the configured question service from the app's API server in the
 * background, then hands the raw response body to the fragment on the UI thread. The request is
 * signed with an HMAC of its path and query. The service ID comes from WatsonQACredManager, so it
 * has to be stored with setWatsonID before this runs; a null ID is formatted into the URL as the
 * text "null". Any failure produces the fixed string "Watson error" in place of a body, and the
 * retry flag picks which fragment callback gets the result.
 */
package com.fenrero.pfclient.module.watsonqa.data;

import android.os.AsyncTask;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.watsonqa.fragment.WatsonBaseFragment;
import com.fenrero.pfclient.util.HMACAuthUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WatsonQAAPIAsyncTask extends AsyncTask<Void, Void, String>{

	private WatsonBaseFragment watFrag;
	/**
	 * False sends the result to giveCredentials and true sends it to giveCredentialsForRetry; only
	 * the two-argument constructor can set it.
	 */
	private boolean retry = false;
	
	private static String USER_AGENT = "PF Watson Credential Fetch";
	
	public WatsonQAAPIAsyncTask(WatsonBaseFragment watFrag)
	{
		this.watFrag = watFrag;
	}
	
	public WatsonQAAPIAsyncTask(WatsonBaseFragment watFrag, boolean retry)
	{
		this.watFrag = watFrag;
		this.retry = retry;
	}
	
	@Override
	protected String doInBackground(Void... params) {

		String client_id = watFrag.getResources().getString(R.string.client_id);
		String watsonId = WatsonQACredManager.getValue(watFrag.getActivity(), WatsonQACredManager.WATSON_QAAPI_ID);
		String lang = "en";
 
		String version = "6.0";
		String apiKey_raw = watFrag.getResources().getString(R.string.hmac_key);
		String apiSecret = watFrag.getResources().getString(R.string.hmac_secret);

		// This is the value returned if any step below throws.
		String retString = "Watson error";
		HttpURLConnection con = null;
		BufferedReader br = null;
		
		try {

			String url_format = watFrag.getResources().getString(R.string.watson_api_server) + "/api/app/%s/watson/%s/info/?v=%s&lang=%s&apikey=%s";
			String whole_url = String.format(url_format, client_id, watsonId, version, lang, apiKey_raw);

			URL url = new URL(whole_url);
			
			// getFile returns the path plus the query, such as
			// "/api/app/<client>/watson/<id>/info/?v=6.0&lang=en&apikey=<key>", so the signature
			// covers the key in the query but not the host.
			String toencode = url.getFile();
			
			String authed = HMACAuthUtil.calculateRFC2104HMAC(toencode, apiSecret);

			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setRequestProperty("User-Agent", USER_AGENT);
			con.setRequestProperty("App-Signature", authed);
			con.setRequestProperty("App-Authorization", apiKey_raw);
			
			// For HTTP error statuses getInputStream throws IOException, so those responses also
			// end in the catch and return "Watson error".
			br = new BufferedReader(new InputStreamReader((con.getInputStream())));

			StringBuilder sb = new StringBuilder();
			String output;
			// readLine strips line terminators and nothing is added back, so a multi-line body is
			// joined into one line.
			while ((output = br.readLine()) != null) {
				sb.append(output);
			}

			retString = sb.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
			retString = "Watson error";
		} finally {
			// Cleanup runs on both success and failure, and a close error is ignored because the
			// result is already set.
			if (br != null) {
				try {
					br.close();
				} catch (IOException ignored) {
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
		
		
		return retString;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(retry)
		{
			watFrag.giveCredentialsForRetry(result);
		}
		else
		{
			watFrag.giveCredentials(result);
		}
	}

}
