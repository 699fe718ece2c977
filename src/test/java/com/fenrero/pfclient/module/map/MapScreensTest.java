/*
 * Drives the started app through its map screens against the stub server. It checks what is drawn,
 * read from the GoogleMap's polylines and markers, from screenshot pixels, and from the requests
 * the server logged. AppDriver opens the main screen and presses drawer buttons, and each test
 * then reaches the fragment now shown and its MapView. The helpers lines and titles turn a map
 * into one comparable string. shot draws the whole window into a bitmap that centre samples at a
 * view's middle, and also writes it out as a PNG.
 */
package com.fenrero.pfclient.module.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.map.data.JsonCamera;
import com.fenrero.pfclient.module.map.ui.fragment.MapFavWebcamsFragment;
import com.fenrero.pfclient.module.map.ui.fragment.MapRoutesCameraFragment;
import com.fenrero.pfclient.module.map.ui.fragment.MapRoutesFragment;
import com.fenrero.pfclient.module.map.ui.fragment.MapRoutesLegendFragment;
import com.fenrero.pfclient.module.map.ui.fragment.MapRoutesRouteLegendEntryFragment;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;
import com.fenrero.pfclient.module.politician2.ui.fragment.KMLMapFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.MapFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.URLWebViewFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Native graphics mode makes drawing into a Bitmap produce real pixels, which the colour checks
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScreensTest {

    @BeforeClass
    public static void server() {
        // Runs once for the class, before any test opens the app; every test here reads its data
        // and images from this server.
        AppDriver.startServer();
    }

    @Test
    public void townMapShowsTheServedLevelImage() throws Exception {
        MainScreenActivity main = AppDriver.openMain();
        AppDriver.press(main, "Town map");
        MapFragment f = (MapFragment) AppDriver.currentFragment(main);
        // town_map.png: a dark grey cross on green, centred
        assertEquals(0xff3c3c3c, centre(shot(main, "town_map"), ((ViewGroup) f.getView()).getChildAt(0)));
        // Exactly one GET of the level image is logged for this path.
        assertEquals(1, StubServer.requests("GET", "/media/town_map.png").size());
    }

    @Test
    public void trailsMapDrawsKmlRoutesInTheirStylesAndTheLegendHidesOne() throws Exception {
        MainScreenActivity main = AppDriver.openMain();
        AppDriver.press(main, "Trails map");
        shot(main, "trails_map");
        // document-level styles (red, blue: width 4.6 rounds to 5), an inline one (green); the
        // first route's tuples are on separate lines
        assertEquals("ffdd0000 6.0 4|ff0066dd 5.0 3|ff00aa00 3.0 2|", lines(kmlMap(main)));

        // The legend replaces the map with a list that has one row per placemark, three here.
        shadowOf(main).clickMenuItem(R.id.menu_item_legend);
        AppDriver.idle();
        ListView legend = (ListView) AppDriver.currentFragment(main).getView().findViewById(R.id.kml_map_legend);
        assertEquals(3, legend.getAdapter().getCount());
        // Row 1 is asked of the adapter directly, with no convertView. Its checkbox click stores
        // false under that route's name, North Hill Loop.
        View row = legend.getAdapter().getView(1, null, legend);
        ((CheckBox) row.findViewById(R.id.kml_checkbox)).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("North Hill Loop", true));

        // Back on the map, the hidden route's blue line is gone, and the other two keep their
        // order and styles.
        shadowOf(main).clickMenuItem(R.id.kml_view_map);
        AppDriver.idle();
        assertEquals("ffdd0000 6.0 4|ff00aa00 3.0 2|", lines(kmlMap(main)));

        // The menu item with id 0 leads to a URLWebViewFragment; the assertion pins the address
        // its web view last loaded.
        shadowOf(main).clickMenuItem(0);
        AppDriver.idle();
        android.webkit.WebView web = (android.webkit.WebView) ((URLWebViewFragment) AppDriver.currentFragment(main))
                .getView().findViewById(R.id.fragment_urlwebview_webview);
        assertEquals("http://localhost:8089/maps/info/trails.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void snowRoutesDrawTheDistrictAndItsCamerasOpenWithFavourites() throws Exception {
        MainScreenActivity main = AppDriver.openMain();
        AppDriver.press(main, "Snow routes");
        GoogleMap map = routesMap(main);
        shot(main, "snow_routes");
        // Two district lines, red and blue, each width 10 with three points. Markers are the three
        // cameras by name, then two Plow/Salter markers, and opening the screen leaves North as
        // the selected district.
        assertEquals("ffff0000 10.0 3|ff0066ff 10.0 3|", lines(map));
        assertEquals("Harbour Bridge|Main Street|North Hill|Plow/Salter|Plow/Salter|", titles(map));
        assertEquals("North", SettingsManager.getSelectedDistrict(main));

        // Index 1 is Main Street, as the title order checked above fixes.
        Marker mainStreet = map.getMarkers().get(1);
        map.performMarkerClick(mainStreet);
        assertEquals("Tap to view", mainStreet.getSnippet());
        // After the marker click has set the snippet, an info-window click opens the camera
        // fragment; its second child shows the served image.
        map.performInfoWindowClick(mainStreet);
        AppDriver.idle();
        MapRoutesCameraFragment camera = (MapRoutesCameraFragment) AppDriver.currentFragment(main);
        // cam_main_street.png: a grey cross
        assertEquals(0xff5a5a5a, centre(shot(main, "snow_routes_camera"), ((ViewGroup) camera.getView()).getChildAt(1)));

        // Adding to favourites stores the id list as the string [1] under fav_cams, the same form
        // the webcams test writes.
        shadowOf(main).clickMenuItem(R.id.menu_map_routes_fav_add);
        assertEquals("[1]", PreferenceManager.getDefaultSharedPreferences(main).getString("fav_cams", null));
    }

    @Test
    public void theLegendTurnsTheDistrictOffAndOnAndTheCamerasOff() throws Exception {
        MainScreenActivity main = AppDriver.openMain();
        AppDriver.press(main, "Snow routes");
        // Pass 0 unticks the district, so no lines are drawn. Pass 1 ticks it again, and both
        // lines return with their first styles.
        for (int pass = 0; pass < 2; pass++) {
            shadowOf(main).clickMenuItem(R.id.menu_item_legend);
            AppDriver.idle();
            MapRoutesLegendFragment legend = (MapRoutesLegendFragment) AppDriver.currentFragment(main);
            ListView rows = (ListView) legend.getView().findViewById(R.id.map_routes_legend);
            // Row 0 is the district; clicking it pushes its entry fragment on top of the legend.
            rows.performItemClick(null, 0, 0);
            AppDriver.idle();
            MapRoutesRouteLegendEntryFragment entry = (MapRoutesRouteLegendEntryFragment) AppDriver.currentFragment(main);
            entry.getView().findViewById(R.id.fragment_map_routes_legend_entry_checkbox).performClick();
            // Two pops remove the entry and then the legend, leaving the map, which redraws from
            // the new setting once idle.
            main.getFragmentManager().popBackStackImmediate();
            main.getFragmentManager().popBackStackImmediate();
            AppDriver.idle();
            assertEquals(pass == 0 ? "" : "ffff0000 10.0 3|ff0066ff 10.0 3|", lines(routesMap(main)));
        }
        // the overlay rows follow the districts and a spacer: switch the cameras off
        shadowOf(main).clickMenuItem(R.id.menu_item_legend);
        AppDriver.idle();
        ((ListView) AppDriver.currentFragment(main).getView().findViewById(R.id.map_routes_legend)).performItemClick(null, 3, 3);
        AppDriver.idle();
        AppDriver.currentFragment(main).getView().findViewById(R.id.fragment_map_routes_legend_entry_checkbox).performClick();
        main.getFragmentManager().popBackStackImmediate();
        main.getFragmentManager().popBackStackImmediate();
        AppDriver.idle();
        assertEquals("Plow/Salter|Plow/Salter|", titles(routesMap(main)));
    }

    @Test
    public void webcamsListFavouritesFirstAndOpenTheCamera() throws Exception {
        // Stored before openMain so the webcams screen finds it on its first read.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("fav_cams", "[2,7]").commit(); // 7: a camera the server no longer lists
        MainScreenActivity main = AppDriver.openMain();
        AppDriver.press(main, "Webcams");
        MapFavWebcamsFragment f = (MapFavWebcamsFragment) AppDriver.currentFragment(main);
        ListView list = (ListView) f.getView().findViewById(R.id.map_routes_legend);
        shot(main, "webcams");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((JsonCamera) list.getAdapter().getItem(i)).getName()).append('|');
        }
        // Section headers are list items too. The favourites section holds only North Hill,
        // because id 7 matches no listed camera, and then every camera follows.
        assertEquals("Favorites:|North Hill|All Cameras:|Harbour Bridge|Main Street|North Hill|", names.toString());

        // Position 1 is North Hill under the favourites header. Opening it fetches that camera's
        // image exactly once.
        list.performItemClick(null, 1, 1);
        AppDriver.idle();
        assertTrue(AppDriver.currentFragment(main) instanceof MapRoutesCameraFragment);
        assertEquals(1, StubServer.requests("GET", "/maps/webcams/cam_north_hill.png").size());
    }

    private static GoogleMap kmlMap(Activity main) {
        // Both helpers cast the current fragment, so calling one while another screen is shown
        // throws ClassCastException.
        return ((MapView) ((KMLMapFragment) AppDriver.currentFragment(main)).getView().findViewById(R.id.mapview)).getMap();
    }

    private static GoogleMap routesMap(Activity main) {
        return ((MapView) ((MapRoutesFragment) AppDriver.currentFragment(main)).getView().findViewById(R.id.mapview)).getMap();
    }

    /** colour, width and point count of each drawn polyline */
    static String lines(GoogleMap map) {
        StringBuilder b = new StringBuilder();
        for (Polyline p : map.getPolylines()) {
            b.append(Integer.toHexString(p.getColor())).append(' ').append(p.getWidth()).append(' ')
                    .append(p.getPoints().size()).append('|');
        }
        return b.toString();
    }

    /**
     * Marker titles in the map's order, each ended by '|'; no markers gives the empty string.
     */
    static String titles(GoogleMap map) {
        StringBuilder b = new StringBuilder();
        for (Marker m : map.getMarkers()) {
            b.append(m.getTitle()).append('|');
        }
        return b.toString();
    }

    /** The screenshot's pixel at the middle of the view. */
    private static int centre(Bitmap shot, View v) {
        // getLocationInWindow gives the view's top-left in window coordinates. These match the
        // bitmap's coordinates because shot draws the decor view from its origin.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return shot.getPixel(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
    }

    /** Draws the activity's window and saves it under <build dir>/screens/. */
    public static Bitmap shot(Activity a, String name) throws Exception {
        View screen = a.getWindow().getDecorView();
        // The decor view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The screens folder is made next to the folder that holds robolectric.properties on the
        // test classpath.
        File dir = new File(new File(MapScreensTest.class.getResource("/robolectric.properties").toURI())
                .getParentFile().getParentFile(), "screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        // PNG is lossless, so the quality argument of 100 has no effect on the saved pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return bitmap;
    }
}
