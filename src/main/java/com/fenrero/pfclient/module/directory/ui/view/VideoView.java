/*
 * Shows a linked video from a JSON value that holds url, title and a thumbnails array. The
 * constructor reads the first thumbnail's url and starts a TNGetTask. That task fetches and
 * decodes the image through CacheImageManager on a background thread. On the UI thread it then
 * shows the image with a play overlay, or hides the thumbnail and shows the error view. Tapping
 * the thumbnail opens the video url in a web view fragment on the back stack.
 */
package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.ui.LayeredImageView;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.politician2.data.CacheImageManager;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.URLWebViewFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoView extends ContentPropertyView {
	
	public LayeredImageView tnView;
	public TextView titleView;

	/**
	 * Decoded once here and layered over each downloaded thumbnail in onPostExecute.
	 */
	private Bitmap overlay;
	
	public VideoView(Context context, Property property) {
		super(context, property);
		this.setContent(R.layout.dirprop_video);
		tnView = (LayeredImageView)findViewById(R.id.dirprop_video_thumbnail);
		titleView = (TextView)findViewById(R.id.dirprop_video_title);
		overlay = BitmapFactory.decodeResource(getResources(),R.drawable.overlay_youtube);
		
		//the sub property value for a video is a json object
		String value =  (String)getProperty().getValue();

		try {
			
			final String jt_url;
			final String jt_title;
			
			JSONObject yt_json = new JSONObject(value);
			
			// The thumbnails, title and url keys are all required; if any is missing, the outer
			// catch skips the rest, so no download starts and no click listener is set.
			JSONArray tn_array = yt_json.getJSONArray("thumbnails");
			HashMap<String,String> thumbnails = new HashMap<String,String>();
			jt_title = yt_json.getString("title");
			jt_url = yt_json.getString("url");

			String image_loc = null;
			//a video can have multiple thumbnails; use the first one
			try {
				// An empty array, or a first entry without a url, leaves image_loc null; no
				// download is started and the thumbnail stays as laid out.
				image_loc = tn_array.getJSONObject(0).getString("url");
			} catch (JSONException e) {
				//n/m... this is an optional one.
			}
			
			if(image_loc != null){
				TNGetTask tngt = new TNGetTask(getContext(), image_loc);
			
				// The task ignores its params, because the image url is passed in through the
				// constructor.
				tngt.execute(new URL[0]);
				
			}
			// Only the thumbnail takes taps here, not the whole property view.
			tnView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doTouchAction(jt_url,jt_title);
				}
			});
			
		} catch (JSONException e) {
		}
		
	}

	/**
	 * Unlike the plain link view, sharing is not hidden here, and the host must be a
	 * DrawerBaseActivity for the cast to succeed.
	 */
	private void doTouchAction(String url, String title) {
		Bundle args = new Bundle();
		args.putString("com.fenrero.pfclient.bundle.TARGET",url);

		BaseFragment frag = new URLWebViewFragment();
		frag.setArguments(args);
		frag.setActionBarTitle(title);
		
		//get the root activity of this view
		DrawerBaseActivity root_activity = (DrawerBaseActivity) this.getContext();
		root_activity.showFragmentWithBackstack(frag);
	}
	
	/**
	 * TNGetTask is an 'AsyncTask' class intending to asynchronously download an image 
	 * from the given source and add it to the tnView.  
	 * 
	 */
	public class TNGetTask extends AsyncTask<URL, Integer, Long> {
		private String url;
		private Context appContext;
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs the two in that
		 * order, so the result passes through this field.
		 */
		private Bitmap bitmap;
		public TNGetTask(Context c, String s) {
			super();
			this.url = s;
			this.appContext = c;
		}

		protected Long doInBackground(URL... params) {
			InputStream is = null;

			CacheImageManager cim = new CacheImageManager(appContext);
			
			is = cim.getImageStream(url);
			
			if (is != null) {
				// Resets the field so a failed decode leaves null for onPostExecute to detect.
				bitmap = null;
				
				// Default options decode the image at full size, with no downsampling.
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();

				try {
					bitmap = BitmapFactory.decodeStream(is, null, bmOptions);
				} finally {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
			// The return value is always null; the outcome is carried by the bitmap field.
			return null;
		}
		
		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			// Null means either that the cache manager gave no stream or that decoding failed.
			if(bitmap == null) {
				tnView.setVisibility(View.GONE);
				View error = findViewById(R.id.dirprop_video_error);
				if(error != null) {
					error.setVisibility(View.VISIBLE);
				}
			} else {
				tnView.setBase(bitmap);
				// The overlay is added after the base, so it is drawn on top of the thumbnail.
				tnView.addLayer(overlay);
			}
		}		
	}

	
}
