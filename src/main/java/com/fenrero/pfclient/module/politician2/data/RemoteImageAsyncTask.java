/*
 * Loads one image off the UI thread and shows it in a ScreenScaledImageView. doInBackground asks
 * CacheImageManager for a stream for the source string, decodes it into the bitmap field and
 * closes the stream. onPostExecute then sets that bitmap on the destination view on the UI thread.
 */
package com.fenrero.pfclient.module.politician2.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.fenrero.pfclient.module.politician2.ui.view.ScreenScaledImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class RemoteImageAsyncTask extends AsyncTask<URL, Integer, Long> {

	private Context context;
	private String source;
	private ScreenScaledImageView destination;
	protected Bitmap bitmap;
	
	public RemoteImageAsyncTask(Context context, String source, ScreenScaledImageView destination) {
		this.context = context;
		this.source = source;
		this.destination = destination;
	}

	@Override
	protected Long doInBackground(URL... params) {
		CacheImageManager cim = new CacheImageManager(context);

		InputStream image_src = cim.getImageStream(source);
		
		if(image_src != null){
			try {
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// A sample size of 1 decodes the image at full resolution without downsampling.
				bitmapOptions.inSampleSize = 1;
				bitmap = BitmapFactory.decodeStream(image_src, null, bitmapOptions);
			} finally {
				try {
					image_src.close();
				} catch (IOException e) {
					// Nothing more to do if closing fails.
				}
			}
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		// If no stream was found or decoding failed, bitmap is still null and that null is passed
		// to the view.
		destination.setImageBitmap(bitmap);
	}
	
}
