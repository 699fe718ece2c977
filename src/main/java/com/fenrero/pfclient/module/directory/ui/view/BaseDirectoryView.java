package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.fenrero.pfclient.module.directory.data.Property;

/* A frame layout to allow for displaying of individual properties of a Directory entry. */
/* Designed for subclassing for (Virtually) any possible property type */
public class BaseDirectoryView extends LinearLayout {
	/**
	 * Every directory view renders this Property; subclasses read it through getProperty() once
	 * super() has run.
	 */
	private Property property;

	public BaseDirectoryView(Context c, Property property) { 
		super(c);
		this.property = property;
	}
	
	public Property getProperty() {
		return property;
	}


}
