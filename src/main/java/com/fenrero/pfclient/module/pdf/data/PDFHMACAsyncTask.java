/*
 * Sends one signed GET request for a remote document in the background and logs the server's
 * response. The request URL is built from string resources and the document id. Its path and query
 * are signed with a resource secret, and the signature and API key are sent as headers. The URL
 * arguments and the Long result are unused; the result is always null.
 */
package com.fenrero.pfclient.module.pdf.data;

import android.content.Context;
import android.os.AsyncTask;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.util.HMACAuthUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SignatureException;

public class PDFHMACAsyncTask extends AsyncTask<URL, Integer, Long> {

	private Context context;
	private static final String URL_TEMPLATE = "%s://%s/api/app/%s/cmsdr/%s";
	private static final String QUERY_TEMPLATE = "?v=%s&lang=%s&apikey=%s";
	private static final String USER_AGENT = "PF Android HMAC GET";
	private RemoteDocObject rdObj;

	/**
	 * The no-argument constructor always throws, so the task can only be built with a document and
	 * a Context.
	 */
	public PDFHMACAsyncTask() throws Exception {
		throw new Exception();
	}

	public PDFHMACAsyncTask(RemoteDocObject rdObj, Context context) {
		this.context = context;
		this.rdObj = rdObj;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Long doInBackground(URL... urls) {
		String protocol = context.getResources().getString(R.string.cms_server_protocol);
		String server = context.getResources().getString(R.string.cms_server_name);
		String client_id = context.getResources().getString(R.string.client_id);
		// rdObj.id must be non-null here; RemoteDocObject.isUsable checks that.
		String doc_id = rdObj.id.toString();
		String target_url = String.format(URL_TEMPLATE, protocol, server, client_id, doc_id);
		String lang = context.getResources().getString(R.string.config_server_locale_code);
		String version = context.getResources().getString(R.string.app_version);
		String key = context.getResources().getString(R.string.hmac_key);
		String query_string = String.format(QUERY_TEMPLATE, version, lang, key);
		// The slash is inserted before the query, giving ".../cmsdr/42/?v=...&lang=...&apikey=..."
		// for document 42.
		String final_url = String.format("%s/%s", target_url, query_string);
		String secret = context.getResources().getString(R.string.hmac_secret);
		try {
			// getFile returns the path plus query, e.g. "/api/app/<client>/cmsdr/42/?v=...", so
			// the signature covers both.
			String to_encode = new URL(final_url).getFile();
			String signature = HMACAuthUtil.calculateRFC2104HMAC(to_encode, secret);
			HttpURLConnection con = (HttpURLConnection) new URL(final_url).openConnection();
			try {
				con.setRequestMethod("GET");
				con.setRequestProperty("User-Agent", USER_AGENT);
				con.setRequestProperty("App-Signature", signature);
				con.setRequestProperty("App-Authorization", key);
				int responseCode = con.getResponseCode();
				// Only status 200 counts as success; the response body is not read.
				if (responseCode == 200) {
					PLog.t("Success at auth attempt");
				}
				else {
					PLog.t(String.format("Failure at auth attempt with code '%s' and message '%s'", responseCode, con.getResponseMessage()));
				}
			}
			finally {
				con.disconnect();
			}
		}
		catch (MalformedURLException mue) {
			PLog.t("MalformedURLException : "+mue);
		}
		catch (IOException ioe) {
			PLog.t("IOException : "+ioe);
		}
		catch (SignatureException se) {
			PLog.t("SignatureException : "+se);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Long result) {

	}

}
