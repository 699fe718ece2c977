/*
 * Shows a property's Twitter target and, when tapped, logs an analytics event and opens the
 * matching Twitter URL in an in-app web view fragment. The constructor fills or hides the text,
 * and doTouchAction builds the URL, passes it to a URLWebViewFragment titled with the property
 * label, and pushes that fragment onto the back stack.
 */
package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.politician2.ui.fragment.URLWebViewFragment;
import com.fenrero.pfclient.util.TwitterUtil;

/**
 * Represents the view for a property that corresponds to a Twitter handle.
 */
public class TwitterView extends ContentPropertyView {

	public TwitterView(Context context, Property property) {
		super(context, property);
		
		setContent(R.layout.dirprop_twitter);
		// An empty or null value hides the text view rather than showing a blank line.
		setTextViewValue(R.id.dirprop_twitter_text, (String) getProperty().getValue());
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doTouchAction();
			}
		});
	}

	public void doTouchAction() {
		String target = (String) getProperty().getValue();
		// The raw property value is passed as-is, and TwitterUtil turns it into the full URL.
		String full_url = TwitterUtil.getTwitterURLAsString(target);

		Bundle uArgs = new Bundle();
		// URLWebViewFragment reads the target URL from this bundle key.
		uArgs.putString("com.fenrero.pfclient.bundle.TARGET", full_url);
		URLWebViewFragment uFrag = new URLWebViewFragment();
		uFrag.setActionBarTitle(getProperty().getLabel());
		uFrag.setArguments(uArgs);
		
		EasyTracker tracker = EasyTracker.getInstance(getContext());
		tracker.send(MapBuilder.createEvent(
			"act_dir_entry",
			"sub_dir_go_to_twitter_term",
			"",
			null
		).build()
		);
		
        // The context must be a DrawerBaseActivity; any other context throws ClassCastException on
        // tap.
        DrawerBaseActivity root_activity = (DrawerBaseActivity) getContext();
        root_activity.showFragmentWithBackstack(uFrag);
	}
	
	protected void setTextViewValue(Integer id, String value) {
		TextView target = (TextView)findViewById(id);
        // Null or empty values set the view to GONE, so it takes no space in the layout.
        if (value != null && value.length() > 0) {
            target.setText(value);
        } else {
            target.setVisibility(View.GONE);
        }
    }
	
}
