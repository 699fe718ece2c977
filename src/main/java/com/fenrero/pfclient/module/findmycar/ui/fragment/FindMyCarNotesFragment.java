/*
 * Edits free-text car notes kept in the find_my_car_notes default shared preference. The view
 * loads the stored text, a text watcher saves every change, and a Clear menu item empties both the
 * field and the preference. The item is shown only when notes exist: onPrepareOptionsMenu sets its
 * visibility from textStr, and the watcher updates it as the text changes.
 */
package com.fenrero.pfclient.module.findmycar.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

public class FindMyCarNotesFragment extends BaseFragment{
	
	// Variables
	private EditText text;
	private String textStr;
	private SharedPreferences sp;
	private MenuItem clear;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_find_my_car_notes, container, false);
	
		text = (EditText) mView.findViewById(R.id.findmycar_notes_editText);
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		textStr = "";
		// An empty string is the default when no notes were saved, so the field starts blank.
		textStr = sp.getString("find_my_car_notes", "");
		text.setText(textStr);
		
		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			/* When text changes, show the clear item only if there is text. */
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// clear is null until onPrepareOptionsMenu, which then sets it from textStr.
				if (clear == null) return;
				if (s.length() <= 0){
					clear.setVisible(false);
				}
				else clear.setVisible(true);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Saves after every edit, including the setText calls during load and clearing, so
				// the preference always matches the field.
				textStr = text.getText().toString();
				sp.edit().putString("find_my_car_notes", textStr).apply();
				
			}

		});

		return mView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		inflater.inflate(R.menu.menu_clear, menu);
		super.onCreateOptionsMenu(menu, inflater);
		
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu){
		clear = menu.findItem(R.id.menu_clear);
		// textStr is set in onCreateView, which runs before the menu is prepared, so it is never
		// null here.
		if (textStr.length() <= 0){
			clear.setVisible(false);
		}
		else clear.setVisible(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		final int curItemId = item.getItemId();
		boolean handled = false;
		if (curItemId == R.id.menu_clear){
			clearNotes();
			// Hidden explicitly as well, since the watcher only changes it once clear has been
			// captured.
			item.setVisible(false);
			handled = true;
		}
		else handled = super.onOptionsItemSelected(item);
		return handled;
	}
	
	private void clearNotes(){
		textStr = "";
		sp.edit().putString("find_my_car_notes", textStr).apply();
		// setText fires the watcher, which saves "" again and hides the clear item.
		text.setText(textStr);
	}

}
