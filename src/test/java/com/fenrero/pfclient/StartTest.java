/*
 * Each test drives a full launch with AppDriver, then checks the drawer buttons, the files and
 * preferences the start wrote, or the requests the stub server recorded. Tests that start the
 * server need it to check against the app's own secret, so restoreServer clears the override after
 * each test.
 */
package com.fenrero.pfclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.widget.ListView;

import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.politician2.data.CacheImageManager;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;

import stubserver.Request;
import stubserver.StubServer;

/** The start from the launcher, with the stand-in CMS up, refusing, or down. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Skipped when the server is down, as after startWithServerDownShowsBundledConfig stops it.
	 */
	@After
	public void restoreServer() {
		if (StubServer.isRunning()) {
			StubServer.content().override("hmac_secret", null);
		}
	}

	private static List<String> drawer(MainScreenActivity main) {
		ListView list = (ListView) main.findViewById(R.id.drawer_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return names;
	}

	/**
	 * The latest GET of the config path; get(-1) throws if the start sent none.
	 */
	private static Request lastConfigRequest() {
		List<Request> got = StubServer.requests("GET", "/api/app/demo/json/");
		return got.get(got.size() - 1);
	}

	@Test
	public void startWithServerDownShowsBundledConfig() {
		StubServer.stop();
		List<String> names = drawer(AppDriver.launch());
		assertEquals("About", names.get(0));
		assertTrue(names.contains("Open in browser"));
		assertFalse(names.contains("Server news"));
	}

	/**
	 * Beyond the drawer, each of the three images must be stored non-empty under en/ with a value
	 * above 1700000000 in pref_images, and the directory must be at version 1 with its file saved.
	 */
	@Test
	public void startDownloadsConfigImagesAndDirectory() {
		AppDriver.startServer();
		List<String> names = drawer(AppDriver.launch());
		assertEquals("Server news", names.get(0));
		Context c = RuntimeEnvironment.getApplication();
		for (String image : new String[] {"splash_primary.png", "main_screen.png", "gallery_market.png"}) {
			assertTrue(image, new File(c.getFilesDir(), "en/" + image).length() > 0);
			assertTrue(image, c.getSharedPreferences("pref_images", 0).getInt(image, -1) > 1700000000);
		}
		assertEquals(1, SettingsManager.getInt(c, "key_directory_version", -1));
		assertTrue(new File(c.getFilesDir(), "directory.db.gz").length() > 0);
	}

	/**
	 * The first launch stores the server's config; the second must send its updated value and
	 * still get 200, keeping the server's drawer.
	 */
	@Test
	public void currentConfigKeepsTheStoredOne() {
		AppDriver.startServer();
		AppDriver.launch();
		List<String> names = drawer(AppDriver.launch());
		assertEquals("1700100000", lastConfigRequest().query("updated"));
		assertEquals(200, lastConfigRequest().status());
		assertEquals("Server news", names.get(0));
	}

	/**
	 * With the server checking a different secret, the config request gets 401 and the drawer
	 * falls back to the bundled config.
	 */
	@Test
	public void badSignatureIsRefusedAndTheAppKeepsItsConfig() {
		AppDriver.startServer();
		StubServer.content().override("hmac_secret", "not-the-app-secret");
		List<String> names = drawer(AppDriver.launch());
		assertEquals(401, lastConfigRequest().status());
		assertEquals("About", names.get(0));
	}

	/**
	 * The URL holds a space; after the request log is cleared, the second fetch must send no
	 * request at all.
	 */
	@Test
	public void cachedImageWithSpacesIsServedFromCache() throws Exception {
		AppDriver.startServer();
		String url = StubServer.baseUrl() + "/media/harbour view.png";
		CacheImageManager cache = new CacheImageManager(RuntimeEnvironment.getApplication());
		cache.getImageStream(url).close();
		StubServer.clearRequests();
		cache.getImageStream(url).close();
		assertTrue(StubServer.requests().isEmpty());
	}
}
