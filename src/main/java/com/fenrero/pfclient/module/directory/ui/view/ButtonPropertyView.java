package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.Property;

/* A button-based property to allow for displaying of individual properties of a Directory entry. */
/* Designed for subclassing for (Virtually) any possible clickable property type */
public class ButtonPropertyView extends BaseDirectoryView {
	private TextView label;
	private ImageView icon;
	
	public ButtonPropertyView(Context c, Property p) {
		super(c, p);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attached to this view so the findViewById calls below find the label and icon.
		inflater.inflate(R.layout.dirprop_baseview_button, this, true);
		
		String label_text = getProperty().getLabel();
		this.label = (TextView)findViewById(R.id.dirprop_baseview_button_text);
		this.label.setText(label_text);
		
		//DEFAULT ICON IS "HIDDEN"
		this.icon = (ImageView)findViewById(R.id.dirprop_baseview_button_icon);
	}
	
	/**
	 * The icon stays hidden until a subclass calls this, as ActionPlanView does in its
	 * constructor.
	 */
	public void setIcon(int res_id) {
		this.icon.setBackground(getContext().getResources().getDrawable(res_id));
		this.icon.setVisibility(View.VISIBLE);
	}
}
