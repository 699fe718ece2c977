/*
 * Shows an impound lot and a remembered car position on a Google map, and draws driving routes
 * between places the user types or their current position. setUpMap reads the impound coordinates
 * and page text from a JSON argument, places a tow-truck marker, and restores any car pin stored
 * in default shared preferences as a LatLng string. The options menu marks or clears that pin,
 * writing the same preferences, and opens the photo, notes or impound-page fragments. The
 * directions dialog fills s1 and s2, which DrivingDirectionsAsyncTask reads off the main thread to
 * fetch a route and draw it as a red polyline. The camera position is saved in onPause and
 * restored in onResume.
 */
package com.fenrero.pfclient.module.findmycar.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.HTMLWebViewFragment;
import com.fenrero.pfclient.util.GoogleMapDirection;
import com.fenrero.pfclient.util.location.GPSTracker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class FindMyCarMapFragment extends BaseFragment implements LocationListener, GoogleMap.OnMarkerClickListener {
	
	// Variables
	
	private GoogleMap map;	
	private MapView mapView;
	/**
	 * carMark is placed by the mark menu item during this session, while carMarkMemory is restored
	 * from preferences in setUpMap; the menu treats either being non-null as a marked car.
	 */
	private Marker impoundMark, carMark, carMarkMemory; // mark car/impound location
	/**
	 * carLatLng is also the output of grabLatLngFromString, so setUpMap first sets it to the
	 * impound position, and a stored car position may then overwrite it.
	 */
	private LatLng myLatLng, impound, carLatLng;
	private String impoundHtml;
	private Polyline polyline;
	private LocationManager locationManager;
	private Location myLocation;
	private GPSTracker gps;
	private SharedPreferences sp;
	/**
	 * Mirrors the find_my_car_decision preference; it becomes true once the user picks "don't
	 * remind me", and that stops the startup dialog from appearing.
	 */
	private boolean decision = false; 
	/**
	 * Mirrors the location_noted preference, which is always written together with car_location.
	 */
	private boolean locationNoted = false;
	/**
	 * Set when the impound page opens, so the next onPrepareOptionsMenu empties the menu once;
	 * onResume resets it.
	 */
	private boolean htmlPressed = false;
	private Location mockLocation;
	private LatLng mockLatLng;
	/**
	 * latitude and longitude hold the impound coordinates from parseJSON; carLatitude and
	 * carLongitude are written by grabLatLngFromString.
	 */
	private double carLatitude, carLongitude, latitude, longitude;	
	private String s1, s2; // Strings to hold search terms for Directions AsyncTask
	/**
	 * Camera position saved in onPause, consumed and nulled in onResume.
	 */
	private CameraPosition cp;		
	private JSONObject impoundLocation; // JSON object for impound location

	
	// JSON Strings to parse
	private static final String IMPOUND_LOCATION_TAG = "impound_location";
	private static final String IMPOUND_LOCATION_LONGITUDE_TAG = "longitude";
	private static final String IMPOUND_LOCATION_LATITUDE_TAG = "latitude";
	private static final String IMPOUND_HTML_TAG = "impound_html";

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		gps = new GPSTracker(getActivity());
		// A single fix taken at creation; the directions dialog later uses it as the start point,
		// while the mark item asks gps for a fresh position.
		myLocation = gps.getLocation();
		locationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		// Requests GPS updates at most every 400 ms and only after 1000 m of movement; onDestroy
		// must remove this registration.
		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 400, 1000, FindMyCarMapFragment.this);
		s1 = "";
		s2 = "";
		
		// Shared Preferences for launching startup dialog, retaining car location
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		decision = sp.getBoolean("find_my_car_decision",false);
		// The preference is read once per creation, so "don't remind me" takes effect from the
		// next time the fragment is created.
		if (!decision){
			startupDialog();
		}
		
		
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_find_my_car_map, container, false);
		mapView = (MapView) v.findViewById(R.id.mapview_findmycar);
		// MapView needs its host's lifecycle forwarded; onCreate must come before getMap, and
		// onPause, onResume, onDestroy and onLowMemory forward the rest.
		mapView.onCreate(savedInstanceState);
		map = mapView.getMap();
		// getMap can return null when the map is not available, and then no markers are placed.
		if (map != null) {
			setUpMap();
		}
		return v;
	}

	private void startupDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String message = getActivity().getResources().getString(R.string.find_my_car_startup_dialog);
		final String okButton = getString(android.R.string.ok);
		final String dontButton = getString(R.string.stock_dont_remind_me);
		
		builder.setMessage(message);
		// Only the negative button stores the decision; OK merely dismisses, so the dialog returns
		// on the next creation.
		builder.setNegativeButton(dontButton, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sp.edit().putBoolean("find_my_car_decision", true).apply();
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		
		builder.show();
		
	}

	private void setUpMap() {
		map.getUiSettings().setMyLocationButtonEnabled(true); // Show the my-location button
		map.setMyLocationEnabled(true); // Turn on/off location ability

		MapsInitializer.initialize(this.getActivity());
		Bundle bundle = getArguments();
		// Without arguments there is no impound marker and no marker listener, which is what lets
		// onMarkerClick read impoundMark safely.
		if (bundle != null){
			parseJSON(bundle.getString("com.fenrero.pfclient.bundle.TARGET"));
			impound = new LatLng(latitude, longitude);
			impoundMark = map.addMarker(new MarkerOptions()
					.position(impound)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.map_tow_truck)));
			// Sets carLatLng to the impound position via the LatLng string form, e.g. "lat/lng:
			// (45.5,-122.6)".
			grabLatLngFromString(impound.toString());
			map.setOnMarkerClickListener(FindMyCarMapFragment.this);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(impound, 10));
			// The camera jumps to the impound at zoom 10, then animates to zoom 10 over 2000 ms.
			map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
			locationNoted = sp.getBoolean("location_noted", false);
			if (locationNoted){
				String s = sp.getString("car_location", "");
				// location_noted can be true while car_location is empty; in that case no pin is
				// restored.
				if (!s.equals("")){
					grabLatLngFromString(s);
					carMarkMemory = map
							.addMarker(new MarkerOptions()
									.position(carLatLng)
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.car_pin)));
				}
				
			}
		}
		
		
	} 

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_find_my_car, menu);
		MenuItem item1 = menu.findItem(R.id.menu_mark);
		item1.setVisible(true);
		MenuItem item2 = menu.findItem(R.id.menu_directions);
		item2.setVisible(true);
	
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// With a restored pin the menu is inflated again so the mark item reads Clear, which
		// matches what selecting it will do.
		if (carMarkMemory != null){
			menu.clear();
			getActivity().getMenuInflater().inflate(R.menu.menu_find_my_car, menu);
			MenuItem mark = menu.findItem(R.id.menu_mark);
			String clrStr = getActivity().getResources().getString(R.string.stock_clear);
			mark.setTitle(clrStr);
		}
		else if (htmlPressed){
			// After the impound page opens, the menu is emptied once so these items don't linger
			// there; dropping the flag lets later preparations keep the items.
			menu.clear();
			htmlPressed = false;
		}
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int curItemId = item.getItemId();
		if (curItemId == R.id.menu_mark) {
			String clrStr = getActivity().getResources().getString(R.string.stock_clear);
			// The title is set to Clear before the test, so which branch runs depends only on
			// whether a car pin exists.
			item.setTitle(clrStr);
			if (item.getTitle().equals(clrStr) && (carMark != null || carMarkMemory != null)){
				if (carMark != null) carMark.remove();
				if (carMarkMemory != null) carMarkMemory.remove();
				carMark = null;
				// An empty car_location together with location_noted false makes the next setUpMap
				// skip restoring a pin.
				sp.edit().putString("car_location", "").apply();
				locationNoted = false;
				sp.edit().putBoolean("location_noted", locationNoted).apply();
				String mrkStr = getActivity().getResources().getString(R.string.find_my_car_button_mark);
				item.setTitle(mrkStr);
				carMarkMemory = null;
			}
			else {
				// Uses the tracker's current coordinates, not the myLocation fix taken in
				// onCreate.
				myLatLng = new LatLng(gps.getLatitude(), gps.getLongitude());
				carLatLng = myLatLng;
				if (carMarkMemory != null) carMarkMemory.remove();
				carMark = map
						.addMarker(new MarkerOptions()
								.position(carLatLng)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.car_pin)));
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(carLatLng, 15));
				// Stored as LatLng.toString(), e.g. "lat/lng: (45.5,-122.6)", which is the form
				// grabLatLngFromString parses back.
				sp.edit().putString("car_location", carLatLng.toString()).apply();
				locationNoted = true;
				sp.edit().putBoolean("location_noted", locationNoted).apply();
				item.setTitle(clrStr);
			}
				
			
		} else if (curItemId == R.id.menu_photo) {
			goToPhoto();
		} else if (curItemId == R.id.menu_notes) {
			goToNotes();
		} else if (curItemId == R.id.menu_impound) {
			String mpnStr = getActivity().getResources().getString(R.string.find_my_car_button_impound);
			goToImpoundHtml(mpnStr);
		} else if (curItemId == R.id.menu_directions) {

			AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			final LinearLayout dialog_layout = (LinearLayout) inflater.inflate(
					R.layout.dialog_directions, null);

			adb.setView(dialog_layout);
			// Put two text fields on dialog.
			final EditText start = (EditText) dialog_layout
					.findViewById(R.id.directions_start);
			final EditText end = (EditText) dialog_layout
					.findViewById(R.id.directions_end);
			
			String pstvString = getActivity().getResources().getString(R.string.stock_search);
			adb.setPositiveButton(pstvString,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// s1 and s2 are the desired search terms. Set up
							// DrivingDirections task to convert to a url string for
							// google api
							s1 = start.getText().toString();
							s2 = end.getText().toString();
							
							// A search needs a destination, so an empty one replaces the
							// directions dialog with a prompt.
							if (s2.equals(null) || s2.equals("")){
					            final String pmptString = getActivity().getResources().getString(R.string.find_my_car_dialog_prompt_search);
					    		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					    		builder.setMessage(pmptString);
					    		builder.setNeutralButton(getString(R.string.stock_okay), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
					    		builder.show();
					            dialog.dismiss();
							}
							else{
								// The terms are encoded because they are placed into a
								// request URL.
								s1 = Uri.encode(s1);
								s2 = Uri.encode(s2);
								// Uses the location captured in onCreate, not a live fix; without a
								// fix then, a typed start is still searched.
								if (myLocation != null) {
									myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
								}
								// The task reads s1, s2 and myLatLng from the fragment's fields,
								// so they must be set before execute.
								new DrivingDirectionsAsyncTask().execute();
									
							}
							

						}
					});
			adb.setNegativeButton(getString(R.string.stock_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();

						}
					});
			adb.show();


		}
		// Returns the superclass result even for items handled above.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Parses the LatLng.toString() form by skipping the 10-character "lat/lng: (" prefix, reading
	 * the latitude up to the first comma and the longitude up to the final ")"; "lat/lng:
	 * (45.5,-122.6)" gives 45.5 and -122.6. It writes carLatitude, carLongitude and carLatLng, and
	 * any other format throws from substring or parseDouble.
	 */
	private void grabLatLngFromString(String s){
		String lat = s.substring(10, s.indexOf(","));
		String lng = s.substring(s.indexOf(",") + 1, s.length() - 1);
		carLatitude = Double.parseDouble(lat);
		carLongitude = Double.parseDouble(lng);
		carLatLng = new LatLng(carLatitude, carLongitude);
	}
	
	/**
	 * onPreExecute shows a progress dialog, doInBackground builds the polyline options and bounds
	 * from the fetched document, and onPostExecute, on the main thread, draws them or reports
	 * failure and then always dismisses the dialog.
	 */
	private class DrivingDirectionsAsyncTask extends AsyncTask<Void, Void, Void>{
		
		private ProgressDialog pd;
			private GoogleMapDirection gmd;
			private Document doc;
			private ArrayList<LatLng> directionPoint;
			private PolylineOptions polylineOpt;
			private LatLngBounds bounds; // A Latitude-Longitude rectangle, used
											// to set zoom extents		
			private boolean exception = false;

		/* This boolean flag becomes true if no directions document
		* could be retrieved. It is referenced later in onPostExecute.*/
			
			@Override
			protected void onPreExecute(){
				super.onPreExecute();
				String ldngString = getActivity().getResources().getString(R.string.find_my_car_dialog_loading);
				pd = new ProgressDialog(getActivity());
				// Not cancelable, so the user waits until onPostExecute dismisses it.
				pd.setCancelable(false);
				pd.setMessage(ldngString); // Display loading dialog
				pd.show();

			}
		
			
			@Override
			protected Void doInBackground(Void... params) {
				
				gmd = new GoogleMapDirection(); // An instance of the object class
													// that does all the work.
				doc = null; // The xml document
				directionPoint = null; // Used to hold points along the path

				// If the editText field has not been written to, just search from
				// user's location
				if (s1.equals(null) || s1.equals("")) {
					doc = gmd.getDocument(myLatLng, s2, "driving");
				} else {
					doc = gmd.getDocument(s1, s2, "driving");
				}

				// A null document means no route could be fetched; the flag sends onPostExecute to
				// the error dialog.
				if (doc != null) {
				directionPoint = gmd.getDirection(doc);
				bounds = gmd.getBounds(doc);

				if (bounds != null){

				// The options are built only when bounds exist, and onPostExecute draws only when
				// bounds are non-null, so it never draws null options.
				polylineOpt = new PolylineOptions().width(10).color(Color.RED);

				// Run through points, creating the polyline to mark the directions.
				for (int i = 0; i < directionPoint.size(); i++) {
					polylineOpt.add(directionPoint.get(i));
					}
				}
				} else exception = true;
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The previous route is removed whatever the outcome, so a failed search leaves no
				// route on the map.
				if (polyline != null) polyline.remove();
				if (bounds != null && !exception){
				polyline = map.addPolyline(polylineOpt);
				// Fits the whole route into view with 20 px of padding.
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
				} else{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setMessage(getActivity().getResources().getString(
							R.string.bad_directions_message));
					builder.setNeutralButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});

					builder.show();
				}
				pd.dismiss();
			}

	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only the impound marker opens the page; returning false keeps the map's default marker
		// handling, such as centering the camera.
		if (marker.getId().equals(impoundMark.getId())){
			String impString = getActivity().getResources().getString(R.string.find_my_car_button_impound);
			goToImpoundHtml(impString);
		}
		return false;
	}

	// Opens the Impound HTML web page
	private void goToImpoundHtml(String title) {
		// Read by onPrepareOptionsMenu to empty this fragment's menu while the page is shown.
		htmlPressed = true;
		Bundle args = new Bundle();
		// impoundHtml is null if parseJSON failed before reading impound_html.
		args.putString("com.fenrero.pfclient.bundle.TARGET", impoundHtml);
		BaseFragment frag = new HTMLWebViewFragment();
		frag.setArguments(args);
		frag.setActionBarTitle(title);
		DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
		parentActivity.showFragmentWithBackstack(frag);
	}
	
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		if (map != null){
			// Saved here because the map's camera may not survive the pause; onResume restores it.
			cp = map.getCameraPosition();
		}
	}
	
	@Override
	public void onResume() {
		mapView.onResume();
		htmlPressed = false;
		super.onResume();
		if (cp != null){
		// The map is fetched again before the camera is restored; nulling cp makes each saved
		// position apply once.
		map = mapView.getMap();
		map.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
		cp = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration from onCreate so the manager stops calling this fragment.
		locationManager.removeUpdates(FindMyCarMapFragment.this);
		mapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}


	private void goToNotes() {
		BaseFragment frag = new FindMyCarNotesFragment();
		String ntsString = getActivity().getResources().getString(R.string.find_my_car_button_notes);
		frag.setActionBarTitle(ntsString);
		DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
		parentActivity.showFragmentWithBackstack(frag);
		
	}


	private void goToPhoto() {
		BaseFragment frag = new FindMyCarPhotoFragment();
		String phtString = getActivity().getResources().getString(R.string.find_my_car_button_photo);
		frag.setActionBarTitle(phtString);
		DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
		parentActivity.showFragmentWithBackstack(frag);
		
	}
	
	/**
	 * Expects an object with impound_location holding latitude and longitude, plus impound_html.
	 * On JSONException the stack trace is printed and fields set before the failing key keep their
	 * values, so a missing impound_location leaves latitude and longitude at 0.0. A non-numeric
	 * coordinate throws NumberFormatException out to setUpMap.
	 */
	private void parseJSON(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);

			// Obtain objects from JSON String. Set them to instance variables
			// for use during map and menu construction.
			impoundLocation = jsonObj.getJSONObject(IMPOUND_LOCATION_TAG);
			String longitudeStr = impoundLocation
					.getString(IMPOUND_LOCATION_LONGITUDE_TAG);
			String latitudeStr = impoundLocation.getString(IMPOUND_LOCATION_LATITUDE_TAG);

			// Swap strings out for double variables

			longitude = Double.parseDouble(longitudeStr);
			latitude = Double.parseDouble(latitudeStr);

			// Obtain impound html string for use with menu item
			impoundHtml = jsonObj
					.getString(IMPOUND_HTML_TAG);


		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	

	
}
