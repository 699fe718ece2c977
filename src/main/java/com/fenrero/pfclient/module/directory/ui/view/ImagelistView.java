/*
 * Shows a series of remote images from a JSON value shaped like {"images":[{"url@2x":"..."},
 * ...]}. The constructor adds one ScreenScaledImageView per array entry to the imagelist layout
 * and starts a separate RemoteImageAsyncTask for each image.
 */
package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.politician2.data.RemoteImageAsyncTask;
import com.fenrero.pfclient.module.politician2.ui.view.ScreenScaledImageView;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the view for a Property that will render an image list.
 */
public class ImagelistView extends ContentPropertyView {

	public ImagelistView(Context context, Property property) {
		super(context, property);
		setContent(R.layout.dirprop_imagelist);
		
		String value = (String)getProperty().getValue();
		
		LinearLayout content = (LinearLayout)findViewById(R.id.dirprop_imagelist_content);
		
		//parse the json
		try {
			// A JSONException anywhere stops the loop; views added for earlier entries stay, and
			// later entries are skipped.
			JSONArray images = new JSONObject(value).getJSONArray("images");
			
			for (int i = 0; i < images.length(); ++i) {
				// Only the "url@2x" key is read; an entry without it ends the loop through the
				// exception.
				String image_url = (String)images.getJSONObject(i).getString("url@2x");
				
				ScreenScaledImageView iView = new ScreenScaledImageView(getContext(), (float).80, (float).66);
				content.addView(iView);
				RemoteImageAsyncTask rem_async = new RemoteImageAsyncTask(getContext(), image_url, iView);
				rem_async.execute(new URL[0]);
			}
			
		} catch (JSONException e) {
			
		}
		
		
	}

}
