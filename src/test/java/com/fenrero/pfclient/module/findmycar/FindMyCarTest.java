/*
 * Exercises the find-my-car screen under Robolectric with native graphics: marking the car at the
 * device's GPS fix, drawing driving routes served by the stub server, and storing notes and photos
 * in the default shared preferences. The stub server starts once per class, and each test grants
 * location permission before it runs. Tests that need a fix call deviceHasAFix before opening, or
 * reopening, the screen. Map state is read through map() and positions(), and directions() fills
 * in and submits the directions dialog.
 */
package com.fenrero.pfclient.module.findmycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.findmycar.ui.fragment.FindMyCarMapFragment;
import com.fenrero.pfclient.module.map.MapScreensTest;
import com.fenrero.pfclient.module.politician2.ui.fragment.HTMLWebViewFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindMyCarTest {

    @BeforeClass
    public static void server() {
        // Runs once for the whole class; every test then talks to the same stub server.
        AppDriver.startServer();
    }

    @Before
    public void locationAllowed() {
        // Granted before each test so the screen can ask for the device's location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device gets a GPS fix at 44.651,-63.58. */
    private static void deviceHasAFix() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Enabling the GPS provider and setting its last known location on the shadow
        // LocationManager is all the setup a fix needs.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.651);
        here.setLongitude(-63.58);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void marksTheCarWhereTheDeviceIsClearsItAndMarksItAgain() throws Exception {
        deviceHasAFix();
        MainScreenActivity main = AppDriver.openMain();
        AppDriver.press(main, "Find my car");
        // The first open shows a hint dialog; it is dismissed before the map is read.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Tap Mark"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        GoogleMap map = map(main);
        // Before any Mark there is already one marker at 44.66,-63.61, which is also the end of
        // the Impound Lot route below.
        assertEquals("lat/lng: (44.66,-63.61)|", positions(map));

        // Mark adds a second marker at the fix (44.651,-63.58). Pressing the same item again
        // removes it, leaving only the first marker.
        shadowOf(main).clickMenuItem(R.id.menu_mark);
        MapScreensTest.shot(main, "find_my_car");
        assertEquals("lat/lng: (44.66,-63.61)|lat/lng: (44.651,-63.58)|", positions(map));
        shadowOf(main).clickMenuItem(R.id.menu_mark);
        assertEquals("lat/lng: (44.66,-63.61)|", positions(map));
        // after a Clear, Mark marks the car again
        shadowOf(main).clickMenuItem(R.id.menu_mark);
        assertEquals("lat/lng: (44.66,-63.61)|lat/lng: (44.651,-63.58)|", positions(map));
    }

    @Test
    public void directionsDrawTheServedRouteOrSayThereIsNone() throws Exception {
        MainScreenActivity main = AppDriver.openMain();
        AppDriver.press(main, "Find my car");
        GoogleMap map = map(main);
        // no GPS fix: a typed start is searched, the device's own position is not
        directions(main, "North Hill", "Harbour");
        MapScreensTest.shot(main, "find_my_car_directions");
        // The route is drawn as the first polyline, in opaque red (ARGB 0xffff0000).
        assertEquals(0xffff0000, map.getPolylines().get(0).getColor());
        // The drawn points repeat the middle corner, as served for this route.
        assertEquals("[lat/lng: (44.673,-63.598), lat/lng: (44.673,-63.57), lat/lng: (44.673,-63.57), lat/lng: (44.646,-63.57)]",
                map.getPolylines().get(0).getPoints().toString());
        // The request carries the typed start and end URL-encoded, with fixed sensor, units and
        // mode parameters.
        assertEquals("/maps/api/directions/xml?origin=North%20Hill&destination=Harbour&sensor=false&units=metric&mode=driving",
                StubServer.requests("GET", "/maps/api/directions/xml").get(0).pathAndQuery());
        // With an empty start and no fix there is nothing to route from, so no polyline is drawn
        // and the bad-directions message is shown.
        directions(main, "", "Harbour");
        assertEquals(0, map.getPolylines().size());
        assertEquals(main.getString(R.string.bad_directions_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        deviceHasAFix();
        // The screen is reopened so it sees the fix that was just set. An empty start then routes
        // from 44.651,-63.58.
        AppDriver.press(main, "Find my car");
        map = map(main);
        directions(main, "", "Impound Lot");
        assertEquals("[lat/lng: (44.651,-63.58), lat/lng: (44.651,-63.61), lat/lng: (44.651,-63.61), lat/lng: (44.66,-63.61)]",
                map.getPolylines().get(0).getPoints().toString());
        // A destination the server has no route for also clears the route and shows the same
        // message.
        directions(main, "", "Nowhere Special");
        assertEquals(0, map.getPolylines().size());
        assertEquals(main.getString(R.string.bad_directions_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void notesPhotoAndTheImpoundPage() throws Exception {
        MainScreenActivity main = AppDriver.openMain();
        AppDriver.press(main, "Find my car");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);

        shadowOf(main).clickMenuItem(R.id.menu_notes);
        AppDriver.idle();
        ((EditText) main.findViewById(R.id.findmycar_notes_editText)).setText("Level 2, row F");
        assertEquals("Level 2, row F", sp.getString("find_my_car_notes", null));
        // Popping the back stack returns to the map screen.
        main.getFragmentManager().popBackStackImmediate();

        shadowOf(main).clickMenuItem(R.id.menu_photo);
        AppDriver.idle();
        main.findViewById(R.id.findmycar_photo_library).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 40x30 PNG is written to the cache directory so the screen has a file to decode
        // when it gets the picked URI.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "spot.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView image = (ImageView) main.findViewById(R.id.findmycar_photo_imageview);
        // An intrinsic width of 40 shows that the decoded file is what the image view shows.
        assertEquals(40, image.getDrawable().getIntrinsicWidth());
        assertEquals(Uri.fromFile(photo).toString(), sp.getString("find_my_car_photo", null));
        main.findViewById(R.id.findmycar_photo_clear).performClick();
        // Clearing stores an empty string under the key rather than removing it.
        assertEquals("", sp.getString("find_my_car_photo", null));
        main.getFragmentManager().popBackStackImmediate();
        AppDriver.idle();

        GoogleMap map = map(main);
        // Clicking the first marker, the one present from the start, opens an HTML page.
        map.performMarkerClick(map.getMarkers().get(0));
        AppDriver.idle();
        assertTrue(AppDriver.currentFragment(main) instanceof HTMLWebViewFragment);
    }

    /** From the app's start, with a camera app present: Take photo opens it, and the picture it writes shows. */
    @Test
    public void theCamerasPictureShows() throws Exception {
        // A fake camera activity is registered so the image-capture intent resolves. The test
        // starts from AppDriver.launch rather than openMain.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        MainScreenActivity main = AppDriver.launch();
        AppDriver.press(main, "Find my car");
        shadowOf(main).clickMenuItem(R.id.menu_photo);
        AppDriver.idle();
        main.findViewById(R.id.findmycar_photo_take).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        // The screen chooses where the picture goes (EXTRA_OUTPUT). The test writes a 32x24 JPEG
        // there and returns RESULT_OK with no data, so the shown image can only come from that
        // file.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream out = new FileOutputStream(output.getPath());
        Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        ImageView image = (ImageView) main.findViewById(R.id.findmycar_photo_imageview);
        assertEquals(32, image.getDrawable().getIntrinsicWidth());
    }

    /**
     * Opens the directions dialog from the menu, types start and end (an empty string leaves a
     * field blank) and presses OK. Idling lets the route request and its drawing finish.
     */
    private static void directions(MainScreenActivity main, String start, String end) {
        shadowOf(main).clickMenuItem(R.id.menu_directions);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.directions_start)).setText(start);
        ((EditText) dialog.findViewById(R.id.directions_end)).setText(end);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    private static GoogleMap map(MainScreenActivity main) {
        // The cast fails if anything but the map fragment is on top, so callers must close other
        // screens first.
        FindMyCarMapFragment f = (FindMyCarMapFragment) AppDriver.currentFragment(main);
        return ((MapView) f.getView().findViewById(R.id.mapview_findmycar)).getMap();
    }

    private static String positions(GoogleMap map) {
        // Appends each marker's position followed by '|', in getMarkers() order. No markers gives
        // "" and one gives "lat/lng: (44.66,-63.61)|".
        StringBuilder b = new StringBuilder();
        for (Marker m : map.getMarkers()) {
            b.append(m.getPosition()).append('|');
        }
        return b.toString();
    }
}
