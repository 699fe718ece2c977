/*
 * Robolectric tests cover the Ask us button against the question and login endpoints of
 * AppDriver's local server, with WatsonEndpoints keeping the feedback it receives. open presses
 * the button and answers the first-use dialog. ask types a question and touches submit, which
 * leads to the answer fragment whose WebView HTML answerHtml reads. Recorded requests and endpoint
 * state are cleared before each test, so counts of GET on INFO and POST on QA belong to that test
 * alone. Some tests store credentials first with WatsonQACredManager, to steer which login a
 * question is sent with and whether a new one is fetched.
 */
package com.fenrero.pfclient.module.watsonqa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.watsonqa.data.WatsonQACredManager;
import com.fenrero.pfclient.module.watsonqa.data.WatsonQAFavouritesManager;
import com.fenrero.pfclient.module.watsonqa.fragment.WatsonAnswerFragment;
import com.fenrero.pfclient.module.watsonqa.fragment.WatsonFAQFragment;
import com.fenrero.pfclient.module.watsonqa.fragment.WatsonFavsFragment;
import com.fenrero.pfclient.module.watsonqa.fragment.WatsonQuestionFragment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Request;
import stubserver.StubServer;
import stubserver.WatsonEndpoints;

/** The "Ask us" (watsonqa) button of the started app against the stand-in Watson service. */
@RunWith(RobolectricTestRunner.class)
public class WatsonQATest {

	/**
	 * Path of the question endpoint; INFO is the path the login for service 3 is fetched from.
	 */
	private static final String QA = "/watson/3/qa/";
	private static final String INFO = "/api/app/demo/watson/3/info/";

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	@Before
	public void clear() {
		StubServer.clearRequests();
		WatsonEndpoints.clear();
	}

	/** Opens the button; the first-use dialog is shown and "continue" closes it. */
	static MainScreenActivity open() {
		return open(DialogInterface.BUTTON_NEGATIVE);
	}

	/**
	 * firstUseButton is the dialog button pressed; the positive one stores the flag that hides
	 * this dialog on later opens, as the first test asserts.
	 */
	static MainScreenActivity open(int firstUseButton) {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Ask us");
		AlertDialog firstUse = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ask a question about the town.", shadowOf(firstUse).getMessage().toString());
		choose(firstUseButton);
		return main;
	}

	/**
	 * Looks id up in the fragment in front at the time of the call, so the result follows screen
	 * changes.
	 */
	static View view(Activity main, int id) {
		return AppDriver.currentFragment(main).getView().findViewById(id);
	}

	static void ask(Activity main, String question) {
		((EditText) view(main, R.id.fragment_watson_question_text)).setText(question);
		AppDriver.touch(view(main, R.id.fragment_watson_question_submit));
	}

