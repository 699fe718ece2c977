/*
 * Shows a list of directory entries supplied by the caller, colours it from a client
 * list-component configuration, and offers menu actions to search again or clear the results.
 * Callers must call setEntries and setHandlerObject before the view is created, because
 * onCreateView builds the adapter and applies the theme once and skips either step when its input
 * is missing. Tapping a row writes the entry's ID into the handler object and passes it to
 * Directory2Delegator. The search action opens SearchPromptFragment with the same handler object,
 * so both screens share and change one instance.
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

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.data.ListComponentObject;
import com.fenrero.pfclient.module.directory.data.Entity;
import com.fenrero.pfclient.module.directory.ui.fragment.EntryListAdapter;
import com.fenrero.pfclient.module.directory2.exec.Directory2Delegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.module.test.data.imp.properties.ColorQuad;

import java.util.ArrayList;

public class SearchResultListFragment extends BaseFragment {

	private ArrayList<Entity> entries; // user property
	
	private ListView listView;		// ListView component
	private LinearLayout layout;
	/**
	 * Shared routing state: it supplies the button used for theming and is reused and changed by
	 * row clicks.
	 */
	private Directory2Delegator.HandlerObject handlerObject;
	
	public void setEntries(ArrayList<Entity> entries) {
    	this.entries = entries;
	}

	public void setHandlerObject(Directory2Delegator.HandlerObject handlerObject) {
		this.handlerObject = handlerObject;	
	}

	public SearchResultListFragment() {}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without this flag Android never calls onCreateOptionsMenu, so the search and clear
        // actions would not appear.
        this.setHasOptionsMenu(true);
    }
        
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		// Inflated with no parent, so the root's own layout params from the XML are not applied
		// against the container.
		View inflatedView = inflater.inflate(R.layout.fragment_directory2_searchresultlist, null);		
		// On a bad inflate this returns the current field, which is still null if no earlier call
		// succeeded.
		if (inflatedView == null || !(inflatedView instanceof LinearLayout))
    		return layout;
		
		//Set the layout
		layout = (LinearLayout) inflatedView;
		if (layout == null)
			return layout;
		
		//Set the list view
		listView = (ListView) layout.findViewById(R.id.fragment_directory2_searchresult_listview);
		
		// Adapter creation must run after listView is found, and applyTheme needs both layout and
		// listView set.
		createListAdapter();		
		applyTheme();

		return layout;
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_directory2_searchresult, menu);
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {	
    	// Starts as handled so that both known actions return true; any other item gets its result
    	// from the superclass.
    	boolean handled = true;
        
    	if (item.getItemId() == R.id.menu_directory2_searchresult_search) {
			// - Show dialog to search again.
    		FragmentManager manager = getActivity().getFragmentManager();
    		SearchPromptFragment fragment = new SearchPromptFragment();
    		fragment.setHandlerObject(handlerObject);
    		fragment.show(manager, "directory2_search_prompt");    
    	}
    	else if (item.getItemId() == R.id.menu_directory2_searchresult_clear) {
    		// Pops the top entry of the activity's fragment back stack and leaves the result list.
    		getActivity().getFragmentManager().popBackStack();	
    	}
    	else
    		handled = super.onOptionsItemSelected(item);
        
        return handled;
    }
	
	public class SearchResultListClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//Get the clicked Entity
			Entity entry = (Entity) parent.getItemAtPosition(position);
			
			//Read the server locale code (result is not used)
			getActivity().getApplicationContext().getResources().getString(R.string.config_server_locale_code);
			
			//Create the handlerObject, reusing the fragment's one if set, and set the entry to the click
			Directory2Delegator.HandlerObject handlerObject = new Directory2Delegator.HandlerObject();
			// When the fragment has an object, the new one is discarded and entry_id is written
			// onto the shared instance.
			if (SearchResultListFragment.this.handlerObject != null)
				handlerObject = SearchResultListFragment.this.handlerObject;
			handlerObject.entry_id = entry.getID();	

			//Send the object to Directory delegator
			Directory2Delegator delegator = new Directory2Delegator();
			// Only a DrawerBaseActivity host is handed to the delegator; under any other activity
			// a click does nothing.
			if (getActivity() instanceof DrawerBaseActivity) {
				DrawerBaseActivity dba = (DrawerBaseActivity) getActivity();
				delegator.handle(dba, Directory2Delegator.PROPERTY_LIST, handlerObject);
			}
		}//onItemClick()
	}//SearchResultListClickListener()
	
	/**
	 * Does nothing unless both the list view and the entries exist; the listener resolves clicks
	 * through the adapter's items.
	 */
	public void createListAdapter() {
        // Assertions
        if ( listView != null && entries != null )
        {
	        // Create adapter, create in mode 1
	        EntryListAdapter adapter = new EntryListAdapter( getActivity(), entries, null, 1 );
	        
	        // Assign adapter to list view
	        listView.setAdapter( adapter );
	        
	        listView.setOnItemClickListener(new SearchResultListClickListener());
        }
	}
	
	/**
	 * Stops at the first missing input: handler object, button, views, or component ID. For
	 * example, an empty android_component_id leaves the default list look unchanged.
	 */
	public void applyTheme() {
		
		if (handlerObject == null) {
			return;
		}
		
		CMSButton curButton = handlerObject.button;
	
		// Assertions
		if ( layout == null || listView == null || curButton == null )
		    return;
		
		String comp_id = curButton.android_component_id;
		if (comp_id == null || comp_id.isEmpty()) {
			return;
		}
			
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getActivity());
		ListComponentObject listComponent = cio.getListComponentObject(comp_id);
		
		// A configured component gets a separator in its cell colour, 2 pixels high; with no
		// component the dividers are removed.
		if (listComponent != null) {
			String clrString = listComponent.lt_cell_separator_color;
			int drwClr = ColorQuad.parseToColor(clrString);
			
			//Create the divider
			Drawable divider = (Drawable)new ColorDrawable(drwClr);
			listView.setDivider(divider);
			listView.setDividerHeight(2);
		}
		else {
			//Remove the divider via setting the divider as null.
			listView.setDivider(null);
		}
		
		// The background is changed only when a non-empty colour string is configured; otherwise
		// the layout keeps its existing background.
		if (listComponent != null && listComponent.lt_table_background_color != null && !listComponent.lt_table_background_color.isEmpty()) {
			String clrString = listComponent.lt_table_background_color;
			int drwClr = ColorQuad.parseToColor(clrString);
			
			layout.setBackgroundColor(drwClr);
		}
		
	}
}
