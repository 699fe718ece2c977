/*
 * Loads a category and its entities off the UI thread and picks an initial sort from the
 * category's properties. On the UI thread, a sole entity jumps straight to its property list.
 * Otherwise a map or a list fragment is shown, chosen by display_as_map. The list fragment also
 * gets the sort options, the current sort code and a title taken from the category label in the
 * server locale.
 */
package com.fenrero.pfclient.module.directory2.exec;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.directory.data.Category;
import com.fenrero.pfclient.module.directory.data.DB;
import com.fenrero.pfclient.module.directory.data.Entity;
import com.fenrero.pfclient.module.directory.data.Sort;
import com.fenrero.pfclient.module.directory.data.SortOption;
import com.fenrero.pfclient.module.directory2.fragment.EntryListFragment;
import com.fenrero.pfclient.module.directory2.fragment.EntryMapFragment;

import java.util.ArrayList;

public class EntryListHandler extends D2DHandler {
	private Category category;
	private ArrayList<Entity> entries;
	private SortOption[] options;
	/**
	 * Stays 0 when no primary-sort flag is set, and the entries then keep the order the DB
	 * returned.
	 */
	private int curSort = 0;
	
	@Override
	public void forPreExecute() { }

	@Override
	public void forBackground() {
		PLog.t("EntryListHandler::forBackground");
		if (this.getActivity() != null && this.getData() != null) {
			int category_id = this.getData().category_id;
			// An id of 0 or less skips loading. Entries stays null, so the post step shows
			// nothing.
			if (category_id > 0) {
				DB db = new DB(this.getActivity());
				this.category = db.getCategory(category_id);
				// getEntities takes category ids as a string; here it is a single id.
				this.entries = db.getEntities(String.valueOf(category_id), null, null);
				this.options = this.category.getSortOptions(this.getActivity(), this.entries);
				
				Category.Properties p = category.getProperties();
				// The order of the checks sets priority: date beats distance, and distance beats
				// name. The code passed to Sort (2, 3 or 1) is kept in curSort so the list can
				// mark the active option.
				if (p.primary_sort_date) {
					Sort.sortEntities(this.entries, 2);
					this.curSort = 2;
				}
				else if (p.primary_sort_distance) {
					Sort.sortEntities(this.entries, 3);
					this.curSort = 3;
				}
				else if (p.primary_sort_name) {
					Sort.sortEntities(this.entries, 1);
					this.curSort = 1;
				}
			}
		}
	}
	
	@Override
	public void forPostExecute() {
		if (this.getActivity() != null) {
			if (this.entries != null) {
				// For example, a single entity with id 42 sets data.entry_id = 42 and runs
				// PROPERTY_LIST with the same data, so category_id carries over.
				if (this.entries.size() == 1) {
					Entity entry = this.entries.get(0);
					if (entry != null) {
						int entity_id = entry.getID();
						Directory2Delegator.HandlerObject data = this.getData();
						if (data != null) {
							data.entry_id = entity_id;
							Directory2Delegator d2d = new Directory2Delegator();
							d2d.handle(this.getActivity(), Directory2Delegator.PROPERTY_LIST, data);
						}
					}
				}
				else {
					// An empty result also reaches this branch. The map fragment gets neither sort
					// options nor a title.
					if (category.getProperties() != null && category.getProperties().display_as_map) {
						EntryMapFragment fragment = new EntryMapFragment();
						fragment.setHandlerObject(getData());
						fragment.setEntries(this.entries);
						fragment.setCategory(this.category);
						getActivity().showFragmentWithBackstack(fragment);
					}
					else {
						EntryListFragment fragment = new EntryListFragment();
						fragment.setHandlerObject(getData());
						fragment.setEntries(this.entries);
						fragment.setCategory(this.category);
						fragment.setSortOptions(this.options);
						fragment.setCurrentSort(this.curSort);
					
						String locale_code = this.getActivity().getResources().getString(R.string.config_server_locale_code);
						String title = category.getLabel(locale_code);
						
						fragment.setActionBarTitle(title);
						
						getActivity().showFragmentWithBackstack(fragment);
					}
				}
			}
		}
	}
}
