/*
 * Reads the image URL and the zone name from the fragment's arguments, puts the name in the
 * inflated layout and adds a touch-enabled SwissImageView below it, then hands the URL and that
 * view to a CacheImageAsyncTask.
 */
package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.data.CacheImageAsyncTask;
import com.fenrero.pfclient.module.politician2.ui.view.SwissImageView;

import java.net.URL;

/**
 * Shows the collection zone of the address picked in WasteCollectionFragment: the zone's name
 * above its image, which can be zoomed and moved like the map image of MapFragment.
 */
public class WasteCollectionImageFragment extends BaseFragment {

	private SwissImageView content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout contentView = (LinearLayout) inflater.inflate(
				R.layout.fragment_waste_collection_image, null);
		TextView zoneNameView = (TextView) contentView.findViewById(R.id.waste_zone_name);

		// With no arguments, or with an empty or missing URL, no download starts and the image
		// view stays empty.
		String imageUrl = null;
		Bundle curArguments = getArguments();
		if (curArguments != null) {
			imageUrl = curArguments.getString("com.fenrero.pfclient.bundle.TARGET");
			zoneNameView.setText(curArguments.getString("zone_name"));
		}

		content = new SwissImageView(getActivity(), 0, 0, 2);
		content.setDrawModes(0, 0);
		content.enableTouch();
		// The view asks for the full width and height of its parent layout.
		content.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		contentView.addView(content);

		if (imageUrl != null && !imageUrl.isEmpty()) {
			CacheImageAsyncTask ciat = new CacheImageAsyncTask(getActivity(), imageUrl, content);
			// The URL reaches the task through its constructor, so execute gets an empty array.
			ciat.execute(new URL[0]);
		}

		return contentView;
	}
}
