/*
 * Loads an entity, its properties and, when an id is given, its category, off the UI thread. On
 * the UI thread, a lone url-type property opens its link directly. Every other case shows the
 * property list fragment titled with the entity's name.
 */
package com.fenrero.pfclient.module.directory2.exec;

import com.fenrero.pfclient.module.directory.data.Category;
import com.fenrero.pfclient.module.directory.data.DB;
import com.fenrero.pfclient.module.directory.data.Entity;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.directory2.fragment.PropertyListFragment;
import com.fenrero.pfclient.util.URLHandler;

import java.util.ArrayList;

public class PropertyListHandler extends D2DHandler {
	private Category category;
	private Entity entry;
	private ArrayList<Property> properties;
	
	
	@Override
	public void forPreExecute() {
		if (this.getActivity() != null) {
		}
	}

	@Override
	public void forBackground() {
		if (this.getActivity() != null) {
			DB db = new DB(this.getActivity());
			// The category is optional. It is loaded only for an id above 0; otherwise the
			// fragment receives null.
			if (this.getData() != null && this.getData().category_id.intValue () > 0) {
				this.category = db.getCategory(this.getData().getCategoryId());
			}
			int entry_id = this.getData().entry_id;
			// Unlike the category check, an entry id of 0 is loaded; only the -1 default is
			// skipped.
			if (entry_id > -1) {
				this.entry = db.getEntityById(entry_id);
				this.properties = db.getProperties(entry_id);
			}
		}
	}
	
	@Override
	public void forPostExecute() {
		if (this.getActivity() != null) {
			boolean handled = false;
			
			// Only a single-property entry can be short-cut. For example, one "url" property with
			// a link goes to URLHandler.handleOrNew and no list is shown.
			if (this.properties.size() == 1) {
				String curType = this.properties.get(0) == null ? null : this.properties.get(0).getPropType();
				if (curType != null && !curType.isEmpty()) {
					// Detect types that, if lone, we want to just jump to the next view instead of showing
					// a useless 1-element view
					if (curType.equals("url")) {
						// handled is set before the link is checked, so a lone url property with
						// an empty link shows neither the link nor the list.
						handled = true;
						Property curProp = this.properties.get(0);
						String curUrl = curProp.getLink();
						if (curUrl != null && !curUrl.isEmpty()) {
							URLHandler.handleOrNew(curUrl, this.getActivity());
						}
					}
					else if (curType.equals("url_button")) {
						handled = true;
						Property curProp = this.properties.get(0);
						String curUrl = curProp.getLink();
						if (curUrl != null && !curUrl.isEmpty()) {
							URLHandler.handleOrNew(curUrl, this.getActivity());
						}						
					}
				}
			}
			
			// Lone properties of any other type also reach this branch.
			if (!handled) {
				PropertyListFragment fragment = new PropertyListFragment();
				fragment.setProperties(this.properties);
				fragment.setCategory(this.category);
				fragment.setHandlerObject(getData());
				
				String title = this.entry.getName(this.getActivity());
				
				fragment.setActionBarTitle(title);
				
				getActivity().showFragmentWithBackstack(fragment);
			}
		}
	}
}
