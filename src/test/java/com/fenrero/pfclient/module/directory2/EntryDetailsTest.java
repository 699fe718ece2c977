/*
 * Drives the directory screens of the running app under Robolectric and checks that each property
 * type of an entry shows its value and fires the right action when clicked. Each test opens a
 * category, taps an entry and uses rows() to collect that entry's property views, keyed by type.
 * It then clicks rows and checks the started intent (nextActivity), the page loaded in the web
 * screen (web()), the action bar title or the latest dialog. Calls to back() return to the entry
 * list between entries, so the order of taps and backs within a test matters. Helpers such as
 * openCategory, tapRow, list, text, screen and main are inherited from DirectorySteps.
 */
package com.fenrero.pfclient.module.directory2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.app.Fragment;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.FullScreenVideoActivity;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.directory.data.type.ScheduleDateValue;
import com.fenrero.pfclient.module.directory2.fragment.PropertyListFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.URLWebViewFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.XYLocationFragment;
import com.fenrero.pfclient.module.politician2.ui.view.ScreenScaledImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** An entry's details: one view per property of the locale, and each view's action. */
@RunWith(RobolectricTestRunner.class)
public class EntryDetailsTest extends DirectorySteps {

	/** The entry's property rows by type, built as the list builds them. */
	private Map<String, View> rows(String title) {
		// Checking the title first makes a tap on the wrong entry fail here, before any rows are
		// read.
		assertEquals(title, main.getActionBar().getTitle());
		ListView lv = list(R.id.fragment_directory2_propertylist_list);
		Map<String, View> rows = new LinkedHashMap<String, View>();
		// The adapter's count includes header views, so starting at getHeaderViewsCount() skips
		// them. Each remaining item is a Property, and getView with a null convertView builds a
		// fresh row, as the list itself would. The LinkedHashMap keeps list order, which lets
		// tests compare keySet() order. A repeated type keeps its first position but holds the
		// last view.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			rows.put(((Property) lv.getAdapter().getItem(i)).getPropType(), lv.getAdapter().getView(i, null, lv));
		}
		return rows;
	}

	private String web() {
		// Idling first lets the pending fragment transaction run, so screen() returns the page
		// that the click opened.
		AppDriver.idle();
		Fragment f = screen();
		assertTrue(f + " is a web page", f instanceof URLWebViewFragment);
		return shadowOf((WebView) f.getView().findViewById(R.id.fragment_urlwebview_webview)).getLastLoadedUrl();
	}

	private static int imageHeight(View row) {
		View image = find(row, ScreenScaledImageView.class);
		// The view is measured at an exact 400-pixel width with an unspecified height, so its
		// measured height comes from the image it scales; the test only needs that height to be
		// positive.
		image.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return image.getMeasuredHeight();
	}

	@Test
	public void restaurantEntriesShowTheirPropertiesAndActions() {
		ListView entries = openCategory("Directory", "Restaurants");
		tapRow(entries, "Luigi's");
		Map<String, View> luigis = rows("Luigi's");
		assertEquals(list("short_text", "address", "phone", "url"), new ArrayList<String>(luigis.keySet()));
		assertEquals("Wood-fired pizza", text(luigis.get("short_text"), R.id.dirprop_short_text_text));
		assertEquals("Speciality", text(luigis.get("short_text"), R.id.dirprop_baseview_content_title));
		assertTrue(menuItem(R.id.menu_directory2_propertylist_fav).isVisible());

		luigis.get("address").performClick();
		Intent geo = nextActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The address click builds a geo URI whose query joins the street, town, province, country
		// and postal code with commas.
		assertEquals("geo:0,0?q=1 Main St,Demo Town,ON,Canada,K1A 0A1", geo.getData().toString());
		luigis.get("phone").performClick();
		Intent call = nextActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:613 555 0101,,12", call.getData().toString());
		assertEquals("1 Main St", text(luigis.get("address"), R.id.dirprop_address_street1));
		assertEquals(null, text(luigis.get("address"), R.id.dirprop_address_street2));
		// The row shows a shortened form of the link, while the click below loads the full URL.
		assertEquals("localhost/...", text(luigis.get("url"), R.id.dirprop_url_text));
		luigis.get("url").performClick();
		assertEquals("http://localhost:8089/media/dir/luigis.html", web());
		assertEquals("Website", main.getActionBar().getTitle());

		// The first back leaves the web page and the second leaves Luigi's properties, landing on
		// the entry list again.
		back();
		back();
		tapRow(list(R.id.fragment_directory2_entry_listview), "Sakura");
		Map<String, View> sakura = rows("Sakura");
		sakura.get("email").performClick();
		Intent chooser = nextActivity();
		// The email click starts a chooser, so the send intent is read from its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"hello@sakura.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Sakura", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// A url_button row shows a button labelled with the property's text, not the URL.
		Button menu = (Button) sakura.get("url_button").findViewById(R.id.dirprop_url_button);
		assertEquals("See the menu", menu.getText().toString());
		menu.performClick();
		AppDriver.idle();
		assertEquals("http://localhost:8089/media/dir/sakura-menu.html", web());

		back();
		back();
		tapRow(list(R.id.fragment_directory2_entry_listview), "Trattoria Roma");
		Map<String, View> roma = rows("Trattoria Roma");
		roma.get("latlong").performClick();
		// The latlong click opens a maps URL built from the stored coordinates.
		assertEquals("http://maps.google.com/maps?q=45.4120,-75.7060(TITLE)&iwloc=A&hl=es", nextActivity().getData().toString());
		roma.get("url").performClick();
		AppDriver.idle();
		// This url does not open the web screen; the click shows a dialog titled with
		// pdf_dialog_title instead.
		assertEquals(main.getString(R.string.pdf_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/** An entry whose only property is a link opens the link itself. */
	@Test
	public void entryWithOnlyALinkOpensIt() {
		// No property list is built here; tapping the entry leads straight to the web page.
		tapRow(openCategory("Directory", "Restaurants"), "Order Online");
		assertEquals("http://localhost:8089/media/dir/order.html", web());
	}

	/** Town Hall is alone in its category, so it opens at once; it has one property of each remaining type. */
	@Test
	public void singleEntryCategoryOpensTheEntryWithEachPropertyView() {
		AppDriver.press(main, "Parks and places");
		tapRow(list(R.id.fragment_directory2_category_listview), "Town Hall");
		Map<String, View> hall = rows("Town Hall");
		assertEquals(list("short_text", "text", "address", "phone", "email", "twitter", "dbimage", "active_html", "youtubevideo",
				"xylocation", "action_plan", "video_file", "dir_entry_ref", "dir_category_ref", "url_button"), new ArrayList<String>(hall.keySet()));
		assertTrue(menuItem(R.id.menu_directory2_propertylist_share).isVisible());
		assertEquals("Permits, taxes and council meetings.\nOpen Monday to Friday.", text(hall.get("text"), R.id.dirprop_short_text_text));
		// imageHeight only proves that the image view was given an image it can scale.
		assertTrue(imageHeight(hall.get("dbimage")) > 0);
		// Active HTML is loaded as data with a base URL, so its content is read from the shadow's
		// last loadDataWithBaseURL call, not from a URL.
		String html = shadowOf((WebView) hall.get("active_html").findViewById(R.id.dirprop_html_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("All services"));
		// These requests show that the video thumbnail and the floor image of the xylocation row
		// were fetched from the stub server while the rows were built.
		assertFalse(StubServer.requests("GET", "/media/dir/video_thumb.png").isEmpty());
		assertFalse(StubServer.requests("GET", "/media/dir/townhall_floor.png").isEmpty());

		hall.get("action_plan").performClick();
		Intent plan = nextActivity();
		// An action plan becomes a calendar insert carrying the recurrence rule and the title.
		assertEquals(Intent.ACTION_INSERT, plan.getAction());
		assertEquals("FREQ=WEEKLY;COUNT=10", plan.getStringExtra(CalendarContract.Events.RRULE));
		assertEquals("Council meeting", plan.getStringExtra(CalendarContract.Events.TITLE));
		hall.get("video_file").performClick();
		Intent video = nextActivity();
		assertEquals(FullScreenVideoActivity.class.getName(), video.getComponent().getClassName());
		// A video_file property starts FullScreenVideoActivity with a "uri" extra that points at
		// an app resource.
		assertTrue(video.getStringExtra("uri").startsWith("android.resource://"));

		hall.get("twitter").performClick();
		AppDriver.idle();
		assertEquals("http://www.twitter.com/demotownhall", web());
		// The click goes to the thumbnail inside the youtubevideo row, not to the row itself.
		hall.get("youtubevideo").findViewById(R.id.dirprop_video_thumbnail).performClick();
		AppDriver.idle();
		assertEquals("http://localhost:8089/media/dir/townhall.html", web());
		assertEquals("A tour of Town Hall", main.getActionBar().getTitle());
		hall.get("xylocation").performClick();
		AppDriver.idle();
		assertTrue(screen() instanceof XYLocationFragment);
		((ViewGroup) hall.get("url_button")).findViewById(R.id.dirprop_url_button).performClick();
		AppDriver.idle();
		assertEquals("http://localhost:8089/media/dir/townhall.html", web());

		// This row is driven through AppDriver.touch instead of performClick; it opens the
		// referenced entry's property list.
		AppDriver.touch(hall.get("dir_entry_ref"));
		assertTrue(screen() instanceof PropertyListFragment);
		assertEquals("Luigi's", main.getActionBar().getTitle());
		hall.get("dir_category_ref").findViewById(R.id.dirprop_category_ref).performClick();
		AppDriver.idle();
		assertEquals("Events", main.getActionBar().getTitle());
		// After the category link, the Events entry list shows its two entries, with "-" rows
		// before each of them.
		assertRows(list("-", "Farmers Market", "-", "Jazz Night"), list(R.id.fragment_directory2_entry_listview));
	}

	/** Dates and schedules, and links to a category and to an entry. */
	@Test
	public void eventEntriesShowDatesSchedulesAndLinks() {
		ListView events = openCategory("Directory", "Events");
		tapRow(events, "Farmers Market");
		Map<String, View> market = rows("Farmers Market");
		assertEquals(list("date", "text", "latlong", "schedule_date"), new ArrayList<String>(market.keySet()));
		// contains() on the year keeps these checks independent of the locale's date format.
		assertTrue(text(market.get("date"), R.id.dirprop_date_start_text).contains("2000"));
		assertTrue(text(market.get("date"), R.id.dirprop_date_end_text).contains("2099"));
		market.get("date").performClick();
		Intent cal = nextActivity();
		assertEquals(Intent.ACTION_INSERT, cal.getAction());
		assertEquals("Farmers Market", cal.getStringExtra(CalendarContract.Events.TITLE));
		// Each recurrence of the schedule is a child view of this container, two for the market.
		ViewGroup recurrences = (ViewGroup) market.get("schedule_date").findViewById(R.id.dirprop_schedule_recurrence_list);
		assertEquals(2, recurrences.getChildCount());
		assertEquals("Weekends", text(recurrences.getChildAt(0), R.id.dirprop_schedule_recurrence_days));
		assertEquals("Wed,Fri", text(recurrences.getChildAt(1), R.id.dirprop_schedule_recurrence_days));
		assertEquals("Market stalls", text(market.get("schedule_date"), R.id.dirprop_schedule_description));
		// A ScheduleDateValue built from JSON with only a start formats its missing end as an
		// empty string.
		ScheduleDateValue noEnd = new ScheduleDateValue("{\"start\":\"2000-01-01\"}");
		assertTrue(noEnd.getFormattedStart(main).contains("2000"));
		assertEquals("", noEnd.getFormattedEnd(main));

		back();
		tapRow(list(R.id.fragment_directory2_entry_listview), "Jazz Night");
		Map<String, View> jazz = rows("Jazz Night");
		assertEquals(list("date", "html", "category_ref", "entry_ref"), new ArrayList<String>(jazz.keySet()));
		// The entry_ref row opens Town Hall, and its category_ref below opens Restaurants.
		AppDriver.touch(jazz.get("entry_ref"));
		assertEquals("Town Hall", main.getActionBar().getTitle());
		jazz.get("category_ref").findViewById(R.id.dirprop_category_ref).performClick();
		AppDriver.idle();
		assertEquals("Restaurants", main.getActionBar().getTitle());
	}
}
