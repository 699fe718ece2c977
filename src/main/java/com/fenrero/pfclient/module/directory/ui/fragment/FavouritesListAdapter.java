/*
 * Adapter for the edit-mode favourites list, where each row shows an entity's name beside a remove
 * button. Tapping remove takes the entity out of the backing list shared with ArrayAdapter and
 * unfavourites its ID in SettingsManager. It then refreshes the list in place.
 */
package com.fenrero.pfclient.module.directory.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.Entity;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;

import java.util.ArrayList;

public class FavouritesListAdapter extends ArrayAdapter<Entity> {
	/**
	 * Same list object that is passed to super, so removing from it also changes what getItem and
	 * getCount return.
	 */
	private ArrayList<Entity> entities;

	public FavouritesListAdapter(Context context, ArrayList<Entity> items) {
	    super(context, 0, items);
	    entities = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    if (convertView == null) {
	        LayoutInflater vi = LayoutInflater.from(getContext());
	        convertView = vi.inflate(R.layout.favourites_item_edit_mode, null);
	    }
	    
	    Button removeButton = (Button) convertView.findViewById(R.id.favourites_item_remove);
	    removeButton.setText(R.string.stock_remove);
	    removeButton.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	        	// The tag is rewritten on every getView call, so it always holds the position of
	        	// the row the recycled button currently belongs to.
	        	Integer position = (Integer) ((Button)v).getTag();
				Entity curEntity = entities.remove(position.intValue());
	        	
				SettingsManager.unfavourite(getContext(), String.valueOf(curEntity.getID()));
	        	
	        	// Redraws the list so later rows shift up and receive new position tags.
	        	notifyDataSetChanged();
	        }           
	    });
	    removeButton.setTag(position);

	    Entity ent = getItem(position);
	    if (ent != null) {

	    	TextView textViewItem = (TextView) convertView.findViewById(R.id.favourites_item_textview);
	    	textViewItem.setText(ent.getName(getContext()));
	    }
	    
	    return convertView;
	}	

}
