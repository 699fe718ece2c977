/*
 * Base for an async task that fetches text or JSON over HTTP and can show a non-cancelable
 * progress dialog while it runs. getStringFromUrl performs the request, and the JSON helpers parse
 * its result; fetch or parse failures yield null.
 */
package com.fenrero.pfclient.core.data;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataFetchAsyncTask extends AsyncTask<String, Integer, Long>
{
	
	private ProgressDialog pDialog = null;
	
	/**
	 * Must be called before execute, because onPreExecute shows the dialog only if it was created
	 * here; onPostExecute then dismisses it.
	 */
	public void showDialogOnExecute(Activity host, String msg)
	{
		pDialog = new ProgressDialog(host);
		pDialog.setCancelable(false);
		pDialog.setMessage(msg);
	}
	
	@Override
	protected void onPreExecute()
	{
		if(pDialog != null)
			pDialog.show();
	}
	
	@Override
	protected Long doInBackground(String ... src)
	{
		return null;
	}
	
	@Override
	protected void onPostExecute(Long result)
	{
		if(pDialog != null)
			pDialog.dismiss();
	}
	
	
	public JSONArray getJsonArrayFromUrl(String src)
	{
		JSONArray toReturn = null;
		
		String from_src = getStringFromUrl(src);
		if(from_src != null)
		{
			try
			{
				toReturn = new JSONArray(from_src);
			}
			catch(JSONException e)
			{
				
			}
		}
		
		return toReturn;
	}
	
	public JSONObject getJsonObjectFromUrl(String src)
	{
		JSONObject toReturn = null;
		
		String from_src = getStringFromUrl(src);
		if(from_src != null)
		{
			try
			{
				toReturn = new JSONObject(from_src);
			}
			catch(JSONException e)
			{
				
			}
		}
		
		return toReturn;
	}
	
	
	/**
	 * Blocks on network I/O, so call it from doInBackground; only a 200 response is read, and any
	 * other status, a malformed URL or an I/O error returns null.
	 */
	public String getStringFromUrl(String src)
	{
		
		String toReturn = null;
		
		try
		{
			URL uObj = new URL(src);
			HttpURLConnection con = (HttpURLConnection) uObj.openConnection();
			try
			{
			if(con.getResponseCode() == 200)
			{	
				InputStream is = con.getInputStream();
				try
				{
				StringWriter writer = new StringWriter();
				
				// A null encoding makes IOUtils read the stream with the platform default charset.
				String encoding = null;
				
				IOUtils.copy(is, writer, encoding);
				
				toReturn = writer.toString();
				}
				finally
				{
					is.close();
				}
				
				
			}
			}
			finally
			{
				// Runs even when reading throws, so the connection is released on every path.
				con.disconnect();
			}
		}
		catch (MalformedURLException e)
		{
			
		}
		catch (IOException e)
		{
			
		}
		
		return toReturn;
	}

}
