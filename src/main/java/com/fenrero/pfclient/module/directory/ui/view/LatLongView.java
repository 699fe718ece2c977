/*
 * Shows a property's latitude and longitude and, when tapped, logs an analytics event and opens a
 * map URL for that point. Both the constructor and doTouchAction read the coordinates from the
 * property's LatLongValue.
 */
package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.directory.data.type.LatLongValue;

/**
 * Represents the view for a property that corresponds to a coordinate.
 */
public class LatLongView extends ContentPropertyView {

	public LatLongView(Context context, Property property) {
		super(context, property);
		
		// Load the proper content 
		setContent(R.layout.dirprop_latlong);
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doTouchAction();
			}});
		
		// The property's value must be a LatLongValue; any other type throws ClassCastException.
		LatLongValue prop = (LatLongValue) getProperty().getValue();
		
		setTextViewValue(R.id.dirprop_latlong_latitude, prop.getLatitude());
		setTextViewValue(R.id.dirprop_latlong_longitude, prop.getLongitude());		
	}

	/**
	 * Fills the TextView with the given ID in this view's layout; both coordinates use it.
	 */
	protected void setTextViewValue(Integer id, String value) {
		TextView view = (TextView)findViewById(id);
		view.setText(value);
	}
	
	public void doTouchAction() {
		EasyTracker tracker = EasyTracker.getInstance(getContext());
		tracker.send(MapBuilder.createEvent(
			"act_dir_entry",
			"sub_dir_go_to_lat_long",
			"",
			null
		).build()
		);
		
		LatLongValue prop = (LatLongValue) getProperty().getValue();
		
		String uri = "http://maps.google.com/maps?q=" + prop.getLatitude() + "," + prop.getLongitude() + "(TITLE)&iwloc=A&hl=es";
		getContext().startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
			    Uri.parse(uri)));  
	}
	
}
