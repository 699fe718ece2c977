/*
 * Loads an image into an ImageView. The background step gets a stream from CacheImageManager,
 * decodes it at reduced size and closes it; the UI step sets the bitmap unless showing was
 * switched off in the meantime. The flag methods are synchronized so that a change made on another
 * thread is seen by onPostExecute.
 */
package com.fenrero.pfclient.module.politician2.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class CacheImageViewAsyncTask extends AsyncTask<String, Integer, Long>
{
	public Context context;
	public ImageView destination;
	public Bitmap bmp;
	public String target;
	public boolean doShow = true;
	
	public CacheImageViewAsyncTask(String target, ImageView img, Context c)
	{
		this.target = target;
		this.destination = img;
		this.context = c;
	}
	
	public synchronized void doNoShow()
	{
		this.doShow = false;
	}
	
	public synchronized void doShow()
	{
		this.doShow = true;
	}
	
	public synchronized boolean isDoShow()
	{
		return this.doShow;
	}
	
	@Override
	protected Long doInBackground(String... params)
	{
		CacheImageManager cim = new CacheImageManager(context);
		// Uses the non-forced path with download allowed; the execute parameters are ignored.
		InputStream image_src = cim.getImageStream(this.target);
		
		if(image_src != null)
		{
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inSampleSize = 4; // want it smaller? use 8
			try
			{
				this.bmp = BitmapFactory.decodeStream(image_src, null, bitmapOptions);
			}
			finally
			{
				try
				{
					image_src.close();
				}
				catch(IOException e)
				{
				}
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Long result)
	{
		super.onPostExecute(result);
		// If the stream was null or could not be decoded, bmp stays null and the view's image is
		// cleared.
		if(this.isDoShow())
		{
			this.destination.setImageBitmap(this.bmp);
		}
	}
}
