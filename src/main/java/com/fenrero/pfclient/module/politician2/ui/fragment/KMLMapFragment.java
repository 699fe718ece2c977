/*
 * Shows the line placemarks of a KML file on a Google map, with a legend and optional toolbar
 * links in the options menu. onResume reads the fragment arguments and starts KMLOverlayAsyncTask.
 * The task downloads and parses the KML off the UI thread, turns each visible placemark into
 * PolylineOptions, widens a bounds builder, and records each title with its colour for the legend.
 * onPostExecute then draws the lines and fits the camera to them. The legend's checkboxes write
 * one boolean per title to the default SharedPreferences, and the task reads these to choose what
 * to draw, so changes apply on the next load.
 */
package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.util.KMLMapPlacemark;
import com.fenrero.pfclient.util.KMLMapStyle;
import com.fenrero.pfclient.util.KMLParser;
import com.fenrero.pfclient.util.NetworkUtils;
import com.fenrero.pfclient.util.URLHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class KMLMapFragment extends BaseFragment {

    private MapView mapView;
    private GoogleMap map;
    /**
     * Camera position saved in onPause and applied once on the next onResume, then cleared.
     */
    private CameraPosition cameraPosition;

    private String url;
    private String name;
    /**
     * Parallel to toolbar_names: the menu item added for toolbar_names[i] gets id i, and
     * onOptionsItemSelected uses that id to pick toolbar_urls[i].
     */
    private ArrayList<String> toolbar_urls;
    private ArrayList<String> toolbar_names;
    private SharedPreferences sp;
    /**
     * Becomes true only when the arguments carry a non-empty toolbar_names list; it gates adding
     * those menu items.
     */
    private boolean toolbar = false;

    /**
     * Set by the task on each load: kml holds the parsed placemarks, polyList the lines ready to
     * draw, and builder every drawn coordinate for the camera fit.
     */
    private ArrayList<KMLMapPlacemark> kml;
    private ArrayList<PolylineOptions> polyList;
    private PolylineOptions polyLineOptions;
    private LatLngBounds.Builder builder;

    private ArrayList<KMLMapStyle> kmlStylesArray;
    private KMLOverlayAsyncTask overlayAsyncTask;

    /**
     * Legend data as parallel lists, where colours[i] belongs to titles[i]. They are not reset
     * between loads, and each title is kept once with the first colour seen for it.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> colours = new ArrayList<>();

    private boolean wasLoaded = false;
    /**
     * Set when the download fails or no placemark list comes back. onPostExecute then shows a
     * toast instead of drawing, and the legend receives it to show its error.
     */
    private boolean io_exception = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_kml_map, container, false);
        // The same default preferences the legend adapter writes the visibility flags into.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mapView = (MapView) v.findViewById(R.id.mapview);
        // MapView needs onCreate forwarded before use; the other lifecycle methods below forward
        // the rest of its lifecycle.
        mapView.onCreate(savedInstanceState);
        // A new MapView starts empty, so the overlay must be loaded onto it again.
        wasLoaded = false;
        return v;
    }


    /**
     * Fits the camera to every coordinate the task included, with 1 px padding. builder.build
     * throws IllegalStateException when no point was included, as happens when no line is drawn,
     * and the camera move also throws it before the map is laid out; in both cases the camera
     * stays where it was.
     */
    private void setMapBounds() {
        try {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 1);
            map.moveCamera(cu);
        } catch (IllegalStateException ignored) {
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from the XML on each prepare, so toolbar items are not added twice.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_kml_map_fragment, menu);
        if (this.toolbar) {
            for (int i=0; i < toolbar_names.size(); i++) {
                // Item id equals i, the index into toolbar_urls.
                menu.add(0, i, 0, toolbar_names.get(i));
            }
        }
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int curItemId = item.getItemId();
        // The legend is opened only when online. It gets the title and colour lists plus the
        // failure flag as arguments and is pushed on the back stack; when offline, a toast is
        // shown and the call falls through to super.
        if (curItemId == R.id.menu_item_legend) {
            if (NetworkUtils.isOnline(getActivity())) {
                Bundle args = new Bundle();

                args.putStringArrayList("titles_list", titles);
                args.putStringArrayList("colours_list", colours);
                args.putBoolean("internet_exception", io_exception);

                KMLMapLegendFragment frag = new KMLMapLegendFragment();
                DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();

                frag.setActionBarTitle(name);
                frag.setArguments(args);
                parentActivity.showFragmentWithBackstack(frag);
                return result;

            } else {

                Toast.makeText(getActivity(), getActivity().getString(R.string
                        .error_no_internet_cms_button), Toast.LENGTH_LONG).show();

            }

        } else {
            // Any other id is taken as a toolbar index. For example, the second added item has id
            // 1 and opens toolbar_urls.get(1).
            String url = toolbar_urls.get(curItemId);
            // If the activity is not a DrawerBaseActivity, the item falls through to super.
            if ((this.getActivity() != null) && (this.getActivity() instanceof DrawerBaseActivity)) {
                DrawerBaseActivity dba = (DrawerBaseActivity) getActivity();
                URLHandler.handleOrNew(url, dba);
                return result;
            }
        }

        result = super.onOptionsItemSelected(item);
        return result;
    }

    public void handleClick(Context appContext, CMSButton cBtn) {
        //not implemented
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // The camera is captured before map is dropped so onResume can restore it.
        cameraPosition = map.getCameraPosition();
        // Clearing map makes the next onResume fetch it again.
        map = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // map is null on first resume and after every pause. wasLoaded keeps the overlay from
        // loading again on later resumes of the same view.
        if (map == null) {
            // getMap can return null; no load starts then until a later resume gets a map.
            map = mapView.getMap();
            if ((map != null) && (!wasLoaded)) {
                Bundle bundle = this.getArguments();

                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.setMyLocationEnabled(true);

                MapsInitializer.initialize(getActivity());

                // Without arguments there is no url, so no task runs.
                if (bundle != null) {

                    String title = bundle.getString("kml_title");
                    setActionBarTitle(title);
                    url = bundle.getString("kml_url");
                    name = bundle.getString("kml_name");

                    this.toolbar_names = bundle.getStringArrayList("toolbar_names");
                    this.toolbar_urls = bundle.getStringArrayList("toolbar_urls");
                    if (toolbar_names != null && (toolbar_names.size() > 0)) {
                        this.toolbar = true;
                    }

                    // A new task for each load, since an AsyncTask instance can be executed only
                    // once.
                    overlayAsyncTask = new KMLOverlayAsyncTask();
                    overlayAsyncTask.execute();
                }
            }
        }

        if (mapView != null) {
            mapView.onResume();
        }
        // Restores the camera saved in onPause, after mapView.onResume has been forwarded.
        if (cameraPosition != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            cameraPosition = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Adds a legend entry unless the title is already present, so several placemarks with one name
     * give a single row using the first colour seen. c is null when the style lookup finds
     * nothing.
     */
    private void getPlacemarkTitleAndColours(String t, String c) {

        if (!titles.contains(t)) {
            titles.add(t);
            colours.add(c);
        }

    }

    /**
     * Looks up the placemark's style id among the parsed styles and returns the colour of the
     * first match, or null when no style has that id.
     */
    private String getStyleColour(KMLMapPlacemark kmp) {
        String style = kmp.getStyle();
        String colour = null;

        for (KMLMapStyle kms : kmlStylesArray) {

            if (kms.getId().equals(style)) {
                colour = kms.getColour();
                break;
            }
        }

        return colour;
    }

    /**
     * Same lookup for the line width; 0 when no style matches, which later keeps the placemark
     * from being drawn.
     */
    private int getStyleWidth(KMLMapPlacemark kmp) {
        String style = kmp.getStyle();
        int width = 0;

        for (KMLMapStyle kms : kmlStylesArray) {

            if (kms.getId().equals(style)) {
                width = kms.getWidth();
                break;
            }
        }

        return width;
    }

    /**
     * Runs one load: view setup in onPreExecute, network and parsing in doInBackground, and
     * drawing in onPostExecute. Only the first and last of these touch views.
     */
    private class KMLOverlayAsyncTask extends AsyncTask<Void, Void, Void> {

        private KMLParser parser;
        private ProgressDialog pd;
        /**
         * Set on parser-configuration, SAX or URL errors; onPostExecute then only logs, with no
         * toast.
         */
        private boolean exception = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PLog.start();

            pd = new ProgressDialog(KMLMapFragment.this.getActivity());
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.setMessage("Loading...");
            pd.show();

            // Cleared for each load; the background step sets it again on failure.
            io_exception = false;

            // New containers for each load, so lines and bounds from an earlier load are not drawn
            // again.
            polyLineOptions = new PolylineOptions();
            KMLMapFragment.this.polyList = new ArrayList<>();
            KMLMapFragment.this.kml = new ArrayList<>();

            KMLMapFragment.this.builder = new LatLngBounds.Builder();

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // KMLParser matches local names, which a parser fills only when namespace-aware.
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XMLReader xmlReader = factory.newSAXParser().getXMLReader();
                // Both kinds of external entity are switched off, so parsing the body never makes
                // the reader open other files or URLs.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                parser = new KMLParser();

                URL aUrl = new URL(url);
                // The first connection only resolves the final URL after any redirects
                HttpURLConnection conn = (HttpURLConnection) aUrl.openConnection();
                // Timeouts in milliseconds: 10 s for each read and 15 s to connect.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);

                conn.connect();
                InputStream is = conn.getInputStream();

                // Read after getInputStream, so it reflects any redirects the connection followed.
                URL connectedUrl = conn.getURL();
                conn.disconnect();
                is.close();

                HttpURLConnection new_conn = (HttpURLConnection) connectedUrl.openConnection();
                new_conn.setReadTimeout(10000);
                new_conn.setConnectTimeout(15000);
                StringBuilder sb = new StringBuilder();
                try {
                    new_conn.connect();

                    InputStream new_is = new_conn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(new_is));
                    try {
                        String line;
                        // readLine drops line terminators, so each line gets its break back (coordinate
                        // tuples may be separated by line breaks alone) before the whole body is parsed
                        // from memory.
                        while ((line = br.readLine()) != null) {
                            sb.append(line).append('\n');
                        }
                    } finally {
                        br.close();
                    }
                } finally {
                    new_conn.disconnect();
                }

                // The parser collects placemarks and styles from the SAX events; they are read
                // back once parse returns.
                xmlReader.setContentHandler(parser);
                xmlReader.parse(new InputSource(new StringReader(sb.toString())));

                kml = parser.getPlacemarks();
                kmlStylesArray = parser.getStyles();


            } catch (ParserConfigurationException e) {
                exception = true;
                e.printStackTrace();
            } catch (SAXException e) {
                exception = true;
                e.printStackTrace();
            } catch (MalformedURLException e) {
                exception = true;
                e.printStackTrace();
            } catch (IOException e) {
                io_exception = true;
                e.printStackTrace();
            }

            // Lines are built only when the download worked and the parser returned a list.
            if ((kml != null) && (!io_exception)) {

                for (int i = 0; i < kml.size(); i++) {

                    KMLMapPlacemark kmp = kml.get(i);
                    String col;
                    int width;

                    // A non-empty style id means the colour comes from the style table; otherwise
                    // the placemark's own colour is used.
                    if (!kmp.getStyle().equals("")) {
                        col = getStyleColour(kmp);
                    } else {
                        col = kmp.getColour();
                    }

                    // The placemark's own width is used unless it is 0, in which case the style's
                    // width is used.
                    if (kmp.getWidth() == 0) {
                        width = getStyleWidth(kmp);
                    } else {
                        width = kmp.getWidth();
                    }

                    // Every placemark goes to the legend, drawn or not, so a hidden one can be
                    // ticked back on.
                    getPlacemarkTitleAndColours(kmp.getName(), col);

                    // Drawn only if the user has not unticked it in the legend (the default is
                    // true) and it has a non-zero width and a colour. For example, a style id with
                    // no matching style gives a null colour and is skipped.
                    if ((sp.getBoolean(kmp.getName(), true)) && (width != 0) && (col != null) && (!(col.isEmpty()))) {

                        // Color.parseColor turns a string such as "#FF0000" into an ARGB int.
                        polyLineOptions = new PolylineOptions().width(width).color(Color.parseColor(col));

                        for (LatLng ll : kmp.getCoordinates()) {
                            polyLineOptions.add(ll);
                            // Only drawn coordinates widen the bounds, so the camera fits what is
                            // visible.
                            builder.include(ll);
                        }

                        polyList.add(polyLineOptions);
                    }
                }
            }

            else {
                // Reached after a network failure or when the parser returned no list; marking
                // io_exception makes onPostExecute show a toast and the legend show its error.
                io_exception = true;

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // With the fragment paused there is no map to draw on; wasLoaded stays false so
            // onResume loads the overlay again.
            if (map == null) {
                pd.dismiss();
                return;
            }

            // exception is checked first: parse and URL failures are only logged, while network
            // failures show a toast.
            if (!exception) {

                if (!io_exception) {

                    for (int i = 0; i < polyList.size(); i++) {
                        map.addPolyline(polyList.get(i));

                    }

                    setMapBounds();

                } else {

                    Toast.makeText(getActivity(),
                            getActivity().getString(R.string.rss_error_no_internet),
                            Toast.LENGTH_SHORT).show();
                }

            } else {

                PLog.log("test", "something went wrong with kml");
            }

            pd.dismiss();
            // Set only after drawing, so later resumes of this view do not load again.
            wasLoaded = true;
        }
    }
}
