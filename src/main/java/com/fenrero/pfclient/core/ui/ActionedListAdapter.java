package com.fenrero.pfclient.core.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * ActionedListAdapter is built to take an array of objects implementing the ActionedEntry interface
 * 
 * It notifies you of an item's click in the list by calling the doAction method of that entry
 * 
 * This makes it very easy to implement a list or navigation drawer, as you simply create objects implementing ActionedEntry and then pass the array to this adapter to do the job of making the view and running the logic
 * 
 *
 */
public class ActionedListAdapter extends BaseAdapter {
	
	
	private ActionedEntry[] objects;
	private LayoutInflater inflater;
	
	/**
	 * A null array is treated as empty by getCount and getItem.
	 */
	public ActionedListAdapter(ActionedEntry[] objects, LayoutInflater inflater){
		this.objects = objects;
		this.inflater = inflater;
	}

	
	@Override
	public int getCount() {
		int toReturn = 0;
		if(objects != null){
			toReturn = objects.length;
		}
		return toReturn;
	}

	@Override
	public Object getItem(int position) {
		Object toReturn = null;
		// Out-of-range positions give null rather than throwing.
		if((objects != null) && (position >= 0) && (position < objects.length)){
			toReturn = objects[position];
		}
		return toReturn;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActionedEntry curEntry = (ActionedEntry)getItem(position);
		View toReturn = null;
		if(curEntry != null){
			toReturn = curEntry.makeView(inflater);
		}
		return toReturn;
	}
	
	
	/**
	 * makeView builds the row for an entry; doAction holds what that entry does when chosen.
	 */
	public interface ActionedEntry{
		public View makeView(LayoutInflater inflater);
		public void doAction();
	}
	
	
	

}
