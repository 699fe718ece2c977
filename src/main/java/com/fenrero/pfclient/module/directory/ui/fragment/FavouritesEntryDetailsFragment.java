/*
 * Shows a directory entry's detail properties from the local database and lets the user favourite,
 * unfavourite or share the entry from the options menu. onCreateView reads the entry id, refreshes
 * the favourite flag, builds a view for each property in the server locale or "all", and picks the
 * one property to share. onCreateOptionsMenu and updateFavourite then keep the add and remove
 * items in step with the stored favourite state.
 */
package com.fenrero.pfclient.module.directory.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.DB;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.directory.exec.PropertyViewFactory;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.util.sharing.ShareManager;
import com.fenrero.pfclient.util.sharing.ShareProvider;

import java.util.ArrayList;

public class FavouritesEntryDetailsFragment extends BaseFragment {

	private int entryID;
	
	private Property sharedProperty;
	
	/**
	 * Mirrors the stored favourite state for entryID; updateFavourite refreshes it.
	 */
	public boolean isFavourite;
	
	private MenuItem addFav, remFav;

	private String sharingLink, sharingTitle;
	
	private ShareProvider shareProvider;
	
	public FavouritesEntryDetailsFragment() {
		// Empty constructor required for fragment subclasses
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		sharedProperty = null;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The id comes from the fragment arguments, which must be set before the view is created.
		entryID = getArguments().getInt("com.fenrero.pfclient.bundle.ENTITY_ID");
		
		// Runs before the menu exists, so here updateFavourite only sets the flag;
		// onCreateOptionsMenu applies it to the menu items.
		updateFavourite();
		
		DB db = new DB(getActivity());
		ArrayList<Property> properties = db.getProperties(entryID);
		
		LinearLayout pLayout = (LinearLayout) inflater.inflate(R.layout.fragment_favourites_entrydetails, null);
		LinearLayout scroll_content = (LinearLayout) pLayout.findViewById(R.id.favourite_entrydetails_layout);
		
		boolean isFirst = true;
		String locale = getActivity().getApplicationContext().getResources().getString(R.string.config_server_locale_code);
		
		for (Property p : properties) {
			// Properties in any other language are skipped entirely, for both display and sharing.
			if(p.getLang().equals(locale)||p.getLang().equals("all")) {
				
				//Looking for shareable properties
				
				if(p.getPropType().equals("share")) {
					// The shared property is ranked "share" over "url_button" over "url", and
					// within a type the last one wins. Example: url X, url_button Y, url Z ends on
					// Y, because a url only replaces another url.
					sharedProperty = p;
				}else if(p.getPropType().equals("url_button")) {
					if(sharedProperty==null) {
						sharedProperty = p;
					}else if(sharedProperty.getPropType().equals("share")) {
						//Do nothing
					}else {
						sharedProperty = p;
					}
				}else if(p.getPropType().equals("url")) {
					if(sharedProperty==null) {
						sharedProperty = p;
					}else if(sharedProperty.getPropType().equals("url")) {
						sharedProperty = p;
					}
				}
				
				View pView = PropertyViewFactory.getViewFromData(getActivity(), p);

				if(pView!=null) {
					
					// A 1-pixel black separator with 10-pixel margins goes between shown views,
					// never before the first; a property with no view adds none.
					if(isFirst) {
						isFirst = false;
					}else {
						View sep = new View(getActivity());
						sep.setBackgroundColor(Color.BLACK);
						LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
						lParams.setMargins(0, 10, 0, 10);
						sep.setLayoutParams(lParams);
						scroll_content.addView(sep);
					}
					
					scroll_content.addView(pView);
					
				}
			}
		}

		// A share provider is fetched only when something can be shared, which is also the only
		// case in which the share menu item is shown.
		if(sharedProperty!=null) {
			shareProvider = ShareManager.getShareProvider(getActivity());
		}
		
		return pLayout;
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_directory_entrydetails, menu);
		addFav = menu.findItem(R.id.menu_directory_entrydetails_fav_add);
		remFav = menu.findItem(R.id.menu_directory_entrydetails_fav_remove);
		// Exactly one of add or remove is visible, matching isFavourite.
		addFav.setVisible(!isFavourite);
		remFav.setVisible(isFavourite);
		
		MenuItem shareMenu = menu.findItem(R.id.menu_directory_entrydetails_share);
		if(shareMenu!=null) {
			shareMenu.setVisible(sharedProperty!=null);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = true;
		
		int curItemID = item.getItemId();
		
		if(curItemID == R.id.menu_directory_entrydetails_fav_add) {
			// The entry id is stored as a string. Adding also sends an analytics event labelled
			// with the activity title; removing sends none.
			SettingsManager.favourite(getActivity(), String.valueOf(entryID));
			updateFavourite();

			Tracker easyTracker = EasyTracker.getInstance(getActivity());
			
			easyTracker.send(MapBuilder
					.createEvent("act_dir_entry",     // Event category (required)
			                   "sub_dir_entry_to_favourites",  // Event action (required)
			                    getActivity().getTitle().toString(),   // Event label
			                    null)            // Event value
			                    .build()
			            );
		}else if(curItemID == R.id.menu_directory_entrydetails_fav_remove) {
			SettingsManager.unfavourite(getActivity(), String.valueOf(entryID));
			updateFavourite();
		}else if(curItemID == R.id.menu_directory_entrydetails_share) {
			if(shareProvider!=null) {
				shareProvider.showShareDialog(sharedProperty, getActivity());
			}
		}else {
			// Items not handled here go to the base fragment.
			toReturn = super.onOptionsItemSelected(item);
		}
		
		return toReturn;
	}
	
	public void updateFavourite() {
		// The null checks cover calls made before onCreateOptionsMenu has found the items.
		isFavourite = SettingsManager.isFavourite(getActivity(), String.valueOf(entryID));
		if(addFav!=null) {
			addFav.setVisible(!isFavourite);
		}
		if(remFav!=null) {
			remFav.setVisible(isFavourite);
		}
	}
	
	private void goodLink(String l) {
		if(l.startsWith("http://")||l.startsWith("https://")) {
			sharingLink = l;
		}else {
			sharingLink = "http://"+l;
		}
	}
	
}
