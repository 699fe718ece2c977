/*
 * Shows an image fetched from a URL held as the property's value. A full-width
 * ScreenScaledImageView is added to the image layout, and a RemoteImageAsyncTask is then started
 * to load the picture into it.
 */
package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.politician2.data.RemoteImageAsyncTask;
import com.fenrero.pfclient.module.politician2.ui.view.ScreenScaledImageView;

import java.net.URL;

/**
 * Represents the view for a Property that will render an image.
 */
public class ImageView extends ContentPropertyView {
	public ImageView(Context context, Property property) {
		super(context, property);
		setContent(R.layout.dirprop_image);
		
		//pull the image URL 
		String image_url = (String)getProperty().getValue();
		
		//extract layout items
		LinearLayout container = (LinearLayout)findViewById(R.id.dirprop_image_content);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ScreenScaledImageView iView = new ScreenScaledImageView(getContext());
		iView.setLayoutParams(lParams);
		
		// The view is added before loading starts, so it holds its place in the layout while the
		// image downloads.
		container.addView(iView);
		
		RemoteImageAsyncTask rem_async = new RemoteImageAsyncTask(getContext(), image_url, iView);
		// The URL was already given to the task's constructor, so execute is passed an empty
		// array.
		rem_async.execute(new URL[0]);
	}
}