	static String answerHtml(Activity main) {
		// The HTML most recently passed to loadData on the answer WebView.
		return shadowOf((android.webkit.WebView) view(main, R.id.fragment_watson_answer_text)).getLastLoadData().data;
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps a button of the latest dialog and lets what it starts run. */
	static void choose(int which) {
		dialog().getButton(which).performClick();
		AppDriver.idle();
	}

	static void back(Activity main) {
		// Pops the fragment back stack at once, e.g. from the answer back to the question screen.
		main.getFragmentManager().popBackStackImmediate();
		AppDriver.idle();
	}

	@Test
	public void aTypedQuestionComesBackWithTheBestAnswer() {
		MainScreenActivity main = open(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.getSharedPreferences(WatsonQuestionFragment.WATSON_FIRST_USE, 0)
				.getBoolean(WatsonQuestionFragment.WATSON_HIDE_DIALOG, false));
		// The first open fetched the login from INFO.
		Request info = StubServer.requests("GET", INFO).get(0);
		assertEquals(200, info.status());

		ask(main, "When is garbage day?");
		assertTrue(AppDriver.currentFragment(main) instanceof WatsonAnswerFragment);
		assertEquals("When is garbage day?", ((TextView) view(main, R.id.fragment_watson_question_posed_text)).getText().toString());
		assertTrue(answerHtml(main).contains("<style>body{font-family:sans-serif}</style></head><body><p>Garbage is collected every <b>Tuesday</b>"));
		Request qa = StubServer.requests("POST", QA).get(0);
		assertEquals(200, qa.status());
		// The server's note records the answer it picked; the request body carries the filters
		// stored with the login.
		assertEquals("best: faq-garbage 1.0", qa.note());
		assertTrue(qa.bodyText().contains("\"filters\":[\"town\"]"));
	}

	@Test
	public void aWeakAnswerShowsTheLowConfidenceTextAndNoAnswerADialog() {
		MainScreenActivity main = open();
		// A question that matches only weakly gets the low-confidence text in place of an answer.
		ask(main, "garbage bins pickup");
		assertTrue(answerHtml(main).contains("<body>We are not sure about this answer.</body>"));

		back(main);
		// A question with no match keeps the question screen, shows the no-answer dialog and hides
		// the progress.
		ask(main, "xyzzy");
		assertTrue(AppDriver.currentFragment(main) instanceof WatsonQuestionFragment);
		assertEquals(main.getString(R.string.watson_no_answer), shadowOf(dialog()).getMessage().toString());
		assertEquals(View.GONE, view(main, R.id.fragment_watson_progress).getVisibility());
	}

	@Test
	public void anFaqTapAsksThatQuestion() {
		MainScreenActivity main = open();
		AppDriver.touch(view(main, R.id.fragment_watson_question_faq));
		assertTrue(AppDriver.currentFragment(main) instanceof WatsonFAQFragment);
		ListView list = (ListView) view(main, R.id.watson_faq_listview);
		assertEquals(2, list.getAdapter().getCount());
		// Item 1 of the two FAQs is asked as a question, and its answer contains the address.
		shadowOf(list).performItemClick(1);
		AppDriver.idle();
		assertTrue(answerHtml(main).contains("1 Market Square"));
	}

	@Test
	public void aFavouriteIsStarredListedAskedAgainAndSwipedAway() {
		MainScreenActivity main = open();
		ask(main, "Where is the town hall?");
		// Starring the answer checks the favourite button.
		AppDriver.touch(view(main, R.id.fragment_watson_answer_favourite));
		assertTrue(((CheckedTextView) view(main, R.id.fragment_watson_answer_btn_favourite)).isChecked());

		back(main);
		AppDriver.touch(view(main, R.id.fragment_watson_question_favourites));
		assertTrue(AppDriver.currentFragment(main) instanceof WatsonFavsFragment);
		ListView list = (ListView) view(main, R.id.watson_favourites_listview);
		assertEquals("Where is the town hall?", list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(0);
		AppDriver.idle();
		assertTrue(answerHtml(main).contains("1 Market Square"));
		// Asking the favourite again makes a second POST on QA.
		assertEquals(2, StubServer.requests("POST", QA).size());

		back(main);
		list = (ListView) view(main, R.id.watson_favourites_listview);
		// The swipe asks for confirmation; positive removes the favourite from the list and from
		// storage.
		swipeRight(list, list.getChildAt(0));
		choose(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(WatsonQAFavouritesManager.isFavourite(main, "Where is the town hall?"));
	}

	static void swipeRight(ListView list, View row) {
		// Screen position of the row, so the touches land on its vertical middle.
		int[] at = new int[2];
		row.getLocationOnScreen(at);
		float y = at[1] + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, y, 0));
		// Four moves 100 ms apart, each a fifth of the list width further right. With a width of
		// 500 they fall at x + 110, 210, 310 and 410, and the up comes at x + 410 after 500 ms.
		for (int k = 1; k <= 4; k++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * k, MotionEvent.ACTION_MOVE, at[0] + 10 + k * list.getWidth() / 5f, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, at[0] + 10 + 4 * list.getWidth() / 5f, y, 0));
		// Advances the main looper 2 s so that work posted for that span runs before the dialog is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void feedbackReachesTheStandInSignedAndTheLaunchButtonOpensTheApp() {
		MainScreenActivity main = open();
		ask(main, "When is garbage day?");
		// The first rating is positive; the second is negative and opens a dialog with a text
		// field for a comment.
		AppDriver.touch(view(main, R.id.fragment_watson_question_rated));
		choose(DialogInterface.BUTTON_POSITIVE);
		AppDriver.touch(view(main, R.id.fragment_watson_question_rated));
		choose(DialogInterface.BUTTON_NEGATIVE);
		((EditText) shadowOf(dialog()).getView()).setText("Pas très utile – le jour a changé");
		choose(DialogInterface.BUTTON_POSITIVE);

		// Feedback arrives in the order sent: the good rating with its question id, then the bad
		// one with its comment and store.
		List<Map<String, Object>> got = WatsonEndpoints.feedback();
		assertEquals(2, got.size());
		assertEquals(Boolean.TRUE, got.get(0).get("answer_is_good"));
		assertEquals("faq-garbage", got.get(0).get("question_id"));
		assertEquals(Boolean.FALSE, got.get(1).get("answer_is_good"));
		assertEquals("Pas très utile – le jour a changé", got.get(1).get("comment"));
		assertEquals("google_play", got.get(1).get("store"));

		back(main);
		// The launch button starts an activity that views the app's store page.
		AppDriver.touch(view(main, R.id.fragment_watson_question_launch));
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=com.example.demotown", store.getDataString());
	}

