/*
 * Loads the subcategory groups of a category off the UI thread, sorts them A–Z by label in the
 * server locale, then shows them in a refine fragment. It is not among the five names registered
 * in Directory2Delegator's constructor.
 */
package com.fenrero.pfclient.module.directory2.exec;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.directory.data.CategoryGroup;
import com.fenrero.pfclient.module.directory.data.DB;
import com.fenrero.pfclient.module.directory2.fragment.RefineEntryListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RefineEntryListHandler extends D2DHandler {
	private ArrayList<CategoryGroup> categoryGroups;
	
	@Override
	public void forPreExecute() { }
	
	@Override
	public void forBackground() {
		if (this.getActivity() != null && this.getData() != null) {
			int category_id = this.getData().category_id;
			// A category id of 0 or less leaves categoryGroups null, and the fragment receives
			// that null.
			if (category_id > 0) {
				DB db = new DB(this.getActivity());
				this.categoryGroups = db.getSubcategoriesForCategory(category_id);
				
				String lang_code = this.getActivity().getApplicationContext().getResources().getString(R.string.config_server_locale_code);
				// Sorting in the background step means the UI thread gets a list that is already
				// ordered.
				Collections.sort(this.categoryGroups, new AZSortCategoryGroup(lang_code));
			}
		}
	}
	
	@Override
	public void forPostExecute() {
		if (this.getActivity() != null) {
			if (this.getActivity() instanceof DrawerBaseActivity) {
				DrawerBaseActivity parent = (DrawerBaseActivity)this.getActivity();
				
				RefineEntryListFragment fragment = new RefineEntryListFragment();
				fragment.setCategoryGroups(categoryGroups);
				parent.showFragmentWithBackstack(fragment);
			}
		}
	}	
	
	/**
	 * Orders groups by their label in one locale. Labels are compared without regard to case.
	 */
	private static class AZSortCategoryGroup implements Comparator<CategoryGroup> {
		private String locale_code;
		
		public AZSortCategoryGroup(String c) {
			this.locale_code = c;
		}
		
		@Override
		public int compare(CategoryGroup lhs, CategoryGroup rhs) {
			// Ignoring case puts "apple" before "Banana". Equal labels return 0 and keep their
			// loaded order, because Collections.sort is stable.
			return lhs.getLabel(this.locale_code).compareToIgnoreCase(rhs.getLabel(this.locale_code));
		}
		
	}
}
