package com.fenrero.pfclient.util;

import com.fenrero.pfclient.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Shortens a link with the URL shortener's "shorten" call. The shortener's address is the string
 * resource bitly_api_url; the answer is {"status_code":200,"data":{"url":"<short link>"}}.
 */
public class BitlyAndroid {

	private String login;
	private String apiKey;

	public BitlyAndroid(String login, String apiKey) {
		this.login = login;
		this.apiKey = apiKey;
	}

	/**
	 * Blocks on the network, so it is called from a background thread. Throws when the shortener
	 * cannot be reached or does not answer with a status_code of 200.
	 */
	public String getShortUrl(String longUrl) throws Exception {
		String url = String.format("%s?login=%s&apiKey=%s&longUrl=%s&format=json",
				NetworkUtils.getServerSetting(R.string.bitly_api_url), URLEncoder.encode(login, "UTF-8"),
				URLEncoder.encode(apiKey, "UTF-8"), URLEncoder.encode(longUrl, "UTF-8"));

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		StringBuilder total = new StringBuilder();
		try {
			int responseCode = connection.getResponseCode();
			if (responseCode != 200) {
				throw new IOException("Shortener answered " + responseCode);
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					total.append(line);
				}
			} finally {
				reader.close();
			}
		} finally {
			connection.disconnect();
		}

		JSONObject json = new JSONObject(total.toString());
		if (json.getInt("status_code") != 200) {
			throw new Exception("Shortener refused: " + json.optString("status_txt"));
		}
		return json.getJSONObject("data").getString("url");
	}
}
