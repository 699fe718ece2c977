/*
 * Keeps an ordered list of category ID strings with no duplicates and joins them into one
 * comma-separated string. addID skips an ID already present; removeID drops one occurrence.
 */
package com.fenrero.pfclient.module.directory.data;

import java.util.ArrayList;

public class Filter {
	
	public ArrayList<String> cat_ids;
	
	public Filter() {
		cat_ids = new ArrayList<String>();
	}
	
	public void addID(String id) {
		
		if(!has(id)) {
			cat_ids.add(id);
		}
		
		
	}
	
	public void removeID(String id) {
		
		cat_ids.remove(id);
		
	}
	
	public void clear() {
		
		cat_ids.clear();
	}
	
	public int getSize() {
		
		return cat_ids.size();
	}
	
	public boolean has(String id) {
		
		boolean toReturn = cat_ids.contains(id);
		
		return toReturn;
	}
	
	public String catIDString() {
		
		String toReturn = "";
		
		int curSize = cat_ids.size();
		
		for(int i = 0; i < curSize; i++) {
			
			// Commas go only between IDs: IDs 3 and 7 give "3,7", and an empty filter gives an
			// empty string.
			toReturn = toReturn + cat_ids.get(i);
			
			if(i != curSize - 1) {
				toReturn = toReturn + ",";
			}
			
		}
		
		return toReturn;
		
	}
	

}
