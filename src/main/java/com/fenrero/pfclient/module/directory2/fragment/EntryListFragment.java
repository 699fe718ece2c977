/*
 * Lists the entities of one category, with sort, search and refine menu items. The caller sets the
 * category, entries, sort options and handler object before creation. onCreate restores a sort
 * saved for this category in DrawerBaseActivity's temp settings and decides which menu items to
 * show. onCreateView sorts the entries by sortType, then binds an EntryListAdapter and themes the
 * list. Picking a sort saves it under the category id, re-sorts and rebuilds the adapter. Refine
 * loads the category's subcategory groups off the UI thread, then pushes a RefineEntryListFragment
 * that shares the entries and filter map. Tapping an entry routes its id to the property view.
 */
package com.fenrero.pfclient.module.directory2.fragment;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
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
import com.fenrero.pfclient.module.directory.data.CategoryGroup;
import com.fenrero.pfclient.module.directory.data.DB;
import com.fenrero.pfclient.module.directory.data.Entity;
import com.fenrero.pfclient.module.directory.data.Filter;
import com.fenrero.pfclient.module.directory.data.Sort;
import com.fenrero.pfclient.module.directory.data.SortOption;
import com.fenrero.pfclient.module.directory.ui.fragment.EntryListAdapter;
import com.fenrero.pfclient.module.directory2.exec.Directory2Delegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.module.test.data.imp.properties.ColorQuad;
import com.fenrero.pfclient.util.location.GPSTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class EntryListFragment extends BaseFragment {	
	private Category category;	
	
	private ArrayList<Entity> entries;
	private ListView listView;
	private LinearLayout layout;
	
	private Directory2Delegator.HandlerObject handlerObject;
	
	/**
	 * The sort dialog indexes into this array, which is only set through setSortOptions; onCreate
	 * builds its own local array just to decide showSort.
	 */
	private SortOption[] options = null;
	private boolean showSort = false;
	private boolean showSearch = false;
	private boolean showFilter = false;
	/**
	 * Passed to Sort.sortEntities and EntryListAdapter. The value 1 enables fast scroll and the
	 * value 3 first measures distances from the current location.
	 */
	private Integer sortType = 0;

	
	/**
	 * A new map is created in every onCreate, and the same instance is handed to
	 * RefineEntryListFragment.
	 */
	private HashMap<String, Filter> filters;
	
	public void setCurrentSort(Integer curSort) {
		sortType = curSort;
	}
	public void setSortOptions(SortOption[] options) {
		this.options = options;
	}
	
	public void setHandlerObject(Directory2Delegator.HandlerObject handlerObject) {
		this.handlerObject = handlerObject;
	}
	
	public void setEntries(ArrayList<Entity> entries) {
		this.entries = entries;
	}
	
	public void setCategory(Category category) {
		this.category = category;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        filters = new HashMap<String, Filter>();
        if(category != null) {
	        SortOption[] options = category.getSortOptions(getActivity(), entries);
	        // The sort item needs at least two choices; with exactly one option, showSort becomes
	        // false. With no category, showSort keeps its previous value.
	        if(options != null && options.length > 1) {
	        	showSort = true;
	        } else {
	        	showSort = false;
	        }
        }
        // Restore a sort previously chosen for this category
        Object curVal = category != null ? DrawerBaseActivity.getTempSetting(String.format("%d", category.getID()), null) : null;
        // The key is the category id in decimal, e.g. id 42 gives "42", matching the key the sort
        // dialog writes. A stored value that is not an Integer throws ClassCastException and is
        // ignored, keeping the current sortType.
        if(curVal != null) {
        	try {
        		Integer setSortType = (Integer)curVal;
        		sortType = setSortType;
        	} catch(ClassCastException exception) {
        		// do nothing
        	}
        }
        
        ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getActivity());
        // Search needs both the app-wide config to allow it and the category's own allowSearch.
        if(cio.u_no_search == false && category != null && category.allowSearch()) {
        	showSearch = true;
        } else {
        	showSearch = false;
        }
        // Refine is hidden when there is nothing to filter, no category, or the category
        // properties set hide_refine_button.
        if(entries == null || category == null || entries.size() <= 0 || category.getProperties().hide_refine_button == true) {
        	showFilter = false;
        } else {
        	showFilter = true;
        }
        
        setHasOptionsMenu(true); // yes, we actually do have an options menu for this
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
		layout = null;
		View inflatedView = inflater.inflate(R.layout.fragment_directory2_entrylist, null);
        if(inflatedView != null && inflatedView instanceof LinearLayout) {
        	layout = (LinearLayout)inflatedView;
        }
        if(layout != null) {
        	// The list view must exist before createListAdapter, which does nothing without it.
        	listView = (ListView)layout.findViewById(R.id.fragment_directory2_entry_listview);
        	// The view is built again after Refine and on return, and the sort may have been
        	// restored in onCreate, so the order (and any distances) follow sortType here.
        	if(entries != null) {
        		sortEntries();
        	}
        	createListAdapter();
        	applyTheme();
        }
        return layout;
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_directory2_entrylist, menu);
        
        ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getActivity());
        
        MenuItem menuSearch = menu.findItem(R.id.menu_directory2_entrylist_search);
        if(menuSearch != null) {
        	// u_no_search is read again from a fresh config object, so a change since onCreate is
        	// still respected here.
        	if(showSearch == true && cio.u_no_search == false) {
        		menuSearch.setVisible(true);
        	} else {
        		menuSearch.setVisible(false);
        	}
        }
        
        MenuItem menuSort = menu.findItem(R.id.menu_directory2_entrylist_sort);
        if(menuSort != null) {
        	// The sort and filter items also need the category's Android-specific menu flags, on
        	// top of the flags set in onCreate.
        	if(showSort == true && category != null && category.showAndroidMenuSort()) {
        		menuSort.setVisible(true);
        	} else {
        		menuSort.setVisible(false);
        	}
        }
        
        MenuItem menuFilter = menu.findItem(R.id.menu_directory2_entrylist_filter);
        if(menuFilter != null) {
        	if(showFilter == true && category != null && category.showAndroidMenuFilter()) {
        		menuFilter.setVisible(true);
        	} else {
        		menuFilter.setVisible(false);
        	}
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the sort branch sets this to true; the filter and search branches return false even
		// though they act.
		boolean toReturn = false;
		if(item.getItemId() == R.id.menu_directory2_entrylist_filter) {
			// the async thread for operating on our subcategories
			if(this.getActivity() instanceof DrawerBaseActivity) {
				// The subcategory query runs in doInBackground, off the UI thread; onPostExecute
				// then builds and shows the refine fragment on the UI thread.
				AsyncTask<String, Integer, Long> aTask = new AsyncTask<String, Integer, Long>() {
					private ArrayList<CategoryGroup> categoryGroups;
					
					@Override
					protected Long doInBackground(String... params) {
						if(EntryListFragment.this.category != null) {
							int category_id = EntryListFragment.this.category.getID();
							// categoryGroups stays null when there is no category or the id is not
							// positive, and the refine fragment then receives null groups.
							if(category_id > 0) {
								DB db = new DB(EntryListFragment.this.getActivity());
								categoryGroups = db.getSubcategoriesForCategory(category_id);
								
								String lang_code = EntryListFragment.this.getActivity().getApplicationContext().getResources().getString(R.string.config_server_locale_code);
								// Groups are ordered A to Z by their label in the server locale,
								// ignoring case.
								Collections.sort(categoryGroups, new AZSortCategoryGroup(lang_code));
							}
						}
						return null;
					}
					@Override
					protected void onPostExecute(Long result) {
						super.onPostExecute(result);
						
						RefineEntryListFragment fragment = new RefineEntryListFragment();
						fragment.setEntries(EntryListFragment.this.entries);
						fragment.setCategory(EntryListFragment.this.category);
						fragment.setCategoryGroups(categoryGroups);
						fragment.setFilters(filters);
						DrawerBaseActivity activity = ((DrawerBaseActivity)EntryListFragment.this.getActivity());
						// The activity can be gone by the time the task finishes; in that case
						// nothing is shown.
						if(activity != null) {
							activity.showFragmentWithBackstack(fragment);
						}
					}
				};
				aTask.execute();
			}
		} else if (item.getItemId() == R.id.menu_directory2_entrylist_search) {
			FragmentManager manager = getActivity().getFragmentManager();		
			SearchPromptFragment fragment = new SearchPromptFragment();
			fragment.setHandlerObject(handlerObject);
			fragment.show(manager, "directory2_search_prompt");
		} else if(item.getItemId() == R.id.menu_directory2_entrylist_sort) {	
			if(options != null) {
				FragmentManager fm = getActivity().getFragmentManager();	
				// The dialog receives the options, the current sortType to mark as selected, and
				// the listener that applies the choice.
				SortDialogFragment dfrag = new SortDialogFragment(options, sortType,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the row tapped in the dialog; e.g. row 0 gives options[0],
							// whose val becomes the new sortType.
							SortOption option = EntryListFragment.this.options[which];
							sortType = option.val;
							
							// Store this data for the time being
							String tempCatId = String.format("%d", category.getID());
							// Saving under the same key onCreate reads means the choice survives
							// leaving the fragment and coming back.
							DrawerBaseActivity.setTempSetting(tempCatId, sortType);
							
							sortEntries();
							if(sortType.intValue() == 2) {
								long time = System.currentTimeMillis();
								SimpleDateFormat getFormat = new SimpleDateFormat("yyyy-MM-dd");
								Date curDate = new Date(time);
								
								entries.iterator();
							}
							// Rebuilding the adapter also resets fast scroll to match the new
							// sortType.
							createListAdapter();
							dialog.dismiss();
						}
					}
				);
				dfrag.show(fm, "entry_list_dialog");
			}
			toReturn = true;
		}
		return toReturn;
	}
	
	/**
	 * Orders the entries by sortType. A distance sort first measures each entry's distance from
	 * the current location.
	 */
	private void sortEntries() {
		// distance sort
		if(sortType.intValue() == 3) {
			GPSTracker curGPS = new GPSTracker(getActivity());
			// Without a location fix no distances are set, but the entries are still passed to
			// Sort.sortEntities with type 3.
			if(curGPS.canGetLocation()) {
				Location hereLoc = new Location("");
				hereLoc.setLatitude(curGPS.getLatitude());
				hereLoc.setLongitude(curGPS.getLongitude());
				
				for(Entity e : entries) {
					e.setDistanceTo(hereLoc);
				}
			}
		} 
		Sort.sortEntities(entries, sortType);
	}
	
	public void createListAdapter() {
		if(listView != null && entries != null) {
			// The adapter gets the category properties and sortType alongside the entries.
			EntryListAdapter adapter = new EntryListAdapter(getActivity(), entries, category.getProperties(), sortType);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new EntryListClickListener());
			// Fast scroll is turned on only when the category's az_scroller is on and the sort is
			// type 1; in every other case both flags are cleared.
			if(category != null && category.getProperties() != null && category.getProperties().az_scroller == true) {
				// fast scrolling only for the alphabetical sort
				if(listView != null && sortType.intValue() == 1) {
					listView.setFastScrollEnabled(true);
					listView.setFastScrollAlwaysVisible(true);
				} else {
					listView.setFastScrollEnabled(false);
					listView.setFastScrollAlwaysVisible(false);
				}
			} else {
				listView.setFastScrollEnabled(false);
				listView.setFastScrollAlwaysVisible(false);
			}
		}
	}
	
	public class EntryListClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Entity entry = (Entity)parent.getItemAtPosition(position);
			
			String lang_code = EntryListFragment.this.getActivity().getApplicationContext().getResources().getString(R.string.config_server_locale_code);
            EasyTracker.getInstance(EntryListFragment.this.getActivity()).send(
            		MapBuilder.createEvent("act_directory", "sub_dir_entry_chosen", entry.getName(null), null).build());
            
            // A new HandlerObject is used only when the fragment has none. Otherwise the
            // fragment's own object is changed, so its entry_id stays set after returning.
            Directory2Delegator.HandlerObject handlerObject = new Directory2Delegator.HandlerObject();
            if(EntryListFragment.this.handlerObject != null) {
            	handlerObject = EntryListFragment.this.handlerObject;
            }
            handlerObject.entry_id = entry.getID();
            
            Directory2Delegator delegator = new Directory2Delegator();
			if(EntryListFragment.this.getActivity() instanceof DrawerBaseActivity) {
				DrawerBaseActivity dba = (DrawerBaseActivity)EntryListFragment.this.getActivity();
				delegator.handle(dba, Directory2Delegator.PROPERTY_LIST, handlerObject);
			}
		}
	}
	
	/**
	 * Compares group labels in one locale, ignoring case; e.g. "apple" sorts before "Banana".
	 */
	private static class AZSortCategoryGroup implements Comparator<CategoryGroup> {
		private String locale_code;
		public AZSortCategoryGroup(String c) {
			locale_code = c;
		}
		
		@Override
		public int compare(CategoryGroup lhs, CategoryGroup rhs) {
			return lhs.getLabel(locale_code).compareToIgnoreCase(rhs.getLabel(locale_code));
		}
	}
	
	public void applyTheme() {
		CMSButton curButton = null;
		// Without a handler object there is no button, so theming is skipped and the XML look
		// stays.
		if(handlerObject != null) {
			curButton = handlerObject.button;
		}
		if(layout != null && listView != null && curButton != null) {
			String comp_id = curButton.android_component_id;
			if(comp_id != null && !comp_id.isEmpty()) {
				ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getActivity());
				ListComponentObject listComponent = cio.getListComponentObject(comp_id);
				if(listComponent != null) {
					// The same rule as the category list: the configured separator colour at 2 px
					// when on, no divider when off.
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
				
				// The layout background only changes for a non-empty colour string from the list
				// component.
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