	/** Credentials of the day before a password change: the 401 fetches new ones once and asks again. */
	@Test
	public void aRejectedLoginRefreshesTheCredentialsOnceAndAsksAgain() {
		// With a login already stored, the open makes no INFO request, and the first POST fails
		// with 401.
		storeStaleCredentials();
		MainScreenActivity main = open();
		assertEquals(0, StubServer.requests("GET", INFO).size());
		ask(main, "When is garbage day?");
		List<Request> qa = StubServer.requests("POST", QA);
		assertEquals(401, qa.get(0).status());
		assertEquals(200, qa.get(1).status());
		// One 401 brings one INFO fetch and one retry, which succeeds and stores the new password.
		assertEquals(1, StubServer.requests("GET", INFO).size());
		assertTrue(answerHtml(main).contains("Tuesday"));
		assertEquals("pw-2024-town", WatsonQACredManager.getValue(main, WatsonQACredManager.WATSON_QAAPI_PASS));
	}

	@Test
	public void aFailedRefreshAfterA401HidesTheProgress() {
		storeStaleCredentials();
		MainScreenActivity main = open();
		// Changing the id after opening sends the refresh that follows the 401 to the retired
		// service, whose INFO answers 404.
		WatsonQACredManager.setWatsonID(main, "retired");
		ask(main, "When is garbage day?");
		assertEquals(404, StubServer.requests("GET", "/api/app/demo/watson/retired/info/").get(0).status());
		assertEquals(main.getString(R.string.watson_unavailable), shadowOf(dialog()).getMessage().toString());
		assertEquals(View.GONE, view(main, R.id.fragment_watson_progress).getVisibility());
	}

	/** A button whose service is unknown: its failed fetch stores nothing, so the next open asks again instead of using service 3's login. */
	@Test
	public void aFailedFetchIsTriedAgainOnTheNextOpen() throws Exception {
		// Opened with positive, so the first-use dialog stays hidden and the latest dialog is the
		// unavailable one.
		MainScreenActivity main = open(DialogInterface.BUTTON_POSITIVE);
		for (int open = 0; open < 2; open++) {
			AppDriver.pressButton(main, "Old service", "watsonqa", "{\"watson_id\":\"retired\",\"faqs\":[]}");
			assertEquals(main.getString(R.string.watson_unavailable), shadowOf(dialog()).getMessage().toString());
		}
		// Both opens fetched, so the failed first fetch left nothing stored for the retired id.
		assertEquals(2, StubServer.requests("GET", "/api/app/demo/watson/retired/info/").size());
	}

	private static void storeStaleCredentials() {
		// Service 3 with an older password, the QA url on the local server, and the town filter.
		WatsonQACredManager.setWatsonID(RuntimeEnvironment.getApplication(), "3");
		WatsonQACredManager.setValues(RuntimeEnvironment.getApplication(), "qa-demotown", "pw-2023-town",
				"http://localhost:8089" + QA, "[\"town\"]");
	}
}
