/*
 * Robolectric tests for buttons that show web pages or hand off to other apps. They cover HTML and
 * URL pages, link routing in the pages' WebViewClient, sharing through the link shortener, named
 * link lists that remember the last pick, mail, app launch and location sharing. web finds a
 * WebView in the current fragment, menu has that fragment prepare a RoboMenu so the share and
 * refresh items can be checked, and chosen unwraps the intent inside a chooser. Links are passed
 * straight to shouldOverrideUrlLoading through the shadow WebView, so routing is tested without a
 * real page load.
 */
package com.fenrero.pfclient.module.politician2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.politician2.ui.fragment.HTMLWebViewFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.NamedURLFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.URLWebViewFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Request;
import stubserver.StubServer;

/** The web, link, mail and share buttons, each pressed in the drawer of the started app. */
@RunWith(RobolectricTestRunner.class)
public class WebButtonsTest {

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	static WebView web(Activity main, int id) {
		// The WebView id differs by fragment type, so callers say which one they expect.
		return (WebView) AppDriver.currentFragment(main).getView().findViewById(id);
	}

	/** The options menu as the current fragment prepares it. */
	static Menu menu(Activity main) {
		RoboMenu menu = new RoboMenu(main);
		// Only the fragment's prepare step runs on the RoboMenu, so the visibility read from it
		// reflects that fragment alone.
		AppDriver.currentFragment(main).onPrepareOptionsMenu(menu);
		return menu;
	}

	static Intent chosen(Activity main) {
		// Checking the action first makes the test fail here if a plain intent was started instead
		// of a chooser.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void htmlButtonRendersTheTargetAndRoutesItsLinks() {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "About");
		WebView web = web(main, R.id.fragment_htmlwebview_webview);
		// The HTML target is loaded as data with a base URL, not fetched from an address.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Demo Town</h1>"));

		// A link to the external host carries the real address after the question mark, and that
		// address is opened with ACTION_VIEW.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://external/?http://localhost:8089/pages/external.html");
		Intent outside = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://localhost:8089/pages/external.html", outside.getDataString());

		// A mailto link becomes a chooser around a mail intent, with the subject parameter moved
		// into EXTRA_SUBJECT.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@demo.example?subject=Hi");
		Intent mail = chosen(main);
		assertEquals("info@demo.example", mail.getData().getSchemeSpecificPart());
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// In this test a tel link ends with the no-telephone toast.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:5550100");
		assertEquals(main.getString(R.string.stock_error_no_telephone), ShadowToast.getTextOfLatestToast());

		// An ordinary link opens a URL page fragment, and that fragment's share item is hidden.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8089/pages/about.html");
		AppDriver.idle();
		assertEquals("http://localhost:8089/pages/about.html",
				shadowOf(web(main, R.id.fragment_urlwebview_webview)).getLastLoadedUrl());
		assertFalse(menu(main).findItem(R.id.menu_item_share).isVisible());
		// Popping returns to the HTML page, whose WebView is then looked up again from the current
		// fragment.
		main.getFragmentManager().popBackStackImmediate();

		shadowOf(web(main, R.id.fragment_htmlwebview_webview)).getWebViewClient()
				.shouldOverrideUrlLoading(web, "http://gotobutton/3");
		AppDriver.idle();
		assertTrue(AppDriver.currentFragment(main) instanceof NamedURLFragment);
	}

	@Test
	public void urlButtonShowsThePageAndSharesAShortLinkFromTheShortener() {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Town website");
		WebView web = web(main, R.id.fragment_urlwebview_webview);
		assertEquals("http://localhost:8089/pages/town.html", shadowOf(web).getLastLoadedUrl());
		// This button shows share and hides refresh. The child button tested further down has the
		// opposite flags.
		assertTrue(menu(main).findItem(R.id.menu_item_share).isVisible());
		assertFalse(menu(main).findItem(R.id.menu_item_refresh).isVisible());

		StubServer.clearRequests();
		// Requests are cleared so that the shorten request found below is the one this share made.
		shadowOf(main).clickMenuItem(R.id.menu_item_share);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Email is the third item in the share list, so it is clicked by index 2.
		assertEquals("Email", dialog.getListView().getAdapter().getItem(2));
		shadowOf(dialog).clickOnItem(2);
		AppDriver.idle();
		Intent mail = chosen(main);
		Request shorten = StubServer.requests("GET", "/v3/shorten").get(0);
		assertEquals("http://localhost:8089/pages/town.html", shorten.query("longUrl"));
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The mail text holds the short link returned by the shortener, which ends in seven hex
		// digits, not the long address.
		assertTrue(text, text.matches("Check this out: http://localhost:8089/s/[0-9a-f]{7}"));
	}

	@Test
	public void urlButtonHandsSpecialLinksToTheirAppsWithoutLoadingThem() {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Town website");
		WebView web = web(main, R.id.fragment_urlwebview_webview);
		// Returning true tells the WebView not to load the link itself. The mail link goes to a
		// chooser and the page stays as it was.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@demo.example"));
		assertEquals("info@demo.example", chosen(main).getData().getSchemeSpecificPart());
		assertEquals("http://localhost:8089/pages/town.html", shadowOf(web).getLastLoadedUrl());

		// Other http links are also claimed, and they end up loaded in the same WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8089/pages/events.html"));
		assertEquals("http://localhost:8089/pages/events.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void urlExternalButtonOpensTheBrowser() {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Open in browser");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8089/pages/external.html", view.getDataString());
	}

