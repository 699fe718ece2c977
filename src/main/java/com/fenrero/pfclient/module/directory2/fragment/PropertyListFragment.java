/*
 * Shows an entry's properties as a list, with favourite and share actions in the options menu. The
 * caller sets the properties, category and handler object. onCreate keeps only properties in the
 * server locale or "all", builds the adapter from those that have a view, and picks one as the
 * share target. onCreateView puts the adapter into the list, optionally under a title header.
 * onCreateOptionsMenu sets fav and share visibility from the category settings, the entry id and
 * the share target. applyTheme restyles the divider and background from the entry-list component
 * named in the button's JSON target.
 */
package com.fenrero.pfclient.module.directory2.fragment;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.data.DirEntryComponentObject;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.directory.data.Category;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.directory.exec.PropertyViewFactory;
import com.fenrero.pfclient.module.directory2.Directory2ButtonHandler;
import com.fenrero.pfclient.module.directory2.data.PropertyListAdapter;
import com.fenrero.pfclient.module.directory2.exec.Directory2Delegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.module.test.data.imp.properties.ColorQuad;
import com.fenrero.pfclient.util.Sizing;
import com.fenrero.pfclient.util.sharing.ShareManager;
import com.fenrero.pfclient.util.sharing.ShareProvider;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyListFragment extends BaseFragment {
	
	// properties
	private LinearLayout layout;
	private ListView lView;
	/**
	 * All properties in every language; updateProperties selects from them.
	 */
	private ArrayList<Property> properties; // Super set of properties
	private Category category;
	/**
	 * Built in updateProperties, so it stays null if setProperties was not called before onCreate.
	 */
	private ListAdapter lViewAdapter; // Sub set of properties that have views
	private Directory2Delegator.HandlerObject handlerObject;
	/**
	 * Favourite state of handlerObject.entry_id, read in updateFavouriteMenuItem and flipped when
	 * the fav item is tapped.
	 */
	private boolean isFavourite = false;
	/**
	 * Property handed to the share dialog; while null the share item stays hidden.
	 */
	private Property shareProperty = null; // out of properties
	private MenuItem shareMenuItem = null;
	private MenuItem favMenuItem = null;
	
	// Handler object
	public void setHandlerObject(Directory2Delegator.HandlerObject handlerObject) {
		this.handlerObject = handlerObject;
		// The menu may not exist yet; updateFavouriteMenuItem is also called from
		// onCreateOptionsMenu, so whichever call comes last takes effect.
		updateFavouriteMenuItem();
	}
	
	private void updateFavouriteMenuItem() {
		// Does nothing until handler object, activity and menu item all exist.
		if(handlerObject != null && getActivity() != null && favMenuItem != null) {
			int entry_id = handlerObject.entry_id;
			if(this.category == null || this.category.getProperties() == null) {
				favMenuItem.setVisible(false);
			} else if(this.category.getProperties().hide_favs_button_in_entries) {
				favMenuItem.setVisible(false);
			} else {
				// Only positive ids can be favourites; for example entry_id 42 is looked up as
				// "42" and shows fav_remove if stored, while 0 or a negative id hides the item.
				if(entry_id > 0) {
					favMenuItem.setVisible(true);
					isFavourite = SettingsManager.isFavourite(getActivity(), String.valueOf(entry_id));
					if(isFavourite) {
						favMenuItem.setIcon(R.drawable.fav_remove);
					} else {
						favMenuItem.setIcon(R.drawable.fav_add);
					}
				} else {
					favMenuItem.setVisible(false);	
				}
			}
		}
	}
	
	public void setProperties(ArrayList<Property> properties) {
		this.properties = properties;
	} // setProperties
	
	/**
	 * Share choice: a "share" property always takes the slot, while url_button, url and dbimage
	 * take it only when it is empty or holds the same type. For [url A, url_button B, url C] the
	 * result is A, A, then C; a later "share" would replace C.
	 */
	private void updateProperties() {
		shareProperty = null; // Reset share property
		String locale = getResources().getString(R.string.config_server_locale_code);
		ArrayList<Property> adapterProperties = new ArrayList<Property>();
		for (Property p : this.properties) {
			// Properties in another language are dropped both from the share choice and from the
			// list.
			if (!p.getLang().equals(locale) && !p.getLang().equals("all")) continue;
			// ShareProperty?
			if (p.getPropType().equals("share")) {
				shareProperty = p;
			} else if (p.getPropType().equals("url_button")) {
				if (shareProperty == null || shareProperty.getPropType().equals(p.getPropType())) {
					shareProperty = p;
				}
			} else if (p.getPropType().equals("url")) {
				if (shareProperty == null || shareProperty.getPropType().equals(p.getPropType())) {
					shareProperty = p;
				}
			} else if (p.getPropType().equals("dbimage")) {
				if (shareProperty == null || shareProperty.getPropType().equals(p.getPropType())) {
					shareProperty = p;
				} 
			}
			
			// A property can be both the share target and a list row.
			if (PropertyViewFactory.hasView(p)) {
				adapterProperties.add(p);
			} 
		} 
		lViewAdapter = new PropertyListAdapter(getActivity(), adapterProperties);
	} // updateProperties
	
	public void setCategory(Category category) {
		this.category = category;
	} // setCategory
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called for this fragment.
		setHasOptionsMenu(true);
		if (this.properties == null) {
			PLog.t("Properties is currently null");
		} else {
			PLog.ft("Number of properties is %s", this.properties.size());
			this.updateProperties();
		} // if
	} // onCreate
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflatedView = inflater.inflate(R.layout.fragment_directory2_propertylist, null);
		// If the root is not a LinearLayout, layout stays null and the fragment returns no view.
		if (inflatedView instanceof LinearLayout) {
			layout = (LinearLayout)inflatedView;
		
			if (layout != null) {
				lView = (ListView)layout.findViewById(R.id.fragment_directory2_propertylist_list);
				if (lView != null) {

					ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getActivity());
					if(cio.dir_show_header_label_in_entry) {
						// The title comes from the inherited action_bar_title field.
						String cur_title = action_bar_title;
						TextView title_label = new TextView(getActivity());
						title_label.setText(cur_title);
						title_label.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
						int padding_size = Sizing.DipToPx(getActivity(), 5);
						title_label.setPadding(padding_size, padding_size, padding_size, padding_size);
						// Added before setAdapter, which older ListView versions require for
						// header views.
						lView.addHeaderView(title_label);
					}
					
					lView.setAdapter(lViewAdapter);
				}
				// Rechecks share visibility here in case the menu was created before the view.
				if(category != null) {
					if(category.getProperties() != null) {
						if(shareProperty != null) {
							if(shareMenuItem != null) {
								shareMenuItem.setVisible(!category.getProperties().hide_share_button_in_entries);
							}
						}
					}
				}
			}
		}
		return layout;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_directory2_propertylist, menu);
		
		favMenuItem = menu.findItem(R.id.menu_directory2_propertylist_fav);
		updateFavouriteMenuItem();
		
		shareMenuItem = menu.findItem(R.id.menu_directory2_propertylist_share);
		// Share is visible only with category properties, a share target, and
		// hide_share_button_in_entries off.
		if(shareMenuItem != null) {
			if(category == null || category.getProperties() == null) {
				shareMenuItem.setVisible(false);
			} else if(shareProperty == null) {
				shareMenuItem.setVisible(false);
			} else if(shareMenuItem == null) {
				shareMenuItem.setVisible(false);
			} else {
				shareMenuItem.setVisible(!category.getProperties().hide_share_button_in_entries);
			}
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only a completed favourite toggle marks the click as handled; the share branch leaves it
		// false, so super is still called after the dialog.
		boolean toReturn = false;
		if(item != null) {
			if(item.getItemId() == R.id.menu_directory2_propertylist_fav) {
				if(handlerObject != null) {
					int entry_id = handlerObject.entry_id;
					if(entry_id > 0) {
						// Flips the stored favourite, then updates the icon to match.
						if(isFavourite) {
							SettingsManager.unfavourite(getActivity(), String.valueOf(entry_id));
							isFavourite = false;
						} else {
							SettingsManager.favourite(getActivity(), String.valueOf(entry_id));
							isFavourite = true;
						}
						updateFavouriteMenuItem();
						toReturn = true;
					}
				}
			} else if(item.getItemId() == R.id.menu_directory2_propertylist_share) {
				ShareProvider shareProvider = ShareManager.getShareProvider(getActivity());
				
				if(shareProvider != null) {
					if(shareProperty != null) {
						shareProvider.showShareDialog(shareProperty, getActivity());
					}
				}
			}
		}
		
		if(!toReturn) {
			toReturn = super.onOptionsItemSelected(item);
		}
		
		return toReturn;
	} // onOptionsItemSelected
	
	/**
	 * Needs layout and lView, so it only takes effect after onCreateView. The button target is
	 * parsed as JSON and its entry_list_component names a DirEntryComponentObject. A system
	 * separator gives a coloured 2-pixel divider, any other value removes the divider, and a
	 * non-empty background colour is applied. A JSONException leaves the styling unchanged.
	 */
	public void applyTheme() {
		if(this.handlerObject != null) {
			CMSButton button = handlerObject.getButton();
			try {
				if(button != null) {
					JSONObject jObj = new JSONObject(button.getTarget());
					Directory2ButtonHandler.Directory2TargetObject targetObj = new Directory2ButtonHandler.Directory2TargetObject(jObj);
					
					if(layout != null) {
						if(lView != null) {
							if(button != null) {
								String comp_id = targetObj.entry_list_component.toString();
								if(comp_id != null && !comp_id.isEmpty()) {
									ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getActivity());
									DirEntryComponentObject deComponent = cio.getDirEntryComponentObject(comp_id);
									if(deComponent != null) {
										if(deComponent.de_separator == DirEntryComponentObject.SEPARATOR_SYSTEM) {
											String clrString = deComponent.de_separator_color;
											int drwColor = ColorQuad.parseToColor(clrString);
											Drawable divider = new ColorDrawable(drwColor);
											lView.setDivider(divider);
											lView.setDividerHeight(2);
										} else {
											lView.setDivider(null);
										}
										
										if(deComponent.de_background_color != null && !deComponent.de_background_color.isEmpty()) {
											String clrString = deComponent.de_background_color;
											int bgColor = ColorQuad.parseToColor(clrString);
											layout.setBackgroundColor(bgColor);
										}
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {}
		}
		
	}
}
