/*
 * Shows a Google map of route polylines for one district, plus camera and vehicle markers, all
 * driven by a CMS button's JSON. setButtonJSON must run before the map appears, because setUpMap
 * and the background task both read _featureInfo. onResume asks for the map asynchronously;
 * onMapReady then installs marker listeners, and setUpMap either starts
 * GetMapRoutesAndOverlaysTask or reacts to a changed district, after which finishOnResume resumes
 * the MapView and restores the saved camera. The task parses the config, loads icons and fetches
 * districts, paths and overlay data off the UI thread, then draws routes, overlays and bounds in
 * onPostExecute. Districts, per-district paths and overlay data persist in fields across runs,
 * while _builder is recreated for each run.
 */
package com.fenrero.pfclient.module.map.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.data.DataFetchAsyncTask;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.map.data.JsonCamera;
import com.fenrero.pfclient.module.map.data.JsonDistrict;
import com.fenrero.pfclient.module.map.data.JsonPath;
import com.fenrero.pfclient.module.map.data.JsonVehicle;
import com.fenrero.pfclient.module.map.data.JsonVehiclesDocument;
import com.fenrero.pfclient.module.map.data.MapCMSConfig;
import com.fenrero.pfclient.module.map.data.MapOverlay;
import com.fenrero.pfclient.module.map.data.MapRoute;
import com.fenrero.pfclient.module.map.data.MapRoutesInfo;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that getMapAsync(this) in onResume delivers the map to
 * onMapReady, which is where all drawing setup starts.
 */
public class MapRoutesFragment extends BaseFragment implements OnMapReadyCallback {
    /**
     * Keys and values from the CMS map JSON. In this class, CMS_MAP_ROUTES and CMS_MAP_OVERLAYS
     * select arrays in parseCMSData, and CMS_MAP_CAMERA and CMS_MAP_PLOW are compared with each
     * overlay's type in parseOverlays.
     */
    public static final String CMS_MAP_NAME="name";
    public static final String CMS_MAP_NAMEPLURAL="nameplural";
    public static final String CMS_MAP_MAP_ICON="map_icon";
    public static final String CMS_MAP_LEVELS="levels";
    public static final String CMS_MAP_COLOR_LABELS="color_labels";
    public static final String CMS_MAP_COLOURS="colors";
    public static final String CMS_MAP_DEFAULT_DISTRICT="default_district";
    public static final String CMS_MAP_ROUTES ="routes";
    public static final String CMS_MAP_OVERLAYS ="overlays";
    public static final String CMS_MAP_CAMERA ="camera";
    public static final String CMS_MAP_PLOW ="plow";
    public static final String CMS_MAP_URL="url";
    public static final String CMS_MAP_ANNOTATION_TYPE="type";
    public static final String CMS_MAP_ICON="icon";
    public static final String CMS_MAP_DESCRIPTION ="description";
    public static final String CMS_MAP_LEGEND_ICON="legend_icon";
    public static final String CMS_MAP_LEGEND_LABEL="legend_label";
    public static final String CMS_MAP_HIDE_COMMUNITY="hide_community";
    public static final String CMS_MAP_OFF_BY_DEFAULT="off_by_default";
    public static final String CMS_MAP_ANNOTATION_HEADING="annotation_heading";
    public static final String CMS_MAP_PRIORITY="priority";

    public static final String KEY_ROUTES_FORMAT="routes_format";
    public static final String DATA_HOME_LOCATION ="homelocation";
    public static final String DATA_FORMAT_WEBTECH_ROUTES ="webtech";

    public static final String CMS_CACHED_DISTRICTS="cached_districts";
    /**
     * Sentinel district value: when it is the new district, setUpMap clears the map instead of
     * fetching anything.
     */
    public static final String NO_DISTRICT_CHOSEN="no_district";

