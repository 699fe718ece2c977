/*
 * Runs a text search over entities off the UI thread. The search is scoped to the request's
 * category or, when none is set, to the categories the button points at. The results fragment is
 * always shown afterwards, even when the search text was empty and entries stayed null.
 */
package com.fenrero.pfclient.module.directory2.exec;

import com.fenrero.pfclient.module.directory.data.Category;
import com.fenrero.pfclient.module.directory.data.DB;
import com.fenrero.pfclient.module.directory.data.Entity;
import com.fenrero.pfclient.module.directory2.data.Directory2Util;
import com.fenrero.pfclient.module.directory2.fragment.SearchResultListFragment;
import com.fenrero.pfclient.module.politician2.data.CMSButton;

import java.util.ArrayList;

public class SearchResultListHandler extends D2DHandler {
	private ArrayList<Entity> entries; 
	
	@Override
	public void forPreExecute() {
		if (this.getActivity() != null) {
		}
	}

	@Override
	public void forBackground() {
		if (this.getActivity() != null) {
			Directory2Delegator.HandlerObject data = this.getData();
			if (data != null) {
				String search = data.getSearch();
				if (search != null && !search.isEmpty()) {
					String catsString = null;
					
					int category_id = data.category_id;
					// A category_id below 0 (the -1 default) means no category was chosen, so the
					// scope comes from the button instead.
					if (category_id < 0) {
						CMSButton button = data.getButton();
						if (button != null) {
							ArrayList<Category> categories = Directory2Util.getButtonToCategories(this.getActivity(), button);
							// Builds a comma-separated id list. For example, ids 3, 8 and 12 give
							// "3", then "3,8", then "3,8,12".
							for (Category c : categories) {
								if (catsString == null) {
									catsString = String.format("%d", c.getID());
								}
								else {
									catsString = String.format("%s,%d", catsString, c.getID());
								}
							}
						}
					}
					else {
						// A category_id of 0 also lands here and searches within id "0".
						catsString = String.format("%d", category_id);
					}
					
					DB db = new DB(this.getActivity());
					// catsString is still null when the button yields no categories, and it is
					// passed on as null.
					this.entries = db.getEntities(catsString, null, search);
				}
			}
		}
	}
	
	@Override
	public void forPostExecute() {
		if (this.getActivity() != null) {
			SearchResultListFragment fragment = new SearchResultListFragment();
			fragment.setHandlerObject(getData());
			fragment.setEntries(this.entries);
			getActivity().showFragmentWithBackstack(fragment);
		}
	}
}
