/*
 * Serves image streams from a disk cache keyed by URL and downloads on a miss. getImageStream
 * looks up the URL's cached record, a JSON with "location" and "updated", through SettingsManager,
 * decides whether the cached file is still fresh, and otherwise calls downloadImage. downloadImage
 * saves the body in the image cache folder and writes a new record. The shorter overloads only
 * fill in defaults: no required timestamp, no force, download allowed.
 */
package com.fenrero.pfclient.module.politician2.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenrero.pfclient.util.SHAUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheImageManager
{
	private Context appContext;
	
	public CacheImageManager(Context context)
	{
		this.appContext = context;
	}
	
	public InputStream getImageStream(String url)
	{
		return getImageStream(url, -1, false);
	}
	
	public InputStream getImageStream(String url, boolean force)
	{
		return getImageStream(url, -1, force);
	}
	
	public Bitmap getBitmap(String url)
	{
		Bitmap toReturn = null;
		
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// inSampleSize 4 decodes at a quarter of each side, so an 800x600 image becomes 200x150.
		bitmapOptions.inSampleSize = 4; // want it smaller? use 8

		// Only use the cache, never download here
		InputStream imageStream = this.getImageStream(url, -1, false, false);
		
		if(imageStream != null)
		{
			try
			{
				toReturn = BitmapFactory.decodeStream(imageStream, null, bitmapOptions);
			} finally
			{
				try
				{
					imageStream.close();
				} catch (IOException e)
				{
				}
			}
		}
		
		return toReturn;
	}
	
	public InputStream getImageStream(String url, long specTimestamp, boolean force)
	{
		return getImageStream(url, specTimestamp, force, true);
	}
	
	public InputStream getImageStream(String url, long specTimestamp, boolean force, boolean doDownload)
	{
		InputStream toReturn = null;
		
		File image_file = null;
		
		// get the expiration on the fetches in seconds.
		long two_weeks = Long.valueOf(1209600); // 2 weeks in seconds
		long now_timestamp = ((long) System.currentTimeMillis()/1000);
		long timestamp = -1;
		
		// Spaces become %20 so the lookup key matches the key downloadImage stores under.
		JSONObject cached_prefs = SettingsManager.getJSONForCachedImage(this.appContext, url.replace(" ", "%20"));
		
		// force skips the record entirely and leaves timestamp at -1, so the download stamps its
		// record with the current time.
		if(!force && cached_prefs != null)
		{
			Long json_timestamp = Long.valueOf(-1);
			String json_location;
			
			try
			{
				json_timestamp = (long) cached_prefs.getLong("updated");
				
				// With a required timestamp, the cached file is used only if its record is at
				// least that new. For example, updated 500 satisfies spec 400 but not spec 600; in
				// the second case the download records 600 as its updated time.
				if(specTimestamp > -1)
				{
				
					// check timestamp against the json
					if(json_timestamp >= specTimestamp)
					{
						json_location = cached_prefs.getString("location");
						image_file = new File(json_location);
					}
					else
					{
						timestamp = specTimestamp;
					}
				}
				else
				{
					// otherwise check non-spec timestamp
					if (now_timestamp < json_timestamp.longValue() + two_weeks)
					{
						json_location = cached_prefs.getString("location");
						image_file = new File(json_location);
					}
					else
					{
						// image from cache is expired
						
						timestamp = now_timestamp;
					}
				}
			} catch (JSONException e)
			{
				// error fetching JSON values, don't set location, will leave null into get from url
			}
			
		}
		
		// With doDownload false, a miss or stale entry yields null instead of a request.
		if(image_file == null && doDownload)
		{
			// get from url and cache unless couldn't establish
			image_file = downloadImage(url, timestamp);
		}
		
		// On failure downloadImage returns an empty-path File; opening it throws
		// FileNotFoundException, caught below, so the caller gets null. A returned stream belongs
		// to the caller to close.
		if(image_file != null)
		{
			try
			{
				toReturn = new FileInputStream(image_file);
			} catch (FileNotFoundException e)
			{								
				//no image, which is probably ok
			}
		}
		return toReturn;
	}
	
	/**
	 * Downloads with a plain GET and, only on HTTP 200, writes the body to the cache folder and
	 * stores the record. Any other status or an IO error returns an empty-path File rather than
	 * null.
	 */
	private File downloadImage(String url, long specTimestamp)
	{
		File toReturn = new File("");
		
		
		try
		{
			String pref_key = url.replace(" ", "%20");
			
			URL url_obj = new URL(pref_key);
			HttpURLConnection con;

			con = (HttpURLConnection) url_obj.openConnection();

			con.setRequestMethod("GET");

			con.connect();

			if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
			{ //success
				File dest_folder = FileManager.getImageCacheFolder(this.appContext);
				// The cache file name is derived from the encoded URL by SHAUtil.
				String filename = SHAUtil.getSHA1FilenameFromURL(pref_key);
				File dest_file = new File(dest_folder, filename);
				FileUtils.copyInputStreamToFile(con.getInputStream(), dest_file);
				
				toReturn = dest_file;
				
				try
				{
					JSONObject pref = new JSONObject();
					pref.put("location", dest_file.getAbsolutePath());
					
					Long timestamp = ((long) System.currentTimeMillis()/1000);
					
					// Only a positive required timestamp replaces now; the -1 passed from
					// getImageStream keeps the current time.
					if(specTimestamp > 0)
					{
						timestamp = specTimestamp;
					}
					
					pref.put("updated", timestamp);
					
					SettingsManager.setJSONForCachedImage(this.appContext, pref_key, pref);
										
				} catch (JSONException e)
				{
				}
			} else
			{
				return toReturn;
			}
		} catch (MalformedURLException e1)
		{
			e1.printStackTrace();
			return toReturn;
		} catch (IOException e1)
		{
			e1.printStackTrace();
			return toReturn;
		}
		
		return toReturn;
	}
}
