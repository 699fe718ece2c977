/*
 * Builds a vertical list of selectable rows for one category group: a header showing the group's
 * localized label, an "all" row keyed "-1", then one row per sub-category sorted A–Z by label. The
 * constructor looks up the group's Filter in the caller's map by group ID, creating one that holds
 * only "-1" if none exists, and selects each row whose ID the filter holds. wasPressed keeps the
 * "all" row exclusive with the other rows. addFilter and removeFilter change the same Filter
 * object that sits in the caller's map, so the caller sees each change.
 */
package com.fenrero.pfclient.module.politician2.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.directory.data.Category;
import com.fenrero.pfclient.module.directory.data.CategoryGroup;
import com.fenrero.pfclient.module.directory.data.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RefineGroupView extends LinearLayout{
	private LinearLayout content;
	private TextView header;
	/**
	 * Rows keyed by category ID as a string, with "-1" for the "all" row; a repeated ID replaces
	 * the map entry, but both rows stay in the layout.
	 */
	private HashMap<String,RefineGroupItemView> itemViews;
	private CategoryGroup cat_group;
	private String header_text;
	private Filter curFilter;
	public RefineGroupView(Context context,CategoryGroup cat_group,HashMap<String,Filter> filters){
		super(context);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_directory_entrylist_refine_group, this ,true);

		content = (LinearLayout) findViewById(R.id.view_directory_entrylist_refine_group_content);

		header = (TextView) findViewById(R.id.view_directory_entrylist_refine_group_header);

		itemViews = new HashMap<String,RefineGroupItemView>();

		this.cat_group = cat_group;

		// The same locale code is used for the header label, the "all" row's name and the sort
		// order.
		final String lang_code =  context.getApplicationContext().getResources().getString(R.string.config_server_locale_code);
		header_text = this.cat_group.getLabel(lang_code);

		if(header_text != null && !header_text.isEmpty()){
			header.setText(header_text);
		}
		
		//Add an all option
		JSONObject jsonName = new JSONObject();
		// If put fails, the exception is logged and the "all" row is still built, with an empty
		// JSON name.
		try {
			String locale_all = context.getApplicationContext().getResources().getString(R.string.directory_filter_option_all);
			
			jsonName.put(lang_code, locale_all);
		} catch (JSONException j) {
			PLog.log("RefineGroupView","JSONException : "+j);
		}

		// ID -1 must match the "-1" keys used for the default filter and in wasPressed.
		RefineGroupItemView all_view = new RefineGroupItemView(getContext(), new Category(-1,jsonName),this);
		itemViews.put("-1", all_view);
		content.addView(all_view);

		//Retrieve sub categories
		ArrayList<Category> subcats = this.cat_group.getCategories();
		// Collections.sort reorders the list that getCategories returned before the rows are
		// added, so rows appear in label order.
		Collections.sort(subcats,new AZSortCategory(lang_code));
		for(Category c : subcats){
			String strID = String.valueOf(c.getID());
			RefineGroupItemView curView = new RefineGroupItemView(getContext(),c,this);
			itemViews.put(strID, curView);
			content.addView(curView);
		}

		//add current selection
		String filterKey = String.valueOf(this.cat_group.getID());
		// The filter is stored back under the group ID, so later addFilter and removeFilter calls
		// reach the caller's map.
		curFilter = filters.get(filterKey);
		if(curFilter == null){
			curFilter = new Filter();
			curFilter.addID("-1");
			filters.put(filterKey, curFilter);
		}

		// Every ID in the filter must match a row built above; otherwise get returns null and
		// setSelected throws NullPointerException.
		for(String s : curFilter.cat_ids){
			itemViews.get(s).setSelected(true);
		}

	}

	public String getHeaderText(){
		return header_text;
	}

	public void clearSelected(){
		for(RefineGroupItemView view : itemViews.values())view.setSelected(false);
	}

	public void removeFilter(Category c){
		curFilter.removeID(String.valueOf(c.getID()));
	}

	public void addFilter(Category c){
		curFilter.addID(String.valueOf(c.getID()));
	}

	/**
	 * Three cases. If "all" is selected, pressing another row moves the selection to that row, and
	 * pressing "all" again does nothing. If "all" is not selected, pressing "all" clears every row
	 * and selects it. Pressing another row toggles it and reselects "all" when curFilter is empty.
	 * That emptiness check sees only IDs already changed through addFilter or removeFilter.
	 */
	public void wasPressed(RefineGroupItemView child){
		String strID = child.strID;

		RefineGroupItemView allView = itemViews.get("-1");
		if(allView.isSelected()){
			if(child != allView){
				allView.setSelected(false);
				child.setSelected(true);
			}
		}else{
			if(child == allView){
				clearSelected();
				child.setSelected(true);
			}else{
				child.setSelected(!child.isSelected());
				if(curFilter.getSize() == 0){
					allView.setSelected(true);
				}
			}
		}
	}

	/**
	 * Orders categories by their label for one locale, ignoring case. A null label for that code
	 * makes compareToIgnoreCase throw NullPointerException.
	 */
	private static class AZSortCategory implements Comparator<Category>{
		private String locale_code;
		public AZSortCategory(String c){
			locale_code = c;
		}
		@Override
		public int compare(Category lhs, Category rhs) {
			return lhs.getLabel(locale_code).compareToIgnoreCase(rhs.getLabel(locale_code));
		}

	}
}
