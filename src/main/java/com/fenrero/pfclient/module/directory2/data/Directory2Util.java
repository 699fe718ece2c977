/*
 * Turns a CMS button's target string into the top-level categories it points at. A "directory"
 * target is a '#'-separated list of labels, matched against each top category's label in the
 * configured server locale. A "directory2" target is JSON whose categories carry ids, matched by
 * id. Results keep the target's order, and the list is empty when the target is null, the type is
 * unknown or the JSON does not parse.
 */
package com.fenrero.pfclient.module.directory2.data;

import android.app.Activity;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.Category;
import com.fenrero.pfclient.module.directory.data.DB;
import com.fenrero.pfclient.module.directory2.Directory2ButtonHandler;
import com.fenrero.pfclient.module.politician2.data.CMSButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Directory2Util {
	public static ArrayList<Category> getButtonToCategories(Activity activity, CMSButton button) {
		ArrayList<Category> toReturn = new ArrayList<Category>();
		
		String btnTarget = button.getTarget();
		if (btnTarget != null) {
			if (button.getTargetType().equals("directory")) {
				String lang_code = activity.getApplicationContext().getResources().getString(R.string.config_server_locale_code);
				ArrayList<String> cur_cats = new ArrayList<String>();
				if (btnTarget != null) {
					// Splitting "A##B" gives "A", "", "B"; the empty piece is dropped, so only A
					// and B are looked up.
					String[] dirty_all_categories = btnTarget.split("#");
					for (String s : dirty_all_categories) {
						if (s != null && !s.isEmpty()) {
							cur_cats.add(s);
						}
					}
				}
				
				DB db = new DB(activity);
				ArrayList<Category> all_cat_obj = db.getTopCategories();
				
				// The outer loop runs over the target's names, so results follow the button's
				// order, and a name given twice adds its category twice.
				for (String s : cur_cats) {
					for (Category c : all_cat_obj) {
						String cur_name = c.getLabel(lang_code);
						if (s.equals(cur_name)) {
							toReturn.add(c);
						}
					}
				}
			}
			else if (button.getTargetType().equals("directory2")) {
				try {
					JSONObject jObj = new JSONObject(btnTarget);
					Directory2ButtonHandler.Directory2TargetObject tObj = new Directory2ButtonHandler.Directory2TargetObject(jObj);
					if (tObj.categories != null && tObj.categories.length > 0) {
						DB db = new DB(activity);
						ArrayList<Category> all_top_cats = db.getTopCategories();
						
						// Same nesting as the label case: ids come out in target order, and a
						// category is added once per matching target entry.
						for (Directory2ButtonHandler.TargetCategoryObject catObj : tObj.categories) {
							for (Category c : all_top_cats) {
								int cur_id = c.getID();
								if (cur_id == catObj.id.intValue()) {
									toReturn.add(c);
								}
							}
						}
					}
				}
				catch (JSONException e) { }
			}
		}
	
		return toReturn;
	}
}
