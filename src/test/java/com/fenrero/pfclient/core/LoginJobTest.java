/*
 * Drives the members-only Membership card button through login with Robolectric. Pressing it
 * without a session starts AuthenticationActivity, which the tests build from the started intent,
 * fill in and submit. One StubServer is started per class, and its recorded requests are cleared
 * before each test, so counts of POSTs to LOGIN cover only that test. The tests check the POST
 * body, the login activity's result, what AuthenticationPreferences then holds, and the card the
 * main screen shows once the result is handed back. The last test plants an old session timestamp
 * so that the press logs in again without a screen.
 */
package com.fenrero.pfclient.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.core.authentication.AuthenticationActivity;
import com.fenrero.pfclient.core.authentication.AuthenticationPreferences;
import com.fenrero.pfclient.module.membershipcard.ui.fragment.MembershipCardFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Request;
import stubserver.StubServer;

/** Buttons with registration_required: the login screen, the stand-in's access-auth check, the stored session. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	/**
	 * Path of every login POST; tests count and inspect these requests with
	 * StubServer.requests("POST", LOGIN).
	 */
	private static final String LOGIN = "/api/app/demo/accessauth/12/";

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	@Before
	public void clear() {
		// The server lives for the whole class, so without this the request counts asserted below
		// would include earlier tests.
		StubServer.clearRequests();
	}

	/** Presses the members-only button without a session and returns the login screen it starts. */
	private static AuthenticationActivity loginScreen(MainScreenActivity main) {
		AppDriver.press(main, "Membership card");
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(AuthenticationActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("27", login.getStringExtra("button_id"));
		// Building from the started intent keeps its extras, such as button_id, and setup takes
		// the activity through creation so its views exist.
		return Robolectric.buildActivity(AuthenticationActivity.class, login).setup().get();
	}

	private static void submit(AuthenticationActivity auth, String user, String password) {
		((TextView) auth.findViewById(R.id.auth_username)).setText(user);
		((TextView) auth.findViewById(R.id.auth_password)).setText(password);
		// Login is sent as the auth_login menu action rather than as a view click; idle then lets
		// the request and its reply finish before callers check.
		auth.onOptionsItemSelected(new RoboMenuItem(R.id.auth_login));
		AppDriver.idle();
	}

	private static String cardName(MainScreenActivity main) {
		// The cast holds only while the members-only card fragment is the one shown; otherwise it
		// throws ClassCastException.
		MembershipCardFragment card = (MembershipCardFragment) AppDriver.currentFragment(main);
		return ((TextView) card.getView().findViewById(R.id.fragment_membershipcard_title1)).getText().toString();
	}

	@Test
	public void memberLoginStoresTheSessionAndOpensTheCard() {
		MainScreenActivity main = AppDriver.openMain();
		AuthenticationActivity auth = loginScreen(main);
		assertEquals("Member name", ((TextView) auth.findViewById(R.id.auth_username)).getHint().toString());
		submit(auth, "member", "secret");
		// Exactly one POST must reach LOGIN, carrying the typed username in its JSON body.
		List<Request> posts = StubServer.requests("POST", LOGIN);
		assertEquals(1, posts.size());
		assertEquals("member", posts.get(0).bodyJson().get("username"));
		assertTrue(auth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		// A valid user and the second display name are already stored before the card opens, so
		// the login step itself saves the session.
		assertTrue(AuthenticationPreferences.isValidUser(main));
		assertEquals("Card no. 1001", AuthenticationPreferences.getDisplayNameTwo(main));

		Intent result = shadowOf(auth).getResultIntent();
		// Robolectric does not deliver the result on its own; receiveResult hands the login's
		// result to main as the reply to the login's own intent.
		shadowOf(main).receiveResult(auth.getIntent(), Activity.RESULT_OK, result);
		AppDriver.idle();
		assertEquals("Pat Member", cardName(main));
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRejected() {
		MainScreenActivity main = AppDriver.openMain();
		AuthenticationActivity auth = loginScreen(main);
		// An empty password is refused on the device: a dialog shows and no POST is sent.
		submit(auth, "member", "");
		assertEquals("Wrong member name or password.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(StubServer.requests("POST", LOGIN).isEmpty());

		// A wrong password does reach the server, once; the refusal keeps the login screen open
		// and stores no valid user.
		submit(auth, "member", "guess");
		assertEquals(1, StubServer.requests("POST", LOGIN).size());
		assertEquals("This part of the app is for members only.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(auth.isFinishing());
		assertFalse(AuthenticationPreferences.isValidUser(main));
	}

	@Test
	public void expiredSessionLogsInAgainWithTheStoredCredentials() {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// A full session is stored first, then its timestamp is set two hours back, in seconds
		// (now / 1000 - 7200), so it counts as expired.
		AuthenticationPreferences.createLoginSession(app, "second", "hunter2", "Old name", "Old card");
		app.getSharedPreferences("pf_preferences_authentication", Context.MODE_PRIVATE).edit()
				.putLong("current_auth_timestamp", System.currentTimeMillis() / 1000 - 2 * 3600).commit(); // auth_timeout is 60 min
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Membership card");
		assertNull(shadowOf(main).getNextStartedActivity()); // no login screen
		// The renewal posts the stored username, and the card shows the name the server returns
		// for it.
		assertEquals("second", StubServer.requests("POST", LOGIN).get(0).bodyJson().get("username"));
		assertEquals("Sam Second", cardName(main));
		// A successful renewal stores a fresh timestamp, so the session is current afterward.
		assertFalse(AuthenticationPreferences.isExpired(main));
	}
}
