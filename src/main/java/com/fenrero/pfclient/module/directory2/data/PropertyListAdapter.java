/*
 * Feeds a list of Property objects to an Android list view, one row per property. Each row's view
 * is built by PropertyViewFactory from the property at that position. A null list gives zero rows,
 * and a position outside the list yields a null item.
 */
package com.fenrero.pfclient.module.directory2.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrero.pfclient.module.directory.data.Entity;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.directory.exec.PropertyViewFactory;

import java.util.List;

public class PropertyListAdapter extends BaseAdapter {
	private Context context;
	private Entity entry;
	private List<Property> list;
	
	public PropertyListAdapter(Context context, List<Property> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		int toReturn = 0;
		
		if (this.list != null) {
			toReturn = this.list.size();
		}
		
		return toReturn;
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the row id, so an id matches the same property only while the
		// list order is unchanged.
		return position;
	}

	@Override
	public Object getItem(int position) {
		Property toReturn = null;
		
		if (this.list != null) {
			try {
				toReturn = this.list.get(position);
			}
			catch (IndexOutOfBoundsException e) { }
		}
		
		return toReturn;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled convertView is returned only when there is no property or the factory
		// returns null. Otherwise the factory's view replaces it.
		View toReturn = convertView;
		
		Object itemAtPos = this.getItem(position);
		if (itemAtPos != null && itemAtPos instanceof Property) {
			Property curProperty = (Property) itemAtPos;
			View curView = PropertyViewFactory.getViewFromData(this.context, curProperty);
			if (curView != null) {
				toReturn = curView;
			}
		}
		
		return toReturn;
	}
}
