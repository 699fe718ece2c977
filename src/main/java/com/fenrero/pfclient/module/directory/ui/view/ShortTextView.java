package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.Property;

/**
 * Represents the view for a property that holds plain text ("text" and "short_text").
 */
public class ShortTextView extends ContentPropertyView {

	public ShortTextView(Context context, Property property) {
		super(context, property);

		// Load the proper content
		setContent(R.layout.dirprop_short_text);

		String value = (String) getProperty().getValue();
		TextView view = (TextView) findViewById(R.id.dirprop_short_text_text);
		view.setText(value);
	}
}
