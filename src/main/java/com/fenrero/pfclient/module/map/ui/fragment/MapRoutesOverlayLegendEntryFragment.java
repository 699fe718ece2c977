/*
 * Shows one map overlay in detail: a checkable title whose state follows the overlay's visibility,
 * and its description. The layout's list is hidden here. Tapping the title flips the overlay's
 * visibility and adds or removes the overlay name in the saved disabled-overlay settings. It also
 * flags the shared MapRoutesInfo as changed. setOverlay and setFeatureInfo must both be called
 * before the view is created.
 */
package com.fenrero.pfclient.module.map.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.map.data.MapOverlay;
import com.fenrero.pfclient.module.map.data.MapRoutesInfo;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

public class MapRoutesOverlayLegendEntryFragment extends BaseFragment
{
	private MapOverlay _overlay;
	private MapRoutesInfo _featureInfo;
	private String _description;
	private String _title;
	
	/**
	 * Name and description are copied now, so the view shows them as they were at this call.
	 * p_overlay must be non-null.
	 */
	public void setOverlay(final MapOverlay p_overlay) 
	{
		_overlay = p_overlay;
		
		_title = _overlay.getName();
		_description = _overlay.getDescription();
	}
	
	public void setFeatureInfo(final MapRoutesInfo p_featureInfo) 
	{
		_featureInfo = p_featureInfo;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_map_routes_legend_option, menu);
		
		MenuItem mnuDone = (MenuItem) menu.findItem(R.id.fragment_map_routes_legend_entry_back);
		mnuDone.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

			public boolean onMenuItemClick(MenuItem item)
			{
				final DrawerBaseActivity parent = (DrawerBaseActivity) getActivity();
				parent.popFragment();
				// Returning false leaves the click unconsumed, so the normal options-item handling
				// still receives it after the pop.
				return false;
			}
			
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout retval = (LinearLayout) inflater.inflate(R.layout.fragment_map_routes_legend_entry, null);
		
		final CheckedTextView titleView = (CheckedTextView) retval.findViewById(R.id.fragment_map_routes_legend_entry_checkbox);
		if (titleView != null)
		{
			titleView.setText(_title);
			if (_overlay.isVisible())
				titleView.setChecked(true);
			else
				titleView.setChecked(false);
		}
		titleView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The toggle comes first so that isChecked reports the new state.
				titleView.toggle();
				if (titleView.isChecked())
				{
					_overlay.setVisible(true);
					// Disabled overlays are tracked by the title captured in setOverlay.
					SettingsManager.removeDisabledOverlay(getActivity(), _title);
				}
				else
				{
					_overlay.setVisible(false);
					SettingsManager.addDisabledOverlay(getActivity(), _title);
				}
				// The flag is set on every tap, including a tap that restores the original state.
				_featureInfo.setOverlaysChanged(true);
			}
		});
				
		TextView description = (TextView) retval.findViewById(R.id.fragment_map_routes_legend_entry_description);
		if (description != null)
			description.setText(_description, TextView.BufferType.SPANNABLE);
		
		ListView view = (ListView) retval.findViewById(R.id.fragment_map_routes_legend_entry_list);
		// The layout is shared with the route detail screen, which fills this list. An overlay has
		// no colour list, so the list is hidden.
		view.setVisibility(View.GONE);
		
		return retval;
	}
}
