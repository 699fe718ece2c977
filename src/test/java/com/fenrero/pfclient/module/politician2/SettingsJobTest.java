/*
 * Robolectric tests for the settings screen: its row labels, the about pager, the rows that open
 * screens or start intents, the update check, the push toggle and the beacon debug list.
 * openSettings reaches the screen through the drawer. rows and row find views inside the settings
 * list, and tap touches a row through AppDriver.touch, following the existing note that rows
 * answer a finger down and up. row scrolls the list because a ListView only holds child views for
 * the rows laid out on screen.
 */
package com.fenrero.pfclient.module.politician2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.politician2.data.JSONManager;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;
import com.fenrero.pfclient.module.politician2.ui.fragment.BeaconDebugFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.HTMLWebViewFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.InfoAboutAppFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.SettingsFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.URLWebViewFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	private static MainScreenActivity openSettings() {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Settings");
		assertTrue(AppDriver.currentFragment(main) instanceof SettingsFragment);
		return main;
	}

	private static ListView rows(MainScreenActivity main) {
		// Looked up again from the current fragment on each call, since opening another screen
		// replaces that fragment.
		return (ListView) AppDriver.currentFragment(main).getView().findViewById(R.id.fragment_settings_entries);
	}

	/** The shown row whose text is label, scrolled into view. */
	private static View row(MainScreenActivity main, String label) {
		ListView list = rows(main);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// setSelection brings this position into the laid-out children, and idling the looper
			// lets that layout happen before the children are read.
			list.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			for (int c = 0; c < list.getChildCount(); c++) {
				View v = list.getChildAt(c);
				// A row is either a bare TextView or a group whose first child holds the label.
				TextView t = (TextView) (v instanceof TextView ? v : ((android.view.ViewGroup) v).getChildAt(0));
				if (label.equals(t.getText().toString())) {
					return v;
				}
			}
		}
		// Reached only when no position in the list ever laid out a row with this label.
		throw new AssertionError("no settings row " + label);
	}

	/** A finger down and up inside the row, as CustomTouchListener wants it. */
	private static void tap(MainScreenActivity main, String label) {
		AppDriver.touch(row(main, label));
	}

	@Test
	public void aboutPagesThroughTheHelpImages() {
		MainScreenActivity main = openSettings();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < rows(main).getAdapter().getCount(); i++) {
			// Calling getView with no recycled view builds each row off screen, so every label is
			// read, even for rows that would not fit on screen.
			View v = rows(main).getAdapter().getView(i, null, rows(main));
			labels.add(((TextView) ((android.view.ViewGroup) v).getChildAt(0)).getText().toString());
		}
		// The first eight labels come in a fixed order. Beacon debug appears somewhere in the
		// list, and the content version is third from the end.
		assertEquals("[About this app, Privacy, Terms of use, Send feedback, Rate this app, Tell a friend, Check for update, Push notifications]",
				labels.subList(0, 8).toString());
		assertTrue(labels.contains("Beacon debug"));
		assertEquals("Content version : 1.0", labels.get(labels.size() - 3));

		tap(main, "About this app");
		InfoAboutAppFragment about = (InfoAboutAppFragment) AppDriver.currentFragment(main);
		TextView page = (TextView) about.getView().findViewById(R.id.fragment_infoabout_menubar_text);
		View prev = about.getView().findViewById(R.id.fragment_infoabout_menubar_prev);
		View next = about.getView().findViewById(R.id.fragment_infoabout_menubar_next);
		assertEquals("1 / 2", page.getText().toString());
		// On page one, prev leaves the counter at 1 / 2, and two taps on next stop at 2 / 2, so
		// paging stays within both ends.
		prev.performClick();
		assertEquals("1 / 2", page.getText().toString());
		next.performClick();
		next.performClick();
		assertEquals("2 / 2", page.getText().toString());
	}

	@Test
	public void settingsPanelButtonsOpenTheirScreens() {
		MainScreenActivity main = openSettings();
		tap(main, "Privacy");
		assertTrue(AppDriver.currentFragment(main) instanceof HTMLWebViewFragment);
		// Returns to the settings list before the next tap, since tap looks for rows in the
		// current fragment.
		main.popFragment();
		tap(main, "Terms of use"); // a url button: CBDelegator's type, no ButtonDelegator fragment
		URLWebViewFragment page = (URLWebViewFragment) AppDriver.currentFragment(main);
		WebView web = (WebView) page.getView().findViewById(R.id.fragment_urlwebview_webview);
		assertEquals("http://localhost:8089/pages/about.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void feedbackRateAndTellAFriendStartTheirIntents() {
		MainScreenActivity main = openSettings();
		tap(main, "Send feedback");
		// Feedback starts a chooser, and the mail intent is the one wrapped inside it under
		// EXTRA_INTENT.
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@demo.example", mail.getData().getSchemeSpecificPart());
		assertEquals("Application Feedback: PF Client", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		tap(main, "Rate this app");
		assertEquals("market://details?id=com.example.demotown", shadowOf(main).getNextStartedActivity().getDataString());

		tap(main, "Tell a friend");
		// Tell a friend first asks how to share. Item 0 is email, whose chooser wraps the share
		// text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Email
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I am using the PF Client app. Get it here: https://play.google.com/store/apps/details?id=com.example.demotown",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void checkForUpdateRunsTheStartDownloadsAgain() {
		MainScreenActivity main = openSettings();
		// Requests made while opening the app are cleared, so the check below only sees the ones
		// caused by the update.
		StubServer.clearRequests();
		tap(main, "Check for update");
		assertEquals(main.getString(R.string.update_succeeded), ShadowToast.getTextOfLatestToast());
		assertFalse(StubServer.requests("GET", "/api/app/demo/json/").isEmpty());
		// The updated field of the stored JSON holds the value the server returned to the repeated
		// download.
		assertEquals(1700100000, JSONManager.getJSON(main).optInt("updated"));
	}

	@Test
	public void pushToggleIsStoredAndBeaconDebugListsRegions() {
		MainScreenActivity main = openSettings();
		CheckedTextView push = (CheckedTextView) row(main, "Push notifications").findViewById(R.id.view_settings_toggle_checkedtext);
		assertTrue(push.isChecked());
		// Unchecking the toggle stores the push key right away. Reading it with a default of true
		// shows that false was saved.
		push.performClick();
		assertFalse(push.isChecked());
		assertFalse(SettingsManager.getBoolean(main, "key_receive_push_enabled", true));

		tap(main, "Beacon debug");
		BeaconDebugFragment debug = (BeaconDebugFragment) AppDriver.currentFragment(main);
		ListView list = (ListView) debug.getView().findViewById(R.id.fragment_beacon_debug_entries);
		// Four entries are listed, and the first one is the in-range heading.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Beacons in range:", list.getAdapter().getItem(0));
	}
}
