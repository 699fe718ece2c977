package com.fenrero.pfclient.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** How links in a page of the url button are routed, and a link the shortener refuses. */
@RunWith(RobolectricTestRunner.class)
public class URLHandlerTest {

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	@Test
	public void appLinksStartTheirAppsAndOtherLinksStayInThePage() {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Town website");
		// The web view sits inside the fragment that the button opened, and its client comes from
		// the Robolectric shadow. Each link is therefore handed to shouldOverrideUrlLoading
		// directly, without loading anything.
		WebView web = (WebView) AppDriver.currentFragment(main).getView().findViewById(R.id.fragment_urlwebview_webview);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// Only the id parameter is carried into the market: link, so hl=en is dropped, as the
		// expected string shows.
		client.shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=com.example.other&hl=en");
		assertEquals("market://details?id=com.example.other", shadowOf(main).getNextStartedActivity().getDataString());

		client.shouldOverrideUrlLoading(web, "http://localhost:8089/media/clip.mp4");
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals("video/*", video.getType());
		assertEquals("http://localhost:8089/media/clip.mp4", video.getDataString());

		client.shouldOverrideUrlLoading(web, "market://details?id=com.example.other");
		// getNextStartedActivity gives null when nothing was started, so the market: link started
		// no activity.
		assertNull(shadowOf(main).getNextStartedActivity());

		client.shouldOverrideUrlLoading(web, "http://localhost:8089/pdf/budget-2024.pdf");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The last loaded URL is still the town page, so the PDF link only showed the dialog and
		// did not navigate.
		assertEquals("http://localhost:8089/pages/town.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aLinkTheShortenerRefusesThrows() {
		try {
			// "events.html" has no scheme or host, and the test expects INVALID_URI in the
			// exception's message.
			new BitlyAndroid("login", "key").getShortUrl("events.html");
			// AssertionError is an Error, not an Exception, so the catch below does not swallow it
			// and the test fails if a short link comes back.
			throw new AssertionError("a refused link gave a short link");
		} catch (Exception refused) {
			assertTrue(refused.getMessage(), refused.getMessage().contains("INVALID_URI"));
		}
	}
}
