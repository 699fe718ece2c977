/*
 * Shows the directory entries that have a location as pins on a Google map, and opens an entry's
 * property list when its info window is tapped. onCreate initializes the maps library and shows a
 * blocking progress dialog only when that succeeds. onCreateView builds the MapView once, adds one
 * marker per located entry and installs the click listeners. The map-loaded callback then fits the
 * camera to the markers and dismisses the dialog. setCategory, setEntries and setHandlerObject
 * must be called before onCreateView, which reads them, and the lifecycle overrides forward to the
 * MapView as the Maps API expects.
 */
package com.fenrero.pfclient.module.directory2.fragment;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.directory.data.Category;
import com.fenrero.pfclient.module.directory.data.Entity;
import com.fenrero.pfclient.module.directory2.exec.Directory2Delegator;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

import java.util.ArrayList;

public class EntryMapFragment extends BaseFragment {

	private ArrayList<AsyncTask<?, ?, ?>> fragmentTasks;

	private RelativeLayout layout;
	private MapView mapView;
	private Category category;
	/**
	 * Entries to show; any entry whose getLocation() is null gets no marker.
	 */
	private ArrayList<Entity> entries;
	private GoogleMap map;
	private ArrayList<Marker> markers;
	/**
	 * Pairs each marker with its entity, so an info-window tap can be traced back to the entry it
	 * belongs to.
	 */
	private ArrayList<MapLocation> mapLocations;
	private BitmapDescriptor pinDescriptor;
	/**
	 * Result of MapsInitializer.initialize; any value other than ConnectionResult.SUCCESS makes
	 * onCreateView show the error view instead of a map.
	 */
	private int errorCode = 0;
	private boolean noMap = false;
	/**
	 * Shown in onCreate and dismissed either when the map turns out to be unavailable or after the
	 * map has loaded and the camera has been fitted.
	 */
	private ProgressDialog pd;
	/**
	 * Optional template passed on to the property list; gotoPropertyList creates a fresh one when
	 * this is null.
	 */
	private Directory2Delegator.HandlerObject handlerObject;
	
	public void setCategory(Category category) {
		this.category = category;
	}

	public void setEntries(ArrayList<Entity> entries) {
		this.entries = entries;
	}

	public void setHandlerObject(Directory2Delegator.HandlerObject handlerObject) {
		this.handlerObject = handlerObject;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		fragmentTasks = new ArrayList<AsyncTask<?, ?, ?>>();

		markers = new ArrayList<Marker>();
		mapLocations = new ArrayList<EntryMapFragment.MapLocation>();
		// The maps library must be initialized before BitmapDescriptorFactory or other map objects
		// are used.
		errorCode = MapsInitializer.initialize(getActivity());
		
		// The dialog is only shown on the path that builds a map, because only that path dismisses
		// it.
		if (errorCode == ConnectionResult.SUCCESS) {
			pd = new ProgressDialog(getActivity());
			pd.setCancelable(false);
			pd.setMessage("Loading...");
			pd.show();
		}
		
		super.onCreate(savedInstanceState);
	} // onCreate

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().invalidateOptionsMenu();
		
