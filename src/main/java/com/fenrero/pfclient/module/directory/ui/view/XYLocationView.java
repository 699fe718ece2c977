package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.politician2.data.CacheImageManager;
import com.fenrero.pfclient.module.politician2.ui.fragment.XYLocationFragment;
import com.fenrero.pfclient.module.politician2.ui.view.CenteredLayerImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The property value is a JSON object whose "submap@2x" key names the map image; the tap handler
 * passes the whole JSON string on.
 */
public class XYLocationView extends ContentPropertyView {
	
	private int icon_left_offset;
	private int icon_top_offset;
	private CenteredLayerImageView liv;

	public XYLocationView(Context context, Property property) {
		super(context, property);
		this.setContent(R.layout.dirprop_xylocation);
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doTouchAction();
			}
		});
		
		LinearLayout content_layout = (LinearLayout)findViewById(R.id.dirprop_xylocation_layout);
		// The image view is built in code and appended to the layout instead of being inflated
		// from it.
		liv = new CenteredLayerImageView(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		liv.setLayoutParams(lp);
		content_layout.addView(liv);
		
		//the sub property value for a location is a json object holding the map image
		String background_src;
		
		// Non-JSON values or a missing "submap@2x" key are swallowed: no image loads, but tapping
		// still opens the fragment.
		try {
			JSONObject fact_json = new JSONObject((String)getProperty().getValue());
			background_src = fact_json.getString("submap@2x");
			
			XYImagesAsyncTask xy_task = new XYImagesAsyncTask(getContext(),background_src);
			
			// The URL parameters are unused; the source comes from the constructor.
			xy_task.execute(new URL[0]);
			
			
		} catch (JSONException e) {
		}
	
	}
	
	public void doTouchAction() {
		
		Bundle fragArgs = new Bundle();
		// TARGET holds the full JSON value, not just the map source.
		fragArgs.putString("com.fenrero.pfclient.bundle.TARGET", (String)getProperty().getValue());
		
		XYLocationFragment xyFrag = new XYLocationFragment();
		xyFrag.setArguments(fragArgs);
		xyFrag.setActionBarTitle(getProperty().getLabel());
		//get the root activity of this view
		DrawerBaseActivity root_activity = (DrawerBaseActivity) this.getContext();
		root_activity.showFragmentWithBackstack(xyFrag);
	}
	
	
	
	/**
	 * XYImagesAsyncTask is an 'AsyncTask' class intending to asynchronously download an image 
	 * from the given source and add it to the view.  The image should be a full map so
	 * we won't bother with taking the screen size into account
	 * 
	 * The constructor of this class will pre-populate some of the subclass variables:
	 * <ul>
	 * <li> background_src = the link to the map image</li>
	 * </ul>
	 */
	public class XYImagesAsyncTask extends AsyncTask<URL, Integer, View> {
		private Bitmap background_bmp;
		private String background_src;
		private Context appContext;

		public XYImagesAsyncTask(Context c, String background_src) {
			super();
			this.appContext = c;
			this.background_src = background_src;
		}


		protected View doInBackground(URL... params) {
			InputStream back_is = null;

			CacheImageManager cim = new CacheImageManager(appContext);
			
			back_is = cim.getImageStream(background_src);
			
			if (back_is != null) {
				
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				// A sample size of 1 decodes at full resolution, matching the note that screen
				// size is not considered.
				bmOptions.inSampleSize = 1;

				background_bmp = BitmapFactory.decodeStream(back_is, null, bmOptions);
				
				// Closed only after decoding finishes; a close failure is ignored since the bitmap
				// is already held.
				try {
					back_is.close();
				} catch (IOException e) {
					
				}
			}
			// The result is always null; onPostExecute reads background_bmp instead.
			return null;
		}
		
		@Override
		protected void onPostExecute(View result) {
			super.onPostExecute(result);
			// Runs on the UI thread; background_bmp is null when no stream came back or decoding
			// failed, and is passed on as is.
			liv.setBackground(background_bmp);
		}		
	}
	
}
