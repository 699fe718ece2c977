/*
 * Wraps ArrayAdapter so every list row gets one background colour and, when the row is a TextView,
 * one text colour. Each adapter starts from the static defaults, and the setters change its
 * colours, which getView applies to each row it returns.
 */
package com.fenrero.pfclient.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * ThemedListAdapter is an ArrayAdapter which lets you easily set the background and text colour across an entire listview
 * 
 *
 * @param <K>
 */
public class ThemedListAdapter<K> extends ArrayAdapter<K> {

	
	/**
	 * These are not final, so changing them affects only adapters created afterwards, because the
	 * instance fields copy them at construction.
	 */
	public static int DEFAULT_BACKGROUND_COLOUR = Color.WHITE;
	public static int DEFAULT_TEXT_COLOUR = Color.BLACK;
	
	
	public int background_colour = DEFAULT_BACKGROUND_COLOUR;
	public int text_colour = DEFAULT_TEXT_COLOUR;
	

	public ThemedListAdapter(Context context, int resource_id, List<K> collection) {
		super(context, resource_id, collection);
	}
	
	
	public ThemedListAdapter(Context context, int resource_id, K[] object_array){
		super(context, resource_id, object_array);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View toReturn = super.getView(position, convertView, parent);
		// This is set on every row, recycled or new, so a reused view never keeps an earlier
		// colour.
		toReturn.setBackgroundColor(background_colour);
		// Only a row view that is itself a TextView is recoloured. A layout containing a TextView
		// gets only the background.
		if(toReturn instanceof TextView){
			TextView curTextView = (TextView)toReturn;
			curTextView.setTextColor(text_colour);
		}
		return toReturn;
	}
	
	
	
	/**
	 * Nothing is redrawn here, so the new colour shows only on rows built after this call.
	 */
	public void setBackgroundColour(int colour){
		background_colour = colour;
	}
	
	
	public void setTextColour(int colour){
		text_colour = colour;
	}
	
}
