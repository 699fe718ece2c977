/*
 * Shows one directory button's categories as a list and opens the entry list for whichever
 * category is tapped. The caller sets the categories (through the constructor or setCategoryData)
 * and the handler object before the view is built. onCreateView inflates the layout, binds a
 * LocaleListAdapter with the click listener and themes the list. The theme comes from the client
 * config's list component, looked up by the button's android component id. A tap logs an analytics
 * event and passes a fresh HandlerObject carrying the category id to Directory2Delegator. The
 * menu's search item opens SearchPromptFragment, unless the config sets u_no_search.
 */
package com.fenrero.pfclient.module.directory2.fragment;

import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.data.ListComponentObject;
import com.fenrero.pfclient.module.directory.data.Category;
import com.fenrero.pfclient.module.directory2.exec.Directory2Delegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.LocaleListAdapter;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.module.test.data.imp.properties.ColorQuad;

import java.util.ArrayList;

public class CategoryListFragment extends BaseFragment {
	private ListView listView;
	private LinearLayout layout;
	/**
	 * When this is null, createListAdapter sets no adapter and the list stays empty.
	 */
	private ArrayList<Category> categories;
	
	/**
	 * Shared unchanged with the search prompt; its button also chooses the theme in applyTheme.
	 */
	private Directory2Delegator.HandlerObject handlerObject;
	
	public class CategoryListClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from the LocaleListAdapter built over categories, so the cast matches
			// what createListAdapter put in.
			Category category = (Category)parent.getItemAtPosition(position);
			
			// track
			String lang_code = CategoryListFragment.this.getActivity().getApplicationContext().getResources().getString(R.string.config_server_locale_code);
			EasyTracker.getInstance(CategoryListFragment.this.getActivity()).send(
					MapBuilder.createEvent("act_directory", "sub_dir_cat_chosen", category.getLabel(lang_code), null).build());
			
			// A copy, so the field keeps category_id -1 and a search from this list still covers
			// all the button's categories.
			Directory2Delegator.HandlerObject entryHandlerObject = new Directory2Delegator.HandlerObject();
			entryHandlerObject.button = handlerObject.button;
			entryHandlerObject.category_id = category.getID();
			
			Directory2Delegator delegator = new Directory2Delegator();
			// The delegator is only called when hosted by a DrawerBaseActivity; in any other host
			// a tap only sends the tracking event.
			if(CategoryListFragment.this.getActivity() instanceof DrawerBaseActivity) {
				DrawerBaseActivity dba = (DrawerBaseActivity)CategoryListFragment.this.getActivity();
				delegator.handle(dba, Directory2Delegator.ENTRY_LIST, entryHandlerObject);
			}
		}
	}
	public void setCategoryData(ArrayList<Category> categories) {
		this.categories = categories;
	}
	
	public void setHandlerObject(Directory2Delegator.HandlerObject handlerObject) {
		this.handlerObject = handlerObject;
	}
	
	public CategoryListFragment(ArrayList<Category> categories) {
		this.categories = categories;
	}
	
	public CategoryListFragment() {
		this.categories = null;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu, so the search item
        // would not appear.
        setHasOptionsMenu(true); // yes, we actually do have an options menu for this
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
		layout = null;
		// If the layout's root is not a LinearLayout, layout stays null and the fragment returns
		// no view at all.
		View inflatedView = inflater.inflate(R.layout.fragment_directory2_categorylist, null);
        if(inflatedView != null && inflatedView instanceof LinearLayout) {
        	layout = (LinearLayout)inflatedView;
        }
        if(layout != null) {
        	// listView must be found before createListAdapter and applyTheme, because both do
        	// nothing while it is null.
        	listView = (ListView)inflatedView.findViewById(R.id.fragment_directory2_category_listview);
        	createListAdapter();
        	applyTheme();
        }
        return layout;
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_directory2_categorylist, menu);
        
        ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getActivity());
        // The client config can turn search off app-wide; the item is then hidden rather than
        // removed.
        if(cio.u_no_search == true) {
        	MenuItem search = menu.findItem(R.id.menu_directory2_categorylist_search);
        	if(search != null)
        		search.setVisible(false);
        }
	}
	
	public void createListAdapter() {
		// Both must be present: the view must already exist, and categories must have been given
		// before onCreateView.
		if(listView != null && categories != null) {
			LocaleListAdapter adapter = new LocaleListAdapter(getActivity(), R.layout.drawer_list_item, categories);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new CategoryListClickListener());
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		if (item.getItemId() == R.id.menu_directory2_categorylist_search) {
			FragmentManager manager = getActivity().getFragmentManager();		
			// The prompt gets the same handler object this list was opened with, so its
			// category_id is whatever the caller set, not a tapped category.
			SearchPromptFragment fragment = new SearchPromptFragment();
			fragment.setHandlerObject(handlerObject);
			fragment.show(manager, "directory2_search_prompt");
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item); // safe fallback on default behaviour
		}
		return handled;
	}
	
	public void applyTheme() {
		// The handler object must be set before onCreateView, since its button is read here before
		// any check.
		CMSButton curButton = handlerObject.button;
		if(layout != null && listView != null && curButton != null) {
			String comp_id = curButton.android_component_id;
			if(comp_id != null && !comp_id.isEmpty()) {
				ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getActivity());
				ListComponentObject listComponent = cio.getListComponentObject(comp_id);
				if(listComponent != null) {
					// With separators on, the config colour string is parsed by ColorQuad and
					// drawn 2 px high; with them off, the divider is removed entirely.
					if(listComponent.lt_cell_separator == true) {
						String clrString = listComponent.lt_cell_separator_color;
						int drwClr = ColorQuad.parseToColor(clrString);
						Drawable divider = new ColorDrawable(drwClr);
						listView.setDivider(divider);
						listView.setDividerHeight(2);
					} else {
						listView.setDivider(null);
					}
				}
				
				// The background is only changed for a non-empty colour string; otherwise the
				// layout keeps its XML background.
				if(listComponent != null && listComponent.lt_table_background_color != null &&
						!listComponent.lt_table_background_color.isEmpty()) {
					String clrString = listComponent.lt_table_background_color;
					int drwClr = ColorQuad.parseToColor(clrString);
					layout.setBackgroundColor(drwClr);
				}
			}
		}
	}
}
