/*
 * Shows a read-only list of beacon regions: at view creation it asks the application object for
 * the regions currently seen and those not seen, and lists each under its label. The rows are
 * built once and are not refreshed while the view stays open.
 */
package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenrero.pfclient.PFApplication;
import com.fenrero.pfclient.R;

import java.util.ArrayList;

public class BeaconDebugFragment extends BaseFragment {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout toReturn = (RelativeLayout) inflater.inflate(R.layout.fragment_beacon_debug, null);
		Log.d("JORDAN", "Trying to set up beacon debug thing");
		ListView lView = (ListView) toReturn.findViewById(R.id.fragment_beacon_debug_entries);
		
		ArrayList<String> entries = new ArrayList<String>();
		PFApplication app = (PFApplication) getActivity().getApplication();
		entries.add(getString(R.string.beacon_i_see));
		// Each region set arrives as one string, so it fills a single row; the list always has
		// four rows, in label, seen, label, unseen order.
		entries.add(app.getCurrentRegions());
		entries.add(getString(R.string.beacons_i_dont_see));
		entries.add(app.getUnseenRegions());
		lView.setAdapter(new ArrayAdapter<Object>(getActivity(), android.R.layout.simple_list_item_1, entries.toArray()));
		return toReturn;
	}
	
}
