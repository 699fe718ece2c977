/*
 * Starts the Directory2 flow from a button. The background step wraps the pressed button in a
 * fresh HandlerObject and asks a new Directory2Delegator to run the CATEGORY_LIST flow for the
 * current activity. The two nested classes are the JSON-backed shape of a "directory2" button
 * target, which Directory2Util reads to find the category ids to show.
 */
package com.fenrero.pfclient.module.directory2;

import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.module.directory2.exec.Directory2Delegator;
import com.fenrero.pfclient.module.politician2.data.CBDelegator;

import org.json.JSONObject;

public class Directory2ButtonHandler extends CBDelegator.ButtonHandler {
	@Override
	public void doPreExecute() { }
	
	@Override
	public void doBackground() {
		// Without an activity there is nothing to hand the flow to, so the press is dropped.
		if (super.getActivity() != null) {
			Directory2Delegator.HandlerObject hObj = new Directory2Delegator.HandlerObject();
			hObj.setButton(super.getButton());
			Directory2Delegator d2d = new Directory2Delegator();
			d2d.handle(super.getActivity(), Directory2Delegator.CATEGORY_LIST, hObj);			
		}
	}

	@Override
	public void doPostExecute() { }
	
	/**
	 * Parsed from a "directory2" button target; Directory2Util matches each entry of categories by
	 * id against the top categories.
	 */
	public static class Directory2TargetObject extends JSONBackedObject {
		public Number entry_list_component = -1;
		public TargetCategoryObject[] categories = null;
		
		public Directory2TargetObject(JSONObject jObj) {
			super.loadValues(jObj);
		}
	}
	
	public static class TargetCategoryObject extends JSONBackedObject {
		public String name = null;
		public Number id = -1;
		
		public TargetCategoryObject(JSONObject jObj) {
			super.loadValues(jObj);
		}
	}	
}
