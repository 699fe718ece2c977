/*
 * Robolectric tests cover push messages received while the app runs in the test process, with
 * AppDriver's local server recording the token registration. Pushes arrive as an ordered broadcast
 * with the receive action, built by push or gcm. gcm first sends any screen the tests hold in
 * front to the background, clears earlier notifications, and returns the notification the
 * broadcast posted. tap follows a notification's content intent and opens the main screen with the
 * extras it carried, keeping its controller in front so the next push can background it. The
 * extras are a (the handler type), m (the message), t (the target) and z, a value whose repeat the
 * in-front test shows is dropped.
 */
package com.fenrero.pfclient.module.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.activities.SplashScreenActivity;
import com.fenrero.pfclient.module.directory.exec.DirectoryManager;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;
import com.fenrero.pfclient.module.politician2.ui.fragment.URLWebViewFragment;

import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.PushEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Starting value for the z extra. push increments it on each call, so no two pushes made
	 * through push carry the same z and none is dropped as a repeat.
	 */
	private static int stamp = 1000;
	/**
	 * Controller of the main screen that is resumed, or null once gcm has paused and stopped it;
	 * it is set by tap and by the in-front test.
	 */
	private ActivityController<MainScreenActivity> front;

	@BeforeClass
	public static void server() { AppDriver.startServer(); }

	@Before
	public void appInTheBackground() {
		DrawerBaseActivity.startedInstance = null; // a fresh process: no screen left in front by an earlier test
	}

	/** GCM's broadcast to the receiver the manifest declares; returns the notification posted (null if none). */
	private Notification push(String a, String m, String t) {
		return gcm(new Intent().putExtra("a", a).putExtra("m", m).putExtra("t", t).putExtra("z", String.valueOf(stamp++)));
	}

	private Notification gcm(Intent extras) {
		if (front != null) {
			front.pause().stop(); // the app goes to the background
			front = null;
		}
		// Cleared first so the array read below holds only what this broadcast posted, and an
		// empty array means it posted nothing.
		nm.cancelAll();
		// With a null permission, any receiver registered for the action may receive the
		// broadcast.
		app.sendOrderedBroadcast(extras.setAction("com.google.android.c2dm.intent.RECEIVE"), null);
		AppDriver.idle();
		return nm.getActiveNotifications().length == 0 ? null : nm.getActiveNotifications()[0].getNotification();
	}

	/** Taps the notification: the splash gets its extras, and hands them on to the main screen. */
	private MainScreenActivity tap(Notification n) {
		// Reads the intent saved in the pending intent; only its target class and its extras are
		// used.
		Intent splash = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
		// setup() takes the main screen through create, start and resume, so later pushes find it
		// in front until gcm stops it.
		front = Robolectric.buildActivity(MainScreenActivity.class,
				new Intent(app, MainScreenActivity.class).putExtras(splash.getExtras())).setup();
		AppDriver.idle();
		return front.get();
	}

	private void okLatestDialog(String message) {
		// Checks the message of the latest dialog, then confirms it and idles so whatever OK
		// starts has run.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
	}

	@Test
	public void startRegistersTheTokenWithTheServerSigned() {
		PushNotification.init(app);
		AppDriver.idle();
		// Token and install id are read from the preferences the registration writes; the server
		// keys its registrations by the install id.
		String token = app.getSharedPreferences("GoogleCloudMessaging", 0).getString("registration_id", "");
		String install = app.getSharedPreferences("GoogleCloudMessaging", 0).getString("identifier", "");
		Map<String, Object> sent = PushEndpoints.registrations().get(install);
		assertEquals(token, sent.get("token"));
		assertTrue(token.startsWith("standin-"));
		assertEquals("android", sent.get("platform"));
	}

	@Test
	public void eachHandlerTypeShowsItsNotificationAndItsTapOpensItsScreen() {
		// 4: message dialog
		Notification n = push("4", "Road works on Main Street", "");
		assertEquals("Road works on Main Street", shadowOf(n).getContentText());
		tap(n);
		assertEquals("Road works on Main Street", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// 1: the tap opens the browser at t
		n = push("1", "Read our news", "http://localhost:8089/pages/town.html");
		// Type 1 is not tapped: its content intent is itself the ACTION_VIEW intent, aimed at t
		// rather than at the splash screen.
		Intent view = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8089/pages/town.html", view.getDataString());

		// 10: dialog, OK opens the web view at t
		MainScreenActivity main = tap(push("10", "See the events page", "http://localhost:8089/pages/events.html"));
		okLatestDialog("See the events page");
		assertEquals("http://localhost:8089/pages/events.html", ((URLWebViewFragment) AppDriver.currentFragment(main)).getLink());

		// 11: the payload names a newer directory version, so OK first asks to update, then opens the category
		new DirectoryManager.DBUpdateAsyncTask(app).execute();
		AppDriver.idle();
		main = tap(push("11", "New events are listed", "{\"id\":\"2\",\"d_id\":\"7\",\"d_v\":\"2\"}"));
		okLatestDialog("New events are listed");
		// For type 11 the second dialog is the update question; confirming it leads to the
		// category titled Events.
		okLatestDialog("Update existing database?");
		assertEquals("Events", main.getActionBar().getTitle());

		// 12: up to date, OK opens the entry
		main = tap(push("12", "Town Hall opens late", "{\"id\":\"401\",\"d_id\":\"7\",\"d_v\":\"1\"}"));
		okLatestDialog("Town Hall opens late");
		assertEquals("Town Hall", main.getActionBar().getTitle());
	}

	@Test
	public void inFrontTheDialogOpensAtOnceAndRepeatsOrDisabledPushAreDropped() {
		// Built here rather than by tap, and the broadcast goes out directly rather than through
		// gcm, which would stop this screen first.
		front = Robolectric.buildActivity(MainScreenActivity.class).setup();
		nm.cancelAll();
		app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("a", "4").putExtra("m", "Hello").putExtra("z", "5"), null);
		AppDriver.idle();
		// While the screen is in front, no notification is posted; the message shows at once as a
		// dialog.
		assertEquals(0, nm.getActiveNotifications().length);
		assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// This gcm call stops the front screen, so the message now comes as a notification.
		assertEquals("Twice", shadowOf(gcm(new Intent().putExtra("a", "4").putExtra("m", "Twice").putExtra("z", "77"))).getContentText());
		// Same z as the push before: nothing is posted.
		assertNull(gcm(new Intent().putExtra("a", "4").putExtra("m", "Twice").putExtra("z", "77")));

		// With the receive setting off, even a push with a fresh z posts nothing.
		SettingsManager.setBoolean(app, "key_receive_push_enabled", false);
		assertNull(push("4", "Off", ""));
	}
}
