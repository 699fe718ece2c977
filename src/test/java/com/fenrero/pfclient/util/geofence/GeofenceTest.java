/*
 * Checks geofences built from the directory DB. Setup resets the geofencing API, fetches the DB
 * and registers its regions. moveTo reports a location and runs the transitions service that it
 * started, as the system would. The tests check the entry and exit notifications and the tap
 * target. They also check that running init again unregisters a region removed from the DB and
 * keeps the rest, and that a date trigger reads its start in the zone it names. Helpers change the
 * stored DB file through SQL between steps.
 */
package com.fenrero.pfclient.util.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.service.notification.StatusBarNotification;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.directory.exec.DirectoryManager;
import com.fenrero.pfclient.module.politician2.data.FileManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
	private static final double MARKET_LAT = 45.4230, MARKET_LNG = -75.6950;
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@BeforeClass
	public static void server() { AppDriver.startServer(); }

	/** The start: it fetches the directory DB, then registers the DB's regions. */
	@Before
	public void start() {
		// The reset clears geofences left by an earlier test, so registered() lists only this
		// test's regions.
		GeofencingApi.reset();
		new DirectoryManager.DBUpdateAsyncTask(app).execute();
		AppDriver.idle();
		// init runs after the fetch, so it reads the regions from the fetched DB.
		new GeoRegionService(app).init();
	}

	/** The device moves; the system runs the geofence service it starts. */
	private void moveTo(double lat, double lng) {
		// Clearing first means shown() finds only notifications posted by this move.
		nm.cancelAll();
		GeofencingApi.reportLocation(app, lat, lng);
		// The reported location starts the transitions service by intent. It is built here with
		// that intent and onHandleIntent is called directly.
		Intent started = shadowOf(app).getNextStartedService();
		GeofenceTransitionsIntentService service = Robolectric.buildService(GeofenceTransitionsIntentService.class, started).create().get();
		service.onHandleIntent(started);
	}

	private Notification shown(String text) {
		// Returns the first active notification with exactly this content text, or null when none
		// has it.
		for (StatusBarNotification s : nm.getActiveNotifications()) {
			if (text.equals(shadowOf(s.getNotification()).getContentText())) {
				return s.getNotification();
			}
		}
		return null;
	}

	private List<String> registered() {
		List<String> ids = new ArrayList<String>();
		for (Geofence g : GeofencingApi.getRegisteredGeofences()) {
			ids.add(g.getRequestId());
		}
		return ids;
	}

	private void sql(String statement, Object... args) {
		// Each statement opens the stored DB file read-write and closes it afterwards, so the app
		// sees the change on its next read.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(FileManager.getStoredDBLocation(app).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL(statement, args);
		db.close();
	}

	/** A new entity in the category, with one property of the given type. */
	private void addEntity(int id, int category, String propType, String value) {
		// Names are stored as JSON keyed by language.
		sql("INSERT INTO entity (id, name) VALUES (?, ?)", id, "{\"en\":\"Added " + id + "\"}");
		sql("INSERT INTO categorizeditem (category_id, entity_id) VALUES (?, ?)", category, id);
		// The property's name and prop_type are both propType, with lang 'all'.
		sql("INSERT INTO propertyvalue (entity_id, name, lang, prop_type, value) VALUES (?, ?, 'all', ?, ?)", id, propType, propType, value);
	}

	@Test
	public void enteringTheRegionPostsItsNotificationsAndTheTapOpensTheTarget() {
		// At start the DB holds only region 901.
		assertEquals("[901]", registered().toString());
		moveTo(MARKET_LAT, MARKET_LNG);
		assertNotNull(shown("Market hours today"));
		// The exit notification must not appear while the device is inside the region.
		assertNull(shown("Thanks for visiting the market"));
		Intent tap = shadowOf(shown("The farmers market is open").contentIntent).getSavedIntent();
		MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class, tap).setup().get();
		AppDriver.idle();
		assertEquals("Events", main.getActionBar().getTitle());

		// 0.01 degree of latitude north is about 1.1 km, which counts as leaving the region here.
		// The entry notification stays absent because moveTo cleared it.
		moveTo(MARKET_LAT + 0.01, MARKET_LNG);
		assertNotNull(shown("Thanks for visiting the market"));
		assertNull(shown("The farmers market is open"));
	}

	@Test
	public void aRegionDroppedFromTheDatabaseIsUnregisteredAndUnchangedOnesStay() {
		// Entity 902 is added to category 30 with a geofence of radius 100 somewhere else.
		addEntity(902, 30, "geofence", "{\"latitude\":\"45.4300\",\"longitude\":\"-75.6800\",\"radius\":\"100\"}");
		new GeoRegionService(app).init();
		assertEquals("[901, 902]", registered().toString());

		// Removing only 901's link to category 30 is enough to drop it from the regions.
		sql("DELETE FROM categorizeditem WHERE category_id = ? AND entity_id = ?", 30, 901);
		new GeoRegionService(app).init();
		assertEquals("[902]", registered().toString());
	}

	@Test
	public void aDateRuleReadsItsStartInTheZoneItNames() {
		// The default zone is saved and restored in finally, so the other tests keep the device's
		// zone.
		TimeZone device = TimeZone.getDefault();
		try {
			// With UTC as the device zone, take a time of 12:00 UTC. That is 21:00 in Tokyo, so
			// the start reads "20:00 Asia/Tokyo". Read in the named zone, that is an hour ago and
			// the rule fires. Read as UTC, it would be eight hours ahead and the rule would not
			// fire.
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			SimpleDateFormat tokyo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			tokyo.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
			String anHourAgo = tokyo.format(new Date(System.currentTimeMillis() - 3600000L)) + " Asia/Tokyo";
			// The rule belongs to region 901 and its trigger is a date.
			addEntity(914, 31, "notification", "{\"region\":\"901\",\"alert\":\"Started an hour ago\",\"trigger\":\"date\",\"trigger_value\":{\"start\":\""
					+ anHourAgo + "\"},\"action\":\"launch\",\"action_value\":\"\"}");
			moveTo(MARKET_LAT, MARKET_LNG);
			assertNotNull(shown("Started an hour ago"));
		} finally {
			TimeZone.setDefault(device);
		}
	}
}
