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

/**
 * Represents the view for a property that corresponds to a phone number.
 */
public class PhoneView extends ContentPropertyView {

	public PhoneView(Context context, Property property) {
		super(context, property);

		// Load the proper content
		setContent(R.layout.dirprop_phone);
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doTouchAction();
			}
		});

		String value = (String) getProperty().getValue();
		TextView view = (TextView) findViewById(R.id.dirprop_phone_text);
		view.setText(value);
	}

	public void doTouchAction(){
		String value = (String) getProperty().getValue();
		if (value == null || value.isEmpty()) {
			// No phonenumber, nothing to do
			return;
		}
	
		// Trimming first means a value such as " 555 1234 ext 12 " becomes "tel:555 1234,,12".
		value = value.trim();
		//convert extension to pause + extension
		if (value.contains(" ext ")) {
			//replace ext with 2 commas / 2 sec pause
			value = value.replace(" ext ",",,");
		}
		
		String uri = String.format("tel:" + value);
		EasyTracker tracker = EasyTracker.getInstance(getContext());
		// The full tel: URI is sent as the event label.
		tracker.send(MapBuilder.createEvent(
			"act_dir_entry",
			"sub_dir_entry_call_phone_number",
			uri,
			null
		).build()
		);
	
		// ACTION_CALL dials directly without a confirmation screen, and it needs the CALL_PHONE
		// permission.
		getContext().startActivity(new Intent(Intent.ACTION_CALL, 
				Uri.parse(uri)));    
	}
}
