/*
 * Shows the user's favourite directory entities as a list with two modes. In read mode tapping a
 * row opens that entity's details; in edit mode rows come from FavouritesListAdapter, and each has
 * its own remove button. buildList reads the favourite IDs from SettingsManager and looks up the
 * matching entities in DB. It then toggles the empty-state text and rebuilds the adapter, and it
 * runs on every resume and after each menu action. The editMode and emptyList flags together
 * decide which of the edit, clear and done menu items are visible. updateButtons applies them
 * whenever the list or the menu is rebuilt, since either may happen first.
 */
package com.fenrero.pfclient.module.directory.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.directory.data.DB;
import com.fenrero.pfclient.module.directory.data.Entity;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

import java.util.ArrayList;

public class FavouritesEntryListFragment extends BaseFragment {
	private LinearLayout pLayout;
	private ListView pList;
	private TextView noneText;
	private MenuItem editButton;
	private MenuItem clearButton;
	private MenuItem doneButton;
	/**
	 * Starts false, so every new instance of the fragment opens in read mode; only the edit and
	 * done menu items change it.
	 */
	private boolean editMode;
	/**
	 * Set by buildList; when true all three menu items are hidden whatever editMode says.
	 */
	private boolean emptyList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the system does not call onCreateOptionsMenu or onOptionsItemSelected for
		// this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on each resume makes the list match the stored favourites whenever the
		// fragment returns to the foreground, for example after coming back from the details
		// screen.
		buildList();
	}
	
	public void buildList() {
		// Favourites are stored as ID strings, the same form unfavourite receives via
		// String.valueOf(getID()).
		String favs[] = SettingsManager.allFavourites(getActivity());
		
		DB db = new DB(getActivity());
        
		ArrayList<Entity> entities = db.getEntitiesInSet(favs);
		// The array copy feeds the read-mode ArrayAdapter, while the edit-mode adapter receives
		// the list itself, so removals there change this same list.
		Entity entity_array[] = entities.toArray(new Entity[entities.size()]);
		
        //SET THE NONE TEXT TO THE RIGHT MODE.
        if (entity_array.length > 0) {
        	noneText.setVisibility(View.GONE);
        	emptyList = false;
        }
        else {
        	noneText.setVisibility(View.VISIBLE);
        	String noneStr = getActivity().getResources().getString(R.string.no_favourites_text);
        	noneText.setText(noneStr);
        	emptyList = true;
        }
        // Must follow the emptyList assignment above; if the menu is not created yet the items are
        // null and setButtons skips them.
        updateButtons();
        
        //BASED ON THE ROW IN READ OR EDIT MODE, SHOW THE RIGHT LIST VIEW.
		if (editMode) {
			FavouritesListAdapter adapter = new FavouritesListAdapter(getActivity(), entities);
			pList.setAdapter(adapter);
			// Row taps do nothing in edit mode; removal goes through each row's button instead.
			pList.setOnItemClickListener(null);
		}
		else {
			// ArrayAdapter renders each row from Entity.toString() in the drawer_list_item layout.
			ArrayAdapter<Entity> array_adapter = new ArrayAdapter<Entity>(getActivity(), R.layout.drawer_list_item, entity_array);
			pList.setAdapter(array_adapter);
			pList.setOnItemClickListener(new FavouritesItemClickListener());
		}
	}
	
	/**
	 * Visibility table: empty list hides all three, edit mode shows only done, read mode shows
	 * edit and clear.
	 */
	private void updateButtons() {
		if (emptyList) {
			setButtons(false, false, false);
		}
		else if (editMode) {
			setButtons(false, false, true);
		}
		else {
			setButtons(true, true, false);
		}
	}
	
	private void setButtons(boolean editVisible, boolean clearVisible, boolean doneVisible) {
		if (editButton != null) { editButton.setVisible(editVisible); }
		if (clearButton != null) { clearButton.setVisible(clearVisible); }
		if (doneButton != null) { doneButton.setVisible(doneVisible); }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pLayout = (LinearLayout) inflater.inflate(R.layout.fragment_favourites_entrylist, null);
		pList = (ListView) pLayout.findViewById(R.id.fragment_favourites_entrylist_listview);
		noneText = (TextView) pLayout.findViewById(R.id.fragment_favourites_entrylist_none);
		
		return pLayout;
	}
	
	public void gotoDetails(Entity entity) {
		//BUILD ARGS FOR DETAIL FRAGMENT
        Bundle pFragArgs = new Bundle();
		// The entity is handed over by its ID under this key, not as an object.
		pFragArgs.putInt("com.fenrero.pfclient.bundle.ENTITY_ID", entity.getID());
		
        BaseFragment pFrag = new FavouritesEntryDetailsFragment();
        pFrag.setArguments(pFragArgs);
        pFrag.setActionBarTitle(entity.getName(getActivity()));
        // The host must be a DrawerBaseActivity or this cast throws ClassCastException.
        DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
		parentActivity.showFragmentWithBackstack(pFrag);
	}
	
	//MENU FOR FAVOURITES LISTS (EDIT, CLEAR, EDIT DONE)
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	    super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_favourites_list, menu);

		editButton = menu.findItem(R.id.menu_directory_favourites_edit);
		clearButton = menu.findItem(R.id.menu_directory_favourites_clear);
		doneButton = menu.findItem(R.id.menu_directory_favourites_edit_done);
		
		// Reapplies visibility to the newly found items, since buildList may have run while they
		// were still null.
		updateButtons();
	}
	
	//DELETES ALL FAVOURITES IN SETTINGS.
	private void clearAllFavourites() {
		// Clearing asks for confirmation first; nothing changes unless the positive button is
		// pressed.
		String ok = getActivity().getResources().getString(android.R.string.ok);
		String cancel = getActivity().getResources().getString(android.R.string.cancel);
		String clear_prompt_text = getActivity().getResources().getString(R.string.favourites_clear_all);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(clear_prompt_text);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		        	   // After clearing, buildList finds no entities, sets emptyList and so hides
		        	   // every menu item.
		        	   SettingsManager.clearAllFavourites(getActivity());
		        	   buildList();
		           }
		       });
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		        	   dialog.dismiss();
		           }
		       });
		builder.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the three handled items; any other item takes the parent's result.
		boolean answer = true;

		int curItemId = item.getItemId();
        
        if (curItemId == R.id.menu_directory_favourites_clear) {
        	clearAllFavourites();
        }

        else if (curItemId == R.id.menu_directory_favourites_edit) {
        	// Switching modes only flips the flag; buildList swaps the adapter and click listener
        	// and updates the menu.
        	editMode = true;
        	buildList();
        }
        
        else if (curItemId == R.id.menu_directory_favourites_edit_done) {
        	editMode = false;
        	buildList();
        }

        //IF IT WAS SOME OTHER BUTTON, DELEGATE TO THE PARENT.
        else {
        	answer = super.onOptionsItemSelected(item);
        }
		
		return answer;
	}
	
	//HANDLES TAPPING ON A LIST ITEM IN EDIT MODE BY REMOVING THE ITEM FROM FAVOURITES
	public class RemoveFavouritesItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			long viewId = view.getId();
			if (viewId == R.id.favourites_item_remove) {
				Entity curEntity = (Entity) parent.getItemAtPosition(position);
	        	SettingsManager.unfavourite(getActivity(), String.valueOf(curEntity.getID()));
	        	parent.invalidate();
			}
		}
	}	
	
	//HANDLES TAPPING ON A LIST ITEM IN READ MODE BY OPENING THE ENTITY DETAILS
	public class FavouritesItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Entity curEntity = (Entity) parent.getItemAtPosition(position);
			gotoDetails(curEntity);
		}
	}	

}
