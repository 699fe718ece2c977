/*
 * Robolectric tests for the waste collection button. A house number and a street are typed into
 * the form, the search menu item sends the zone search to the server, and picking a result opens
 * the zone image screen. search is the shared helper for this. The tests then check the requests
 * recorded by StubServer, the result list, the no-results dialog, a search against a zone the
 * server rejects, and turning the screen while a search runs.
 */
package com.fenrero.pfclient.module.politician2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.WasteCollectionFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.WasteCollectionImageFragment;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Request;
import stubserver.StubServer;

/** The garbage button: the signed address search on the stand-in and the zone image. */
@RunWith(RobolectricTestRunner.class)
public class WasteCollectionTest {

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	static void search(MainScreenActivity main, String number, String street) {
		View form = AppDriver.currentFragment(main).getView();
		((EditText) form.findViewById(R.id.waste_street_number)).setText(number);
		((EditText) form.findViewById(R.id.waste_street_name)).setText(street);
		// The options menu is rebuilt and the looper idled before the click, so the search item
		// exists when clickMenuItem looks for it.
		main.invalidateOptionsMenu();
		AppDriver.idle();
		shadowOf(main).clickMenuItem(R.id.waste_search);
		AppDriver.idle();
	}

	@Test
	public void searchFindsTheAddressAndShowsItsZone() {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Waste collection");
		View form = AppDriver.currentFragment(main).getView();
		assertEquals("House number", ((EditText) form.findViewById(R.id.waste_street_number)).getHint());
		StubServer.clearRequests();
		// The street is typed in lower case, yet the first result comes back as "12 Main Street".
		search(main, "12", "main street");

		// Because requests were cleared just before, the first recorded zone-1 search is the one
		// this test sent, and it got a 200.
		Request sent = StubServer.requests("GET", "/api/app/demo/zone/1/search/").get(0);
		assertEquals(200, sent.status());
		ListView list = (ListView) form.findViewById(R.id.waste_search_listview);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("12 Main Street", list.getAdapter().getItem(0).toString());

		// A null view is passed, since the list's click handling here only needs the position.
		list.performItemClick(null, 0, 0);
		AppDriver.idle();
		WasteCollectionImageFragment zone = (WasteCollectionImageFragment) AppDriver.currentFragment(main);
		// The action bar shows the chosen address, the zone screen shows the zone's name, and the
		// zone image is fetched from the server with a 200.
		assertEquals("12 Main Street", main.getActionBar().getTitle());
		assertEquals("North: Tuesday and Friday", ((TextView) zone.getView().findViewById(R.id.waste_zone_name)).getText());
		assertEquals(200, StubServer.requests("GET", "/waste/images/zone_north.png").get(0).status());
	}

	/** Turning the screen while the search runs leaves the rebuilt form in place. */
	@Test
	public void turningTheScreenDuringASearch() {
		ActivityController<MainScreenActivity> screen = Robolectric.buildActivity(MainScreenActivity.class).setup();
		AppDriver.idle();
		AppDriver.press(screen.get(), "Waste collection");
		View form = AppDriver.currentFragment(screen.get()).getView();
		((EditText) form.findViewById(R.id.waste_street_number)).setText("12");
		((EditText) form.findViewById(R.id.waste_street_name)).setText("main street");
		screen.get().invalidateOptionsMenu();
		AppDriver.idle();
		// The search starts but the looper is not idled, so the recreate below happens while the
		// search is still pending.
		shadowOf(screen.get()).clickMenuItem(R.id.waste_search);
		MainScreenActivity main = screen.recreate().get();
		AppDriver.idle();
		assertTrue(AppDriver.currentFragment(main) instanceof WasteCollectionFragment);
	}

	@Test
	public void searchWithoutMatchSaysSo() {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Waste collection");
		search(main, "99", "Nowhere Road");
		assertEquals(main.getString(R.string.search_no_results_found),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void failedSearchLeavesTheFormUsable() throws Exception {
		MainScreenActivity main = AppDriver.openMain();
		// A button built in place points at zone 99, which the server answers with 404. Its target
		// is a JSON object written as a string inside the button's JSON.
		CMSButton button = new CMSButton(new JSONObject().put("name", "Waste").put("target_type", "garbage")
				.put("target", "{\"hint\":\"\",\"zone\":99,\"error_image_url\":\"\"}"));
		// GarbageButtonHandler builds the fragment straight from the button, without going through
		// the drawer.
		main.showFragmentAsOrigin(new GarbageButtonHandler().getFragment(button, main));
		AppDriver.idle();
		StubServer.clearRequests();
		search(main, "12", "Main Street");

		assertEquals(404, StubServer.requests("GET", "/api/app/demo/zone/99/search/").get(0).status());
		WasteCollectionFragment f = (WasteCollectionFragment) AppDriver.currentFragment(main);
		// After the failed request the result list stays hidden, and the form is still the current
		// fragment.
		assertEquals(View.GONE, f.getView().findViewById(R.id.waste_search_listview).getVisibility());
	}
}
