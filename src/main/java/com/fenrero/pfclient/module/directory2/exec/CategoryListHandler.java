/*
 * Resolves the categories a button points at off the UI thread. Then, on the UI thread, it either
 * goes straight to the entry list when exactly one category matches, or shows a category picker
 * titled with the button's label. The shared HandlerObject is passed on to the next step after its
 * category id is set.
 */
package com.fenrero.pfclient.module.directory2.exec;

import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.directory.data.Category;
import com.fenrero.pfclient.module.directory2.data.Directory2Util;
import com.fenrero.pfclient.module.directory2.fragment.CategoryListFragment;
import com.fenrero.pfclient.module.politician2.data.CMSButton;

import java.util.ArrayList;

public class CategoryListHandler extends D2DHandler {
	private ArrayList<Category> categories;
	
	@Override
	public void forPreExecute() { }

	@Override
	public void forBackground() {
		PLog.t("CategoryListHandler::forBackground");
		if (this.getActivity() != null && this.getData() != null) {
			Directory2Delegator.HandlerObject data = this.getData();
			if (data != null) {
				CMSButton button = data.getButton();
				if (button != null) {
					// Done in the background step because Directory2Util reads the local DB.
					this.categories = Directory2Util.getButtonToCategories(this.getActivity(), button);
				}
			}
		}
	}
	
	@Override
	public void forPostExecute() {
		if (this.getActivity() != null && this.categories != null) {
			// A picker with one choice is skipped. For example, categories [id 7] sets
			// data.category_id = 7 and runs ENTRY_LIST.
			if (this.categories.size() == 1) {
				Category category = this.categories.get(0);
				if (category != null) {
					int category_id = category.getID();
					Directory2Delegator.HandlerObject data = this.getData();
					if (data != null) {
						// The same HandlerObject is changed and passed on, so the button stays
						// attached for later steps.
						data.category_id = category_id;
						Directory2Delegator d2d = new Directory2Delegator();
						d2d.handle(this.getActivity(), Directory2Delegator.ENTRY_LIST, data);
					}
				}
			}
			else {
				CategoryListFragment fragment = new CategoryListFragment();
				fragment.setCategoryData(this.categories);
				fragment.setHandlerObject(this.getData());
				
				if (this.getData() != null) {
					if (this.getData().getButton() != null) {
						CMSButton button = this.getData().getButton();
						String curTitle = button.getLabel();
						fragment.setActionBarTitle(curTitle);
					}
				}
				
				this.getActivity().showFragmentWithBackstack(fragment);
			}
		}		
	}
}
