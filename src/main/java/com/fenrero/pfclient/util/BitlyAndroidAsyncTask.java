/*
 * Shortens a link in the background: adds a scheme if needed, asks BitlyAndroid for a short URL,
 * and returns "" if that throws.
 */
package com.fenrero.pfclient.util;

import android.os.AsyncTask;

public class BitlyAndroidAsyncTask extends AsyncTask<String, Void, String>
{
	@Override
	protected String doInBackground(String... params) 
	{
		String toReturn = "";
		
		String url = new String (params[0]);
		String formatted_url = formatLink(url);
		
		String login = "YOUR_BITLY_LOGIN";
		String key = "YOUR_BITLY_API_KEY";

		BitlyAndroid bit = new BitlyAndroid (login, key);
		
		try { toReturn = bit.getShortUrl(formatted_url); }
		catch(Exception e) { e.printStackTrace(); }
		
		
		return toReturn;
	}

	private String formatLink(String link)
	{
		String toReturn = link;
		if(link.startsWith("http://") == false && link.startsWith("https://") == false)
		{
			toReturn = String.format("http://%s", link);
		}
		
		return toReturn;
	}
}
