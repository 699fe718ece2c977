/*
 * Common base for the app's fragments: while attached, each one registers itself as its
 * DrawerBaseActivity host's curFragment, and on every resume it puts the title stored through
 * setActionBarTitle into the action bar.
 */
package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.app.Activity;
import android.app.Fragment;

import com.fenrero.pfclient.activities.DrawerBaseActivity;

public class BaseFragment extends Fragment {

	public String action_bar_title;
	public int fragment_id;
	
	public String stack_id = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires every host activity to be a DrawerBaseActivity; any other host throws
		// ClassCastException here.
		DrawerBaseActivity acti = (DrawerBaseActivity) activity;
		acti.curFragment = this;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (getActivity() != null) {
			((DrawerBaseActivity) getActivity()).curFragment = null;
		}
	}

	public void onResume() {
		super.onResume();
		getActivity().getActionBar().setTitle(action_bar_title);
	}

	public void setActionBarTitle(String title) {
		this.action_bar_title = title;
	}

	public int getID() {
		return fragment_id;
	}
	
	public void setId(int id) {
		this.fragment_id = id;
	}
}
