/*
 * Fetches an image stream through ImageManager for the source string on a background thread. On
 * the UI thread it then hands the stream to the destination view. The image_stream field carries
 * the result from doInBackground to onPostExecute.
 */
package com.fenrero.pfclient.module.directory.data;

import android.content.Context;
import android.os.AsyncTask;

import com.fenrero.pfclient.module.politician2.data.ImageManager;
import com.fenrero.pfclient.module.politician2.ui.view.SwissImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class TestImageAsyncTask extends AsyncTask<URL, Integer, Long> {
	
	
	private Context context;
	
	private String source;
	
	private InputStream image_stream;
	
	private SwissImageView destination;
	
	public TestImageAsyncTask(Context context, String source, SwissImageView destination) {
		
		this.context = context;
		this.source = source;
		this.destination = destination;
	}
	
	@Override
    protected Long doInBackground(URL... params) {

		try {
			// An IOException leaves image_stream null, so onPostExecute sets no image.
			image_stream = ImageManager.getImageInputStream(context, source);
			
		}
		catch (IOException e) {}
		
		return null;
    }

    /**
     * This method is called when the download is finished, on the UI Thread
     */
    @Override
    protected void onPostExecute(Long result) {

		super.onPostExecute(result);

		if(image_stream != null) {
			
			destination.setImageFromInputStream(image_stream);
		}
		
		
    }
	
	
	

}
