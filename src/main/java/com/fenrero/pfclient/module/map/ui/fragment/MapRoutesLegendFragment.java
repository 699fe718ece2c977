/*
 * Builds a legend list that shows map districts first and then map overlays, with one blank spacer
 * row between the two sections when both are present. The setters must run before onCreateView,
 * because the entry list is built once from whatever districts and overlays are set at that point.
 * Tapping a district or overlay row opens a detail fragment on the back stack, and that fragment
 * gets the same MapRoutesInfo. On return, onResume reads that shared info to decide which
 * districts are current. The menu item pops this legend off the back stack.
 */
package com.fenrero.pfclient.module.map.ui.fragment;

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
import com.fenrero.pfclient.module.map.MapRoutesLegendListAdapter;
import com.fenrero.pfclient.module.map.data.JsonDistrict;
import com.fenrero.pfclient.module.map.data.MapOverlay;
import com.fenrero.pfclient.module.map.data.MapRoutesInfo;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

import java.util.ArrayList;

public class MapRoutesLegendFragment extends BaseFragment
{
	/**
	 * Base legend row. A row that overrides nothing reports a null name and icon and is not
	 * visible.
	 */
	public class MapRoutesLegendEntry
	{
		public String getName() {return null;}
		public String getIcon() {return null;}
		public boolean isVisible() {return false;}
	}
	
	/**
	 * Row for one district. It reports visible while the district's current flag is set, so the
	 * flags changed in onResume alter what this row shows.
	 */
	public class MapRoutesRouteLegendEntry extends MapRoutesLegendEntry
	{
		private JsonDistrict _district;
		
		public MapRoutesRouteLegendEntry(final JsonDistrict p_district)
		{
			_district = p_district;
		}
		
		@Override
		public String getName()
		{
			return _district.getDistrict();
		}
		@Override
		public String getIcon() {return null;}
		@Override
		public boolean isVisible()
		{
			return _district.isCurrent();
		}
		
		public JsonDistrict getDistrict()
		{
			return _district;
		}
	}
	
	/**
	 * Row for one overlay. Its name, icon and visibility all come straight from the overlay.
	 */
	public class MapRoutesOverlayLegendEntry extends MapRoutesLegendEntry
	{
		private MapOverlay _overlay;
		
		public MapRoutesOverlayLegendEntry(final MapOverlay p_overlay)
		{
			_overlay = p_overlay;
		}
		
		@Override
		public String getName()
		{
			return _overlay.getName();
		}
		@Override
		public String getIcon()
		{
			return _overlay.getMapIcon();
		}
		@Override
		public boolean isVisible()
		{
			return _overlay.isVisible();
		}
		
		public MapOverlay getOverlay()
		{
			return _overlay;
		}
	}
	
	/**
	 * Spacer row placed between the district and overlay sections. It has the same values as the
	 * base defaults and is ignored on click.
	 */
	public class MapRoutesEmptyEntry extends MapRoutesLegendEntry
	{
		public MapRoutesEmptyEntry() {}
		
		@Override
		public String getName()
		{
			return null;
		}
		@Override
		public String getIcon() {return null;}
		@Override
		public boolean isVisible()
		{
			return false;
		}
	}
	
	/**
	 * Stays null unless onCreateView found districts or overlays.
	 */
	private ListView _listView = null;
	
