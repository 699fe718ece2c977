/*
 * Base class of the directory tests, holding their shared setup and user steps. Before each test,
 * with the server already running for the class, it grants location permission, opens the main
 * screen and installs the directory database by running the update task; main is set there and
 * used by every step. Steps act as a user would: tap a list row by its label, choose a visible
 * menu item, fill the search prompt, pick a sort, go back and set the device location. Each step
 * calls AppDriver.idle before the caller checks results, and rows are compared through the label
 * lists that labels builds.
 */
package com.fenrero.pfclient.module.directory2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.directory.data.Entity;
import com.fenrero.pfclient.module.directory.exec.DirectoryManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps of the directory tests: the user's taps on the started app. */
public abstract class DirectorySteps {

	/**
	 * Set anew by start before each test.
	 */
	protected MainScreenActivity main;

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	/** The main screen, with the directory DB that the start's DB update installs from the stand-in. */
	@Before
	public void start() {
		// Granted before the screen opens, so the location reads behind distance sorts are
		// allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		main = AppDriver.openMain();
		// Runs the update here so every test has the database; the assert fails early if nothing
		// was written.
		new DirectoryManager.DBUpdateAsyncTask(main.getApplicationContext()).execute();
		AppDriver.idle();
		assertTrue("directory DB installed", new java.io.File(main.getFilesDir(), "directory.db.gz").length() > 0);
	}

	protected Fragment screen() {
		return AppDriver.currentFragment(main);
	}

	protected ListView list(int id) {
		return (ListView) screen().getView().findViewById(id);
	}

	/** The rows' labels: category names, entity names, "-" for a header row. */
	protected static List<String> labels(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Null items are header rows, entities give their name called with null, and any other
			// item uses its string form.
			out.add(o == null ? "-" : o instanceof Entity ? ((Entity) o).getName(null) : String.valueOf(o));
		}
		return out;
	}

	protected static String text(View row, int id) {
		TextView t = (TextView) row.findViewById(id);
		// Hidden or gone fields give null, so a test can check that a field is not shown by
		// expecting null.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	protected void tapRow(ListView lv, String label) {
		// Labels must match exactly, and the first match wins; on failure the message lists every
		// label.
		int i = labels(lv).indexOf(label);
		assertTrue(label + " in " + labels(lv), i >= 0);
		// The row view is built from the adapter rather than taken from the list's children, so
		// rows that are not laid out can still be tapped.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
		AppDriver.idle();
	}

	protected MenuItem menuItem(int id) {
		// Idles first, so the menu is searched only after the last step has finished.
		AppDriver.idle();
		return shadowOf(main).getOptionsMenu().findItem(id);
	}

	/** Taps a menu item that the screen shows. */
	protected void menu(int id) {
		MenuItem item = menuItem(id);
		assertTrue(item.getTitle() + " shown", item.isVisible());
		// Sent as an options-panel selection, the same route a menu tap takes through the
		// activity.
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		AppDriver.idle();
	}

	/** Opens the directory button, then a category of it. */
	protected ListView openCategory(String button, String category) {
		AppDriver.press(main, button);
		tapRow(list(R.id.fragment_directory2_category_listview), category);
		return list(R.id.fragment_directory2_entry_listview);
	}

	protected void search(String text) {
		// The latest dialog is taken as the search prompt, and its view is its EditText.
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(prompt).getView()).setText(text);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
	}

	protected void chooseSort(String label) {
		// Collects each item's string form, so the label can be matched and then clicked by its
		// index.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			items.add(String.valueOf(dialog.getListView().getAdapter().getItem(i)));
		}
		assertTrue(label + " in " + items, items.contains(label));
		shadowOf(dialog).clickOnItem(items.indexOf(label));
		AppDriver.idle();
	}

	/** Where the device says it is (near Trattoria Roma and Riverside Library). */
	protected static void here(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// The GPS provider is enabled before the fix is simulated, so listeners on it receive the
		// location.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
	}

	/** The back key on a fragment screen: the last fragment step is undone. */
	protected void back() {
		// popBackStackImmediate pops the top back-stack entry at once, before idle runs any work
		// it posts.
		main.getFragmentManager().popBackStackImmediate();
		AppDriver.idle();
	}

	protected Intent nextActivity() {
		return shadowOf(main).getNextStartedActivity();
	}

	protected static List<String> list(String... s) {
		return Arrays.asList(s);
	}

	protected static View find(View root, Class<?> type) {
		// Matches by runtime type, so subclasses of the given type match too.
		return AppDriver.find(root, type::isInstance);
	}

	protected static void assertRows(List<String> expected, ListView lv) {
		assertEquals(expected, labels(lv));
	}
}
