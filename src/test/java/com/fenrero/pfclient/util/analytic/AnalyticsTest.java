/*
 * Checks that an analytics event queued while the main screen runs is uploaded when the screen
 * stops. The server's event list grows by exactly one, the event carries its fields and a
 * timestamp, and the queued set in shared preferences is removed.
 */
package com.fenrero.pfclient.util.analytic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.activities.MainScreenActivity;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.AnalyticsEndpoints;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@BeforeClass
	public static void server() { AppDriver.startServer(); }

	@Test
	public void theQueueReachesTheServerWhenTheMainScreenStops() {
		ActivityController<MainScreenActivity> main = Robolectric.buildActivity(MainScreenActivity.class).setup();
		AppDriver.idle();
		Analytics.googleAndServerAnalytic(main.get(), "act_notification", "sub_entered_region", "townhall_lobby_visit");
		// The count is read after queuing. If the event had been sent at once, the count would not
		// grow after the stop.
		int before = AnalyticsEndpoints.events().size();

		// Pause, then stop, the order the lifecycle requires.
		main.pause().stop();
		AppDriver.idle();
		List<Map<String, Object>> events = AnalyticsEndpoints.events();
		assertEquals(before + 1, events.size());
		Map<String, Object> sent = events.get(before);
		assertEquals("act_notification", sent.get("action"));
		assertEquals("sub_entered_region", sent.get("subaction"));
		assertEquals("townhall_lobby_visit", sent.get("value"));
		assertEquals("android", sent.get("platform"));
		// The timestamp must read like 2020-01-31 09:05:00, that is yyyy-MM-dd HH:mm:ss.
		assertTrue(String.valueOf(sent.get("when")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Null with a null default means the key was removed, not left holding an empty set.
		assertNull(main.get().getSharedPreferences(Analytics.ANALYTICS_PREFS, 0).getStringSet(Analytics.KEY_SERVER_ANALYTICS, null));
	}
}