	private JsonDistrict[] _districts;
	/**
	 * Null until createEntryList runs. Its indexes are the ListView positions that the click
	 * listener looks up.
	 */
	private ArrayList<MapRoutesLegendEntry> _entries;
	private MapRoutesInfo _featureInfo;
	private ArrayList<MapOverlay> _overlays;
	/**
	 * When true, onResume clears every district's current flag before marking the matching one.
	 */
	public boolean _limitToOne = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
	}
	
	/**
	 * Example: two districts and three overlays give six rows: route, route, spacer, overlay,
	 * overlay, overlay. With no districts, the overlays start at index 0 and there is no spacer.
	 * Once the list exists, later calls return at once, so setters called after the first build
	 * are not reflected.
	 */
	private void createEntryList()
	{
		if (_entries == null)
		{
			_entries = new ArrayList<MapRoutesLegendEntry>();
			
			if (_districts != null && _districts.length > 0)
			{
				for (JsonDistrict district : _districts)
				{
					MapRoutesRouteLegendEntry routeEntry = new MapRoutesRouteLegendEntry(district);
					_entries.add(routeEntry);
				}
			}
			
			if (_overlays != null && _overlays.size() > 0)
			{
				// Spacer between the district and overlay sections
				if (_districts != null && _districts.length > 0)
				{
					MapRoutesEmptyEntry emptyEntry = new MapRoutesEmptyEntry();
					_entries.add(emptyEntry);
				}
				
				for (MapOverlay overlay : _overlays)
				{
					MapRoutesOverlayLegendEntry overlayEntry = new MapRoutesOverlayLegendEntry(overlay);
					_entries.add(overlayEntry);
				}
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout retval = (LinearLayout) inflater.inflate(R.layout.fragment_map_routes_legend, null);
		
		// If both sources are null, the list gets no adapter and no click listener, and _listView
		// stays null.
		if (_districts != null || _overlays != null)
		{
			this.createEntryList();
			
			_listView = (ListView) retval.findViewById(R.id.map_routes_legend);
			final MapRoutesLegendListAdapter adapter = new MapRoutesLegendListAdapter(this.getActivity(), _entries);
			_listView.setAdapter(adapter);
			
			_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Spacer rows match neither branch below, so tapping them does nothing.
					MapRoutesLegendEntry entry = _entries.get(position);
					if (entry instanceof MapRoutesRouteLegendEntry)
					{
						MapRoutesRouteLegendEntry routeEntry = (MapRoutesRouteLegendEntry)entry;
						JsonDistrict district = routeEntry.getDistrict();
						
						MapRoutesRouteLegendEntryFragment frag = new MapRoutesRouteLegendEntryFragment();
						DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
						// The detail screen shares this MapRoutesInfo, and its district selection
						// comes back through getNewDistrict in onResume.
						frag.setFeatureInfo(_featureInfo);
						frag.setDistrict(district);
						parentActivity.showFragmentWithBackstack(frag);
					}
					else if (entry instanceof MapRoutesOverlayLegendEntry)
					{
						MapRoutesOverlayLegendEntry overlayEntry = (MapRoutesOverlayLegendEntry)entry;
						MapOverlay overlay = overlayEntry.getOverlay();
						
						MapRoutesOverlayLegendEntryFragment frag = new MapRoutesOverlayLegendEntryFragment();
						DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
						frag.setFeatureInfo(_featureInfo);
						frag.setOverlay(overlay);
						parentActivity.showFragmentWithBackstack(frag);
					}
				}
				
			});
		}
		
		return retval;
	}
	
	@Override
	public void onResume()
	{
		// Runs only when a non-empty new district name is set. Example: districts A, B and C, A is
		// current, and the new district is "B". With _limitToOne true, A is cleared and B is set.
		// With it false, both A and B end up current. A name such as "no_district" matches
		// nothing, so under _limitToOne every district is cleared.
		if (_districts != null && _featureInfo.getNewDistrict() != null && _featureInfo.getNewDistrict().length() > 0)
		{
			for (JsonDistrict district : _districts)
			{
				if (_limitToOne)
					district.setCurrent(false);
				if (district.getDistrict().equals(_featureInfo.getNewDistrict()))
					district.setCurrent(true);
			}
			_listView.refreshDrawableState();
		}
		
		// The flags are updated before the base resume runs.
		super.onResume();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_kml_legend, menu);
		
		MenuItem mnuDone = (MenuItem) menu.findItem(R.id.kml_view_map);
		mnuDone.setVisible(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retval = false;
		
		int curItemId = item.getItemId();
		// This is the item made visible in onCreateOptionsMenu. Popping the back stack removes
		// this legend and shows the screen that was below it.
		if (curItemId == R.id.kml_view_map)
		{
			this.getFragmentManager().popBackStack();
			retval = true;
		}
		else
		{
			retval = super.onOptionsItemSelected(item);
		}
		
		return retval;
	}
	
	/**
	 * This setter and the ones below are only read when the view is created or resumed, so they
	 * must be called before the fragment is shown.
	 */
	public void setDistricts(final JsonDistrict[] p_districts) 
	{
		_districts = p_districts;
	}
	
	public void setFeatureInfo(final MapRoutesInfo p_featureInfo) 
	{
		_featureInfo = p_featureInfo;
	}
	
	public void setLimitToOne(final boolean p_limit)
	{
		_limitToOne = p_limit;
	}

	public ArrayList<MapOverlay> getOverlays() {
		return _overlays;
	}

	public void setOverlays(ArrayList<MapOverlay> p_overlays)
	{
		_overlays = p_overlays;
	}
}
