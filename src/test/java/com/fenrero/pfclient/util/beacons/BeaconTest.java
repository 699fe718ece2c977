/*
 * Checks the application's beacon handling once the directory DB has been fetched. Each test
 * starts from a restarted app that has entered the first beacon region, then ranges one beacon of
 * that region at a chosen signal strength. A near beacon posts the region's notification, queues
 * its analytics value, and a tap on it opens the entry. A far beacon only queues the value, and a
 * second near ranging right after posts no new notification.
 */
package com.fenrero.pfclient.util.beacons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.PFApplication;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.directory.exec.DirectoryManager;
import com.fenrero.pfclient.util.analytic.Analytics;

import java.util.Collections;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;
import org.altbeacon.beacon.service.BeaconService;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {
	private final PFApplication app = (PFApplication) RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private Region lobby;

	@BeforeClass
	public static void server() { AppDriver.startServer(); }

	@Before
	public void startWithTheDirectory() {
		// The DB must be fetched before onCreate runs again, because appHasBeacons below depends
		// on it.
		new DirectoryManager.DBUpdateAsyncTask(app).execute();
		AppDriver.idle();
		// The next start of the process, now that the start has fetched the DB. The scanning service is the
		// device's part: it does not bind here; it sets the distance model, reports the region and ranges beacons.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, BeaconService.class));
		// Running onCreate again makes the app read the fetched DB as it would at the next process
		// start.
		app.onCreate();
		assertTrue(app.appHasBeacons());
		// The distance model is set here, so distances follow this fixed curve rather than
		// depending on the device.
		Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992));
		lobby = BeaconRegions.getBeaconRegions(20, app).get(0);
		// The region is entered first, as the scanning service would report it before ranging.
		app.didEnterRegion(lobby);
	}

	/** A beacon of the lobby region at the given signal strength (-59: about 1 m, -80: about 4 m). */
	private void range(int rssi) {
		// id1 is taken from the region so the beacon falls inside it. The tx power of -59 is the
		// reference that the rssi is compared with.
		Beacon b = new Beacon.Builder().setId1(lobby.getId1().toString()).setId2("1").setId3("1")
				.setTxPower(-59).setRssi(rssi).build();
		app.didRangeBeaconsInRegion(Collections.singletonList(b), lobby);
	}

	private String queuedAnalytics() {
		// String.valueOf turns a missing set into "null", so the contains checks fail instead of
		// throwing.
		return String.valueOf(app.getSharedPreferences(Analytics.ANALYTICS_PREFS, 0).getStringSet(Analytics.KEY_SERVER_ANALYTICS, null));
	}

	@Test
	public void aBeaconWithinRangePostsItsNotificationAndItsTapOpensTheEntry() {
		range(-59);
		assertEquals(1, nm.getActiveNotifications().length);
		Notification n = nm.getActiveNotifications()[0].getNotification();
		assertEquals("Welcome to Town Hall", shadowOf(n).getContentText());
		assertTrue(queuedAnalytics().contains("townhall_lobby_visit"));

		// The notification's PendingIntent holds the intent that a tap would send, and it is used
		// to build the main screen.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class, tap).setup().get();
		AppDriver.idle();
		// The title shows which entry the tap opened.
		assertEquals("Town Hall", main.getActionBar().getTitle());
	}

	@Test
	public void aFarBeaconOnlyCountsAndANotificationShowsOncePerDay() {
		range(-80);
		// At -80 the beacon is out of notification range, yet the next line shows the visit is
		// still queued.
		assertEquals(0, nm.getActiveNotifications().length);
		assertTrue(queuedAnalytics().contains("townhall_lobby_visit"));

		range(-59);
		assertEquals(1, nm.getActiveNotifications().length);
		// The shown notification is cleared first, so the count that follows reflects only the
		// second near ranging.
		nm.cancelAll();
		range(-59);
		assertEquals(0, nm.getActiveNotifications().length);
	}
}