	@Test
	public void childUrlButtonKeepsTheButtonsRefreshAndSharingFlags() {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "More");
		ListView children = (ListView) main.findViewById(R.id.drawer_parent_drawer_content);
		// A null view is passed, since only the position is used to pick the child.
		children.performItemClick(null, 0, 0);
		AppDriver.idle();
		assertEquals("http://localhost:8089/pages/more.html",
				shadowOf(web(main, R.id.fragment_urlwebview_webview)).getLastLoadedUrl());
		Menu menu = menu(main);
		// Refresh and share follow the child button's own flags, not the parent's.
		assertTrue(menu.findItem(R.id.menu_item_refresh).isVisible());
		assertFalse(menu.findItem(R.id.menu_item_share).isVisible());
	}

	@Test
	public void urlsButtonShowsTheRememberedChoice() throws Exception {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Useful links");
		assertEquals("http://localhost:8089/pages/town.html",
				shadowOf(web(main, R.id.fragment_namedurl_webview)).getLastLoadedUrl());
		// menu_more opens the list of links, and picking item 1 loads it and renames the action
		// bar.
		shadowOf(main).clickMenuItem(R.id.menu_more);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("http://localhost:8089/pages/events.html",
				shadowOf(web(main, R.id.fragment_namedurl_webview)).getLastLoadedUrl());
		assertEquals("Events", main.getActionBar().getTitle());

		AppDriver.press(main, "Town website");
		// Leaving and coming back shows the link picked last, not the first one in the list.
		AppDriver.press(main, "Useful links");
		assertEquals("http://localhost:8089/pages/events.html",
				shadowOf(web(main, R.id.fragment_namedurl_webview)).getLastLoadedUrl());

		// allow_rotation may be left out
		AppDriver.pressButton(main, "Links", "urls", "{\"urls\":[{\"name\":\"Town\",\"url\":\"http://localhost:8089/pages/more.html\"}]}");
		assertEquals("http://localhost:8089/pages/more.html",
				shadowOf(web(main, R.id.fragment_namedurl_webview)).getLastLoadedUrl());
	}

	@Test
	public void twitterButtonsShowTheBuiltTwitterPages() {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Town accounts");
		// The account page is built from the configured account name, and item 1 of the menu is a
		// search page with the terms joined by plus signs.
		assertEquals("http://www.twitter.com/demotown",
				shadowOf(web(main, R.id.fragment_namedurl_webview)).getLastLoadedUrl());
		shadowOf(main).clickMenuItem(R.id.menu_more);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("https://twitter.com/search?q=demo+town+news",
				shadowOf(web(main, R.id.fragment_namedurl_webview)).getLastLoadedUrl());

		// A single-account button shows the same built page in a plain URL fragment.
		AppDriver.press(main, "Twitter");
		assertEquals("http://www.twitter.com/demotown",
				shadowOf(web(main, R.id.fragment_urlwebview_webview)).getLastLoadedUrl());
	}

	@Test
	public void youtubeButtonShowsTheUsersVideos() {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Videos");
		assertEquals("http://m.youtube.com/user/demotown",
				shadowOf(web(main, R.id.fragment_urlwebview_webview)).getLastLoadedUrl());
	}

	@Test
	public void emailButtonOffersTheConfiguredMail() {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Email the town");
		Intent mail = chosen(main);
		// The chooser wraps ACTION_SENDTO with the configured address and subject, and a body that
		// starts with the greeting and contains the signature.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("info@demo.example", mail.getData().getSchemeSpecificPart());
		assertEquals("Question for the town", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.startsWith("Hello, I would like to ask about...") && text.contains("Sent from the demo app"));
	}

	@Test
	public void applaunchButtonOpensTheStorePageOfAMissingApp() {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Get our app");
		// Pressing launch for this app opens its store page with ACTION_VIEW instead of starting
		// it.
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.demotown", market.getDataString());
	}

	@Test
	public void hereIAmMailsTheLocationAsAShortLink() {
		// The location is set up before the main screen opens, so a fix already exists when the
		// button is pressed.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// The coordinates appear in the long link with six decimals, so 45.5 becomes 45.500000 and
		// -73.25 becomes -73.250000.
		here.setLatitude(45.5);
		here.setLongitude(-73.25);
		shadowOf(lm).simulateLocation(here);

		MainScreenActivity main = AppDriver.openMain();
		StubServer.clearRequests();
		AppDriver.press(main, "Here I am");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Share", shadowOf(dialog).getTitle());
		// Item 2 of the Share dialog is email, the same position as in the URL button's share
		// list.
		shadowOf(dialog).clickOnItem(2);
		Intent mail = chosen(main);
		assertEquals("http://maps.google.com/maps?q=45.500000,-73.250000",
				StubServer.requests("GET", "/v3/shorten").get(0).query("longUrl"));
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The (?s) flag lets the whitespace between the heading and the sentence match across line
		// breaks.
		assertTrue(text, text.matches("(?s)I am here:\\s+Here is where I am right now - http://localhost:8089/s/[0-9a-f]{7}\\s*"));
	}
}
