/*
 * Downloads one CMS image into the locale folder and records its timestamp under the image's key.
 * downloadImageToStored does the work and is also called directly by ImageManager's bulk updater.
 * The task wrapper runs it in the background and writes the timestamp again on the UI thread once
 * it has succeeded.
 */
package com.fenrero.pfclient.module.politician2.data;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class ImageAsyncTask extends AsyncTask<URL, Integer, Long>
{
	public static final String ACTION_DONE = "com.fenrero.client.imageasynctask.done";
	private Context appContext;
	private CMSImage cmsImage;
	
	public ImageAsyncTask(Context context, CMSImage image)
	{
		this.appContext = context;
		this.cmsImage = image;
	}
	
	
	@Override
	protected Long doInBackground(URL... params)
	{
		try
		{
			// Exceptions are swallowed here; the null result then tells onPostExecute.
			downloadImageToStored(this.appContext, this.cmsImage);
			return Long.valueOf(this.cmsImage.getTimestamp());
		}catch(Exception e)
		{
			
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Long result)
	{
		super.onPostExecute(result);
		
		// Recorded only for a stored image, so a failed one is fetched again next time.
		if(result != null)
			SettingsManager.setTimestamp(this.appContext, this.cmsImage.getKey(), this.cmsImage.getTimestamp());
	}
	
	public static void downloadImageToStored(Context context, CMSImage image) throws Exception
	{

		String url = image.getPath();

		//determine if url is root based or fully qualified
		if(!image.getPath().startsWith("http://") && !image.getPath().startsWith("https://"))
		{
			url = CMSPaths.getMedia_URL(context, image.getPath());
		}

		String USER_AGENT = "PF Android 4.0";

		URL obj = new URL(url);
		HttpURLConnection con;

		con = (HttpURLConnection) obj.openConnection();

		con.setRequestMethod("GET");
		con.setRequestProperty("User-Agent", USER_AGENT);


		if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
		{ //success
			// The body goes to the temp folder first and is then copied to the stored folder, both
			// under the URL's last path segment, e.g. "logo.png". A failed body write therefore
			// throws before the stored copy is touched.
			File fTemp_Write = new File(FileManager.getTempFolder(context), FilenameUtils.getName(url));
			FileUtils.copyInputStreamToFile(con.getInputStream(), fTemp_Write);

			// MIGHT WANT TO CHECK THE FILE HERE?
			File fStored_Write = new File(FileManager.getStoredLocaleFolder(context), FilenameUtils.getName(url));
			FileUtils.copyFile(fTemp_Write, fStored_Write);
			// Reached only after both writes succeed; an exception above skips it.
			SettingsManager.setTimestamp(context, image.getKey(), image.getTimestamp());
		}
		else
		{
			// Non-200 responses throw, which doInBackground turns into a null result.
			throw new IOException("HTTP " + con.getResponseCode() + " for " + url);
		}
	}
}