    /**
     * Every lifecycle call (create, resume, pause, save state, destroy, low memory) must be
     * forwarded to this view, or the embedded map will not render or release its resources.
     */
    private MapView _mapView;
    /**
     * Non-null only between onMapReady and onPause. onPostExecute checks it to decide whether it
     * can draw now or must flag a reload.
     */
    private GoogleMap _map;
    /**
     * Camera saved in onPause and applied once by finishOnResume, which then clears it so later
     * map callbacks don't jump back to it.
     */
    private CameraPosition _cp;
    /**
     * Parsed lazily on the first task run. It stays null when parsing reports an error, in which
     * case onPostExecute draws nothing and the next run parses again.
     */
    public MapCMSConfig _mapCMSConfig;
    /**
     * Assigned in setUpMap before any task starts, so onPostExecute can reach the activity through
     * it.
     */
    MapRoutesFragment _theFragment;
    /**
     * Becomes true once paths exist for the chosen district; nothing in this class sets it back to
     * false.
     */
    public boolean _showViewOptions;
    /**
     * Holds the button JSON together with the current district, the pending new district and the
     * overlays-changed flag. It is also handed to the legend fragment, so its state is shared with
     * that screen.
     */
    MapRoutesInfo _featureInfo;
    /**
     * Fetched once from the first route's cached-districts URL. Its being non-null is what makes
     * the options menu appear.
     */
    JsonDistrict[] _districts;
    /**
     * Per-district cache of paths, keyed by district id. A null map means no load has started yet,
     * which setUpMap uses to trigger the first fetch.
     */
    HashMap<String, JsonPath[]> _paths;
    public boolean _limitToOneRoute;
    /**
     * Keyed by asset name. Cameras and vehicles receive their overlay's icon name through setIcon,
     * so their getIcon() values look up the right descriptor here.
     */
    HashMap<String, BitmapDescriptor> _mapIcons;  //name, icon
    /**
     * Reset whenever the view is created and set once a camera fragment has been opened from an
     * info window.
     */
    boolean _showingCamera;
    /**
     * Recreated in onPreExecute for each task run and filled while drawing, so the final camera
     * fit covers only the points from that run.
     */
    private LatLngBounds.Builder _builder;          //For zooming at Routes


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called and the legend item cannot appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kml_map, container, false);
        _showingCamera = false;

        // Gets the MapView from the XML layout and creates it
        _mapView = (MapView) view.findViewById(R.id.mapview);
        // The MapView needs the saved state here to restore its own map state.
        _mapView.onCreate(savedInstanceState);

        return view;
    }

    /**
     * Fits the camera to every point added to _builder, with a 1-pixel padding. The builder's
     * build() throws when no point was included, and moveCamera can fail before the view is laid
     * out; both cases are absorbed by the catch, leaving the camera where it was.
     */
    private void setMapBounds(){
        try {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(_builder.build(), 1);
            _map.moveCamera(cu);
        }
        catch (Exception ex){
            //If we have no geo-routes, then we go with the default map-center and zoom...don't do anything
        }
    }

    /**
     * Draws one 10-pixel polyline per path of the current district, coloured by the first
     * configured MapRoute's colourFor(c). The returned flag is true when at least one coordinate
     * was drawn; numRoutes counts points, not polylines. A district with no cached paths, such as
     * the no-district sentinel, draws nothing and returns false.
     */
    private boolean addRoutesToMap(){
        PLog.t("MapRoutesFragment : addRoutesToMap called");
        int numRoutes = 0;
        String district = _featureInfo.getCurrentDistrict();
        JsonPath[] routes = _paths.get(district);
        if (routes != null){
                // A cached entry in _paths exists only after parsePaths ran with a non-empty
                // routes list, so index 0 is present whenever this line is reached.
                MapRoute route = (MapRoute) _mapCMSConfig.getRoutes().get(0);
                for (JsonPath curRoute : routes){
                    int colour = route.colourFor(curRoute.c);
                    if (curRoute.ll != null && curRoute.ll.length > 0){
                        try {
                            //For drawing Route
                            PolylineOptions polyLineOptions = new PolylineOptions().width(10).color(colour);
                            double[] ll_array = curRoute.getLL();
                            // The array interleaves latitude and longitude. For example, length 6
                            // gives three points: (ll[0],ll[1]), (ll[2],ll[3]) and (ll[4],ll[5]),
                            // and numRoutes grows by 3. An odd length adds no points, but the
                            // polyline is still added.
                            if (ll_array != null && ll_array.length % 2 == 0) {
                                for (int i = 0; i < ll_array.length; i = i + 2) {
                                    double lat_ele = ll_array[i];
                                    double lon_ele = ll_array[i + 1];
                                    LatLng curLLObj = new LatLng(lat_ele, lon_ele);
                                    polyLineOptions.add(curLLObj);
                                    _builder.include(curLLObj);
                                    numRoutes++;
                                }
                            }
                            _map.addPolyline(polyLineOptions);
                        }
                        catch (NumberFormatException nfe){
                        }
                    }

                }
            }
        PLog.t(String.format("Total number of paths to draw is : %s", numRoutes));
        return (numRoutes != 0);
    }

    /**
     * Adds markers for each visible overlay, drawing its cameras if it has any and otherwise its
     * vehicles. Marker positions enter the camera bounds only when no route points were drawn, so
     * a view with routes fits the routes alone.
     */
    private void addOverlaysToMap(boolean routesExist){
        PLog.t("MapRoutesFragment : addOverlaysToMap called");
        for (MapOverlay mo : _mapCMSConfig.getOverlays()){
            if (mo.getCameras() != null && mo.isVisible()) {
                for (JsonCamera jc : mo.getCameras()){

                    // Camera markers are drawn only when their icon loaded in getIcons; a camera
                    // whose asset was missing gets no marker.
                    BitmapDescriptor bitmap = _mapIcons.get(jc.getIcon());
                    if (bitmap != null) {
                        LatLng latLng = jc.getLatLng();
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(latLng);
                        markerOptions.icon(bitmap);
                        if (markerOptions != null && _map != null) {
                            Marker _marker = _map.addMarker(markerOptions);
                            if (_marker != null) {
                                // The title is the camera name, which the info-window listener
                                // matches to find which camera was tapped.
                                _marker.setTitle(jc.getName());
                                _marker.setSnippet("Tap to view");
                                if (!routesExist) {
                                    _builder.include(latLng);
                                }
                            }
                        }
                    }
                }
            }
            else if (mo.getVehicles() != null && mo.isVisible()){
                for (JsonVehicle jv : mo.getVehicles()){
                    BitmapDescriptor bitmap = _mapIcons.get(jv.getIcon());
                    // Unlike cameras, vehicles fall back to the bundled car pin when their overlay
                    // icon did not load.
                    if (bitmap == null){
                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.car_pin);
                    }
                    LatLng latLng = jv.getLatLng();
                    _map.addMarker(new MarkerOptions().position(latLng).icon(bitmap)).setTitle("Plow/Salter");
                    if (!routesExist) {
                        _builder.include(latLng);
                    }
                }
            }
        }
    }

    /**
     * The menu is inflated only after districts are fetched. onPostExecute calls
     * invalidateOptionsMenu so that this runs again once _districts is set, and the legend label
     * from the CMS replaces the item's default title when one is configured.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (_districts != null) {
            getActivity().getMenuInflater().inflate(R.menu.menu_kml_map_fragment, menu);
            if (_mapCMSConfig != null && _mapCMSConfig.getLegendLabel() != null) {
                MenuItem legendItem = menu.findItem(R.id.menu_item_legend);
                if (legendItem != null) {
                    legendItem.setTitle(_mapCMSConfig.getLegendLabel());
                }
            }
        }
    }

    /**
     * The legend item opens the legend fragment, passing it the districts, overlays, shared
     * feature info and one-route flag. When offline or before districts load, it shows a toast
     * instead and falls through to the superclass handler, whose result is returned. All other
     * items go straight to the superclass.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = true;
        // Handle action buttons
        int curItemId = item.getItemId();
        if (curItemId == R.id.menu_item_legend){
            if (NetworkUtils.isOnline(getActivity()) && _districts != null){
                MapRoutesLegendFragment frag = new MapRoutesLegendFragment();
                DrawerBaseActivity parentActivity = ((DrawerBaseActivity) getActivity());
                frag.setDistricts(_districts);
                frag.setOverlays(_mapCMSConfig.getOverlays());
                frag.setFeatureInfo(_featureInfo);
                frag.setLimitToOne(_limitToOneRoute);
                parentActivity.showFragmentWithBackstack(frag);
                return consume;
            }
            Toast.makeText(getActivity(), getActivity().getString(R.string.error_no_internet_cms_button), Toast.LENGTH_LONG).show();
        }
        consume = super.onOptionsItemSelected(item);

        return consume;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        _mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is saved and _map dropped here, so the next onResume requests the map again
        // and setUpMap reruns against the current district state.
        _mapView.onPause();
        if (_map != null){
            _cp = _map.getCameraPosition();
        }
        _map = null;
    }

    @Override
    public void onResume() {
        PLog.t("MapRoutesFragment : onResume called");
        super.onResume();
        // MapView.onResume itself is deferred to finishOnResume, which runs only after onMapReady
        // delivers the map.
        if (_map == null){
            _mapView.getMapAsync(this);
        }

    }

    private void finishOnResume(){
        PLog.t("MapRoutesFragment : finishOnResume called");
        _mapView.onResume();
        if (_cp != null){
            _map.moveCamera(CameraUpdateFactory.newCameraPosition(_cp));
            _cp = null;
        }
    }

    @Override public void onMapReady(GoogleMap map) {
        PLog.t("MapRoutesFragment : onMapReady called");
        _map = map;
        // Returning true replaces the default marker-tap handling, so tapping only opens the info
        // window and pans to the marker.
        _map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override public boolean onMarkerClick(Marker marker) {
                marker.showInfoWindow();
                _map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                return true;
            }
        });

        // Finds the camera whose name equals the tapped marker's title and opens
        // MapRoutesCameraFragment with its image URL, a zero timestamp, its name and all cameras
        // from that overlay. A camera without a URL opens nothing. The break ends the search only
        // within the current overlay; the outer loop still goes through the rest.
        _map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override public void onInfoWindowClick(Marker marker) {
                for (MapOverlay mo : _mapCMSConfig.getOverlays()){
                    if (mo.getCameras() != null){
                        for (JsonCamera jc : mo.getCameras()){
                            if (jc.getName().equals(marker.getTitle())){
                                String strimgurl = jc.getUrl();
                                if (strimgurl != null && strimgurl.length() > 0) {
                                    Bundle args = new Bundle();
                                    args.putString("image_url", strimgurl);
                                    args.putLong("timestamp", 0);
                                    args.putString("name", jc.getName());

                                    MapRoutesCameraFragment frag = new MapRoutesCameraFragment();
                                    frag.setArguments(args);
                                    frag.setCameras(mo.getCameras());
                                    DrawerBaseActivity parentActivity = ((DrawerBaseActivity) getActivity());
                                    parentActivity.showFragmentWithBackstack(frag);
                                    _showingCamera = true;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        });

        if (_map != null) {
            setUpMap();
        }

        finishOnResume();
    }

    /**
     * On the first call, when _paths is null, it starts the full load. Later calls act only when
     * no new district is pending or it differs from the current one. Choosing the no-district
     * sentinel clears the map, while a different real district becomes current and triggers a
     * fetch. The overlay-change reload can only run when getNewDistrict() is null, because every
     * other value reaching the inner checks is taken by the first two branches. A new district
     * equal to the current one does nothing.
     */
    private void setUpMap() {
        PLog.t("MapRoutesFragment : setUpMap called");
        _theFragment = this;

        _map.getUiSettings().setMyLocationButtonEnabled(true);
        // The Maps API requires a granted location permission for this call.
        _map.setMyLocationEnabled(true);
        // Initialises the Maps library before the task builds icons with BitmapDescriptorFactory
        // in getIcons.
        MapsInitializer.initialize(getActivity());

        if (_paths == null) {
            _paths = new HashMap<String, JsonPath[]>();
            //First call to start the AsyncTask
            new GetMapRoutesAndOverlaysTask(getActivity()).execute();
        }
        else if (_featureInfo.getNewDistrict() == null || !_featureInfo.getCurrentDistrict().equals(_featureInfo.getNewDistrict())){
            if (_featureInfo.getNewDistrict() != null && _featureInfo.getNewDistrict().equals(NO_DISTRICT_CHOSEN)){
                // Switching to no district clears all routes and markers without refetching. It
                // becomes the current one, so choosing any district later (even the same) differs.
                _featureInfo.setCurrentDistrict(NO_DISTRICT_CHOSEN);
                _map.clear();
                _mapView.invalidate();
            }
            else if (_featureInfo.getNewDistrict() != null && !_featureInfo.getCurrentDistrict().equals(_featureInfo.getNewDistrict())){
                _featureInfo.setCurrentDistrict(_featureInfo.getNewDistrict());
                // Clears the pending choice so the same selection is not treated as a new switch
                // again.
                _featureInfo.setNewDistrict("");
                new GetMapRoutesAndOverlaysTask(getActivity()).execute();
            }
            else if (_featureInfo.overlaysChanged()){
                _featureInfo.setOverlaysChanged(false);
                new GetMapRoutesAndOverlaysTask(getActivity()).execute();
            }

        }

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        _mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        _mapView.onLowMemory();
    }


    /**
     * Builds the fragment for a CMS button through ButtonDelegator, titles it with the button
     * label, logs an analytics event (category act_button, action sub_button_pushed, label =
     * button label) and pushes it on the back stack. Buttons that map to no fragment are ignored.
     */
    public void handleClick(Context appContext, CMSButton cBtn) {
        BaseFragment tFragment = ButtonDelegator.fragmentForButton(cBtn, appContext);
        if (tFragment != null) {
            String title = cBtn.getLabel();
            tFragment.setActionBarTitle(title); // be explicit
            EasyTracker.getInstance(appContext)
                    .send(MapBuilder.createEvent("act_button", "sub_button_pushed", title, null).build());

            final DrawerBaseActivity parentActivity = ((DrawerBaseActivity) getActivity());
            parentActivity.showFragmentWithBackstack(tFragment);
        }
    }



    /**
     * Reads the simple settings first and returns null when they report an error, so callers treat
     * a null result as no usable config. The routes and overlays arrays are optional and parsed
     * only when present.
     */
    public MapCMSConfig parseCMSData(JSONObject dict){
        PLog.t("MapRoutesFragment : parseCMSData called");
        MapCMSConfig mapData = new MapCMSConfig(getActivity());
        mapData.parseSimpleData(dict);
        if (mapData.isError()){
            mapData = null;
        }
        else {

            JSONArray routes = dict.optJSONArray(CMS_MAP_ROUTES);
            if (routes != null) {
                mapData.parseRoutes(routes);
            }

            JSONArray overlays = dict.optJSONArray(CMS_MAP_OVERLAYS);
            if (overlays != null) {
                mapData.parseOverlays(overlays);
            }
        }
        return mapData;
    }

    /**
     * Replaces the feature info entirely, which also discards any current or pending district
     * state. It must be called before the map becomes ready.
     */
    public void setButtonJSON(JSONObject target_json){
        _featureInfo = new MapRoutesInfo();
        _featureInfo.setButtonJSON(target_json);
    }


    private class GetMapRoutesAndOverlaysTask extends DataFetchAsyncTask {
        private ProgressDialog pd;
        public GetMapRoutesAndOverlaysTask(Activity host) {
            // The base task shows a "Loading..." dialog on the host activity while the fetch runs.
            this.showDialogOnExecute(host, "Loading...");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, giving each run an empty bounds
            // builder.
            _builder  = new LatLngBounds.Builder(); //For boundary calculation
        }


        /**
         * Downloads the district list and parses it with Gson into an array. An IOException yields
         * null, which parseRoutes treats as "not fetched yet". The connection is always
         * disconnected in the finally block.
         */
        protected JsonDistrict[] getDistricts(String stringURL){
            URL url;
            HttpURLConnection request = null;
            JsonDistrict[] districts = null;
            try {
                url = new URL(stringURL);
                request = (HttpURLConnection) url.openConnection();
                final BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream()));
                Gson gson = new Gson();
                districts = gson.fromJson(reader, JsonDistrict[].class);
                reader.close();
            } catch (IOException e) {
                //TODO: proper error handling
            } finally {
                if (request != null) {
                    request.disconnect();
                }
            }

            return districts;
        }

        /**
         * Fetches a JSON array through the base task's helper and converts each element into a
         * JsonPath. Elements that raise JSONException are skipped, so the result can be shorter
         * than the array or empty.
         */
        protected JsonPath[] getPaths(String stringURL){   //JSON Parser Form
            //get the jsonArray from URL
            JSONArray jArr = this.getJsonArrayFromUrl(stringURL);

            ArrayList<JsonPath> pathList = new ArrayList<JsonPath>();
            for(int i_p = 0; i_p < jArr.length(); i_p++) {
                try {
                    JSONObject curObj = jArr.getJSONObject(i_p);
                    JsonPath curPath = new JsonPath(curObj);
                    pathList.add(curPath);
                } catch (JSONException e) {
                }
            }

            JsonPath[] routes = new JsonPath[pathList.size()];
            pathList.toArray(routes);
            return routes;
        }

        @Override
        protected Long doInBackground(String... params) {
            handleWebtechFormat();
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            if (_map == null) {
                // The map was dropped in onPause; flag a reload so setUpMap draws again on resume.
                _featureInfo.setOverlaysChanged(true);
            }
            else if (_mapCMSConfig != null) {
                // Routes must be drawn before overlays: their result decides whether overlay
                // markers join the bounds, and setMapBounds must run last to fit everything
                // collected.
                boolean routesExist = addRoutesToMap();
                addOverlaysToMap(routesExist);
                setMapBounds();
            }
            _theFragment.getActivity().invalidateOptionsMenu();
            super.onPostExecute(result);
        }

        /**
         * The steps run in a fixed order: parse the config if needed, load icons, fetch districts,
         * fetch paths for the chosen district (which needs the districts), then fetch overlay
         * data. Without a config, none of them run.
         */
        protected boolean handleWebtechFormat(){
            PLog.t("MapRoutesFragment : handleWebtechFormat called");
            boolean rv = false;
            if (_mapCMSConfig == null){
                _mapCMSConfig = parseCMSData(_featureInfo.getButtonJSON());
            }

            if (_mapCMSConfig != null){
                getIcons();
                parseRoutes();
                boolean gotPaths = parsePaths();
                parseOverlays();
                if (gotPaths && _paths != null && _paths.size() > 0){
                    _showViewOptions = true;
                }

                // Set on every run that has a config, and passed to the legend fragment when it
                // opens.
                _limitToOneRoute = true;
            }

            return rv;
        }

        /**
         * Picks the district to show from the saved preference. A saved id is matched against the
         * fetched districts, and an unknown id falls back to the first district without being
         * saved. With no saved value, the first district is chosen and saved. For example, with
         * districts [A, B], saved B gives B, saved Z gives A, and nothing saved gives A. A saved
         * empty string returns null.
         */
        protected JsonDistrict getDistrictToDisplay(){
            PLog.t("MapRoutesFragment : getDistrictToDisplay called");
            JsonDistrict jDist = null;
            //use _districts and selected district
            String curDist = null;
            if (getActivity() != null) {
                curDist = SettingsManager.getSelectedDistrict(getActivity());
                PLog.t("CurDist is : " + curDist);
            }

            if (_districts != null && (curDist == null || !curDist.isEmpty())){

                if (curDist != null) {      //serves as selected district - preference ID

                    for (JsonDistrict district : _districts) {
                        if (district.getDistrict().equals(curDist)) {
                            jDist = district;
                            break;
                        }
                    }

                    if (jDist == null) {
                        // parseRoutes stores only non-empty arrays, so index 0 always exists here.
                        jDist = _districts[0];
                    }
                }
                else{   //select first id:
                    jDist = _districts[0];
                    SettingsManager.setSelectedDistrict(getActivity(), jDist.getDistrict());
                }
            }
            return jDist;
        }

        /**
         * Rebuilds the icon map on each run. Opening the asset first confirms it exists; a missing
         * asset throws IOException and leaves no entry. Without an attached activity, no icons
         * load at all.
         */
        protected void getIcons(){
            _mapIcons = new HashMap<String, BitmapDescriptor>();
            for (MapOverlay mo : _mapCMSConfig.getOverlays()){
                final String assetName = mo.getMapIcon();
                Activity curAct = getActivity();
                if (curAct != null){
                    AssetManager curAssets = curAct.getAssets();
                    if (curAssets != null){
                        InputStream iStream = null;
                        try {
                            iStream = curAssets.open(assetName);
                            iStream.close();

                            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromAsset(assetName);
                            if (bitmap != null) {
                                _mapIcons.put(assetName, bitmap);
                            }

                        } catch (IOException ex) {

                        }
                    }
                }
            }
        }

        protected void parseRoutes(){
            PLog.t("MapRoutesFragment : parseRoutes called");
            // Fetches districts only while _districts is null, and only from the first route's
            // cached-districts URL. A failed or empty fetch leaves it null, so the next run tries
            // again.
            if (_mapCMSConfig != null && _mapCMSConfig.getRoutes() != null && _mapCMSConfig.getRoutes().size() != 0 && _districts == null) {
                MapRoute route = (MapRoute) _mapCMSConfig.getRoutes().get(0);
                if (route != null) {
                    JsonDistrict[] districts = getDistricts(route.cachedDistrictsURL);
                    if (districts != null && districts.length != 0) {
                        _districts = districts;
                    }
                }
            }
        }

        /**
         * Records the chosen district as current, both on the shared feature info and on the
         * district itself, then uses cached paths or fetches them. Only non-empty results are
         * cached, so an empty fetch is retried next time. The result is true when paths for that
         * district are available.
         */
        protected boolean parsePaths(){
            PLog.t("MapRoutesFragment : parsePaths called");
            boolean rv = false;
            if (_mapCMSConfig != null && _mapCMSConfig.getRoutes() != null && _mapCMSConfig.getRoutes().size() != 0){
                JsonDistrict chosenDistrict = getDistrictToDisplay();
                if (chosenDistrict != null){
                    _featureInfo.setCurrentDistrict(chosenDistrict.getDistrict());
                    chosenDistrict.setCurrent(true);
                    JsonPath[] paths = _paths.get(chosenDistrict.getDistrict());
                    if (paths == null){
                        paths = getPaths(chosenDistrict.getUrl());
                        if (paths != null && paths.length != 0){
                            _paths.put(chosenDistrict.getDistrict(), paths);
                            rv = true;
                        }
                    }
                    else{
                        rv = true;
                    }
                }
            }

            return rv;
        }

        /**
         * Fetches data only for overlays that have neither cameras nor vehicles yet, so each
         * overlay is downloaded once for the life of the config. Types other than camera and plow
         * are ignored. Visibility is read from the saved disabled-overlay setting only when data
         * arrives, and every item is tagged with its overlay's icon name so the icon lookup
         * matches.
         */
        protected boolean parseOverlays(){
            PLog.t("MapRoutesFragment : parseOverlays called");
            boolean rv = true;
            for (MapOverlay mo : _mapCMSConfig.getOverlays()){

                if (mo.getCameras() == null && mo.getVehicles() == null) {  //not already gotten
                    String annotationType = mo.getType();

                    if (annotationType.equals(CMS_MAP_CAMERA)) {
                        String annotationURL = mo.getURL();
                        JsonCamera[] cams = JsonCamera.getCameras(annotationURL);
                        if (cams != null) {
                            for (JsonCamera jc : cams) {
                                jc.setIcon(mo.getMapIcon());
                            }
                            // An overlay whose fetch returned null keeps no cameras, so it is
                            // fetched again on the next run.
                            mo.setVisible(!SettingsManager.isOverlayDisabled(getActivity(), mo.getName()));
                            mo.setCameras(cams);
                        }
                    }
                    else if (annotationType.equals(CMS_MAP_PLOW)) {
                        String annotationURL = mo.getURL();
                        JsonVehicle[] vehicles = JsonVehiclesDocument.getVehicles(annotationURL);
                        if (vehicles != null) {
                            for (JsonVehicle jv : vehicles) {
                                jv.setIcon(mo.getMapIcon());
                            }
                            mo.setVisible(!SettingsManager.isOverlayDisabled(getActivity(), mo.getName()));
                            mo.setVehicles(vehicles);
                        }
                    }
                }
            }
            return rv;
        }
    }

    enum WTRouteStatusEnum{
        kWTClear, kWTShort, kWTMedium, kWTLong, kWTExtraLong
    }

}