		// The layout is kept for the fragment's lifetime, so markers and listeners are set up only
		// once even if the view is requested again.
		if (layout == null) {
			layout = (RelativeLayout) inflater.inflate(R.layout.fragment_directory_as_map, container, false);
			if (errorCode == ConnectionResult.SUCCESS) {
				mapView = new MapView(getActivity());
				// The MapView has to receive its host's lifecycle calls, starting with this one;
				// the rest are forwarded in onResume, onPause, onDestroy and onLowMemory.
				mapView.onCreate(savedInstanceState);
				
				RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				lParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				mapView.setLayoutParams(lParams);
				layout.addView(mapView);
				map = mapView.getMap();
				
				// A null map means nothing can be drawn, so the dialog is closed and the error
				// view revealed instead.
				if (map == null) {
					pd.dismiss();
					layout.findViewById(R.id.fragment_directory_mapview_error).setVisibility(View.VISIBLE);
					return layout;
				}
				
				if(map != null) {
					setUpMap();
				}
				
				// Without a category, pinDescriptor stays null and the markers use the default
				// pin.
				if (category != null) {
					pinDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.event_pin);
					if (category.getMapPinBitmap() != null) {
						pinDescriptor = BitmapDescriptorFactory.fromBitmap(category.getMapPinBitmap());
					}
				}
				
				// mapLocations and markers grow in step, one pair per entry with a location.
				for (Entity e : entries) {
					Location entryLoc = e.getLocation();
					if (entryLoc != null) {
						double lat = entryLoc.getLatitude(), lng = entryLoc.getLongitude();
						LatLng value = new LatLng(lat, lng);
						
						Marker mark = map.addMarker(new MarkerOptions()
						.position(value)
						.icon(pinDescriptor)
						.title(e.getName(getActivity())));
						
						mapLocations.add(new MapLocation(e, mark));
						markers.add(mark);
					}
				}
				
				// Returning true replaces the default click behaviour: the info window is shown
				// and the camera pans to the marker without changing zoom.
				map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker m) {
						m.showInfoWindow();
						map.animateCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
						return true;
					}

				});

				map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick(Marker marker) {
						MapLocation curLocation = null;
						// Each marker was added once, so at most one pair matches; a tap on an
						// unknown marker leaves curLocation null and does nothing.
						for (MapLocation m : mapLocations) {
							if (m.marker.equals(marker)) {
								curLocation = m;
							} 
						} 

						if (curLocation != null) {
							gotoPropertyList(curLocation.entity);
						}

					}

				});
				
				// Fit the camera to the bounds of all markers
				map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

					@Override
					public void onMapLoaded() {
						LatLngBounds.Builder builder = new LatLngBounds.Builder();
						for (Marker m : markers) {
							if (m.getPosition() == null) continue;
							builder.include(m.getPosition());
						}	
						
						// build() throws IllegalStateException when no position was included, i.e.
						// no entry had a location; the camera then stays put. The 100 is padding
						// in pixels around the bounds.
						try {
							CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
							map.moveCamera(cu);
						} catch (IllegalStateException iseEEEE) {	
						} 
							
						// Reached whether or not the camera could be fitted.
						pd.dismiss();
					}
					
				});
			} else {
				// Initialization failed, so no MapView exists and the lifecycle forwards skip it
				// through their null checks.
				layout.findViewById(R.id.fragment_directory_mapview_error).setVisibility(View.VISIBLE);
			} 
		} 
		return layout;
	} // onCreateView

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	} // onCreateOptionsMenu
	
	@Override
	public void onPause() {

		for (AsyncTask<?, ?, ?> task : this.fragmentTasks) {
			task.cancel(true);
		}
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
		
	} // onPause

	@Override
	public void onResume() {
		
		if (mapView != null) {
			mapView.onResume();
		}
		
		super.onResume();

	} // onResume

	@Override
	public void onDestroy() { 
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}
	} // onDestroy
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null) {
			PLog.ft("Low memory!");
			mapView.onLowMemory();
		}
	} // onLowMemory
	
	private void setUpMap() {
		// Turns on the my-location layer and its button in the map's UI.
		map.getUiSettings().setMyLocationButtonEnabled(true);
		map.setMyLocationEnabled(true);
		MapsInitializer.initialize(getActivity());
	}
	
	/**
	 * Reuses the injected handler object when present, so its entry_id is overwritten in place,
	 * otherwise a new one. It then asks the delegator to open PROPERTY_LIST; nothing happens if
	 * the host is not a DrawerBaseActivity.
	 */
	public void gotoPropertyList(Entity e) {
		// handler object
		Directory2Delegator.HandlerObject handlerObject = new Directory2Delegator.HandlerObject();
		
		if(this.handlerObject != null) {
			handlerObject = this.handlerObject;
		}
		
		handlerObject.entry_id = e.getID();
		
		Directory2Delegator delegator = new Directory2Delegator();
		if(getActivity() instanceof DrawerBaseActivity) {
			DrawerBaseActivity dba = (DrawerBaseActivity)getActivity();
			delegator.handle(dba, Directory2Delegator.PROPERTY_LIST, handlerObject);
		}
	}
	
	/**
	 * Links an entity to the marker drawn for it.
	 */
	public class MapLocation {
		public Entity entity;
		public Marker marker;
		
		public MapLocation(Entity e, Marker m) {
			this.entity = e; this.marker = m;
		}
	}
	
}
