/*
 * List adapter that renders single-choice rows and ticks the one whose position matches an int
 * saved in the default SharedPreferences under the key given as prop_hash.
 */
package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

public class CheckedListAdapter extends ArrayAdapter<String> {

	private String prop_hash;
	
	public CheckedListAdapter(Context context, List<String> objects, String prop_hash) {
		super(context, android.R.layout.simple_list_item_single_choice, objects);
		this.prop_hash = prop_hash;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
		// Read on every getView, so a newly saved choice shows once rows redraw; with nothing
		// stored the default 0 ticks the first row, and a stored 2 ticks the third.
		int checked = sp.getInt(prop_hash, 0);
		
		view.setChecked(position == checked);
		
		return view;
	}
}
