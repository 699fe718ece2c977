/*
 * Robolectric tests that drive MainScreenActivity through AppDriver by pressing drawer entries by
 * label, then check the drawer list, the back tab, the current fragment and the intents recorded
 * on the shadow activity. Each test opens its own main screen, and the server started once in
 * server() answers the requests made while it runs. openMainOnServedConfig runs the config
 * download before opening the screen, so the secret-word and intro-video tests see the served
 * values. pass moves the main looper's clock so timed rotations advance. Order inside a test
 * matters, because getNextStartedActivity hands out started intents one at a time and removes each
 * one it returns.
 */
package com.fenrero.pfclient.module.politician2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.FullScreenVideoActivity;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.ButtonManager;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.data.JSONAsyncTask;
import com.fenrero.pfclient.module.politician2.data.JSONManager;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;
import com.fenrero.pfclient.module.politician2.ui.fragment.HTMLWebViewFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.MainScreenDisplayFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.URLWebViewFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The drawer, the main screen, the secret word and the intro video (bundled and served config). */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobTest {

	/**
	 * JUnit runs this once before any test in the class, so the server is up before the first
	 * screen opens.
	 */
	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	/** The served config (secret word, intro video) as the start's download stores it, then the main screen. */
	private static MainScreenActivity openMainOnServedConfig() {
		// The download runs before the screen opens so the screen is built on what the download
		// stored, and AppDriver.idle comes between the two calls.
		new JSONAsyncTask(RuntimeEnvironment.getApplication()).execute();
		AppDriver.idle();
		return AppDriver.openMain();
	}

	private static void pass(int seconds) {
		// Moves the main looper's clock forward by the given seconds and runs the tasks that fall
		// due, so the timed banner and image rotations switch without real waiting. For example,
		// pass(5) runs whatever was posted for up to five seconds ahead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void submenuParentSwapsTheListAndTheBackTabReturns() {
		MainScreenActivity main = AppDriver.openMain();
		// Pressing a parent entry replaces the drawer list with its children, two here, and shows
		// the back tab titled with the parent's name.
		AppDriver.press(main, "Services");
		ListView list = (ListView) main.findViewById(R.id.drawer_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Council website", list.getAdapter().getItem(1).toString());
		Button back = (Button) main.findViewById(R.id.drawer_nav_tab);
		assertEquals(View.VISIBLE, main.findViewById(R.id.drawer_nav_container).getVisibility());
		assertEquals("Services", back.getText().toString());
		// Picking a child opens its screen while the drawer still shows the submenu.
		AppDriver.press(main, "Opening hours");
		assertTrue(AppDriver.currentFragment(main) instanceof HTMLWebViewFragment);
		// The back tab hides its container and brings back the full top-level list, which holds
		// more than 30 entries.
		back.performClick();
		assertEquals(View.GONE, main.findViewById(R.id.drawer_nav_container).getVisibility());
		assertTrue(list.getAdapter().getCount() > 30);
	}

	@Test
	public void aDrawerButtonStillOpensItsScreenAfterTheScreenTurns() {
		ActivityController<MainScreenActivity> screen = Robolectric.buildActivity(MainScreenActivity.class).setup();
		AppDriver.idle();
		// recreate destroys and rebuilds the activity the way turning the screen does. The rebuilt
		// instance is the one pressed, so this checks that the drawer of the new activity still
		// opens a screen.
		MainScreenActivity main = screen.recreate().get();
		AppDriver.idle();
		AppDriver.press(main, "About");
		assertTrue(AppDriver.currentFragment(main) instanceof HTMLWebViewFragment);
	}

	@Test
	public void closingTheDrawerWithoutAPickOpensNothing() {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "About");
		assertTrue(AppDriver.currentFragment(main) instanceof HTMLWebViewFragment);
		// Returns to the main screen first, so the final check shows whether closing the drawer
		// pushed anything.
		main.popFragment();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// Passing false skips the animation, so opening and closing take effect at once, and no
		// entry is picked in between.
		drawer.openDrawer(main.findViewById(R.id.linear_drawer), false);
		drawer.closeDrawer(main.findViewById(R.id.linear_drawer), false);
		AppDriver.idle();
		assertTrue(AppDriver.currentFragment(main) instanceof MainScreenDisplayFragment);
	}

	@Test
	public void bannerRotatesAndATapOpensItsAdUrl() {
		MainScreenActivity main = AppDriver.openMain();
		View banner = main.findViewById(R.id.drawer_image);
		assertEquals(View.VISIBLE, banner.getVisibility());
		Set<String> opened = new HashSet<String>();
		// Two taps five seconds apart must open two different addresses, which shows the banner
		// switched between them.
		for (int i = 0; i < 2; i++) {
			banner.performClick();
			// Each tap starts one ACTION_VIEW intent, and taking it here also clears it before the
			// next round.
			Intent browser = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			opened.add(browser.getDataString());
			pass(5);
		}
		assertEquals(2, opened.size());
		assertTrue(opened.contains("http://localhost:8089/pages/events.html"));
	}

	@Test
	public void mainScreenRotatesItsImagesAndATapOpensTheAdUrl() {
		MainScreenActivity main = AppDriver.openMain();
		Set<String> opened = new HashSet<String>();
		for (int i = 0; i < 2; i++) {
			Fragment root = AppDriver.currentFragment(main);
			assertTrue(root instanceof MainScreenDisplayFragment);
			((ViewGroup) root.getView()).getChildAt(0).performClick();
			AppDriver.idle();
			Fragment web = AppDriver.currentFragment(main);
			assertTrue(web instanceof URLWebViewFragment);
			// The web fragment carries the address it opens in its arguments, under
			// ButtonDelegator.TARGET.
			opened.add(web.getArguments().getString(ButtonDelegator.TARGET));
			// Pops back to the main screen and waits eight seconds, so the next round taps a
			// different image.
			main.popFragment();
			pass(8);
		}
		assertEquals(2, opened.size());
		assertTrue(opened.contains("http://localhost:8089/pages/town.html"));
	}

	@Test
	public void secretWordButtonShowsTheDialogBeforeItsModule() {
		MainScreenActivity main = openMainOnServedConfig();
		// Takes away the intro-video intent started by the served config, so later calls only see
		// what the secret-word button starts.
		shadowOf(main).getNextStartedActivity(); // the intro video
		CMSButton secret = ButtonManager.getSecretWordButton(main, JSONManager.getJSON(main));
		main.handleClick(secret); // what a drawer pick runs once the drawer has closed
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView explanation = (TextView) dialog.findViewById(R.id.dialog_secret_word_explanation);
		assertTrue(explanation.getText().toString().startsWith("Find the secret word"));
		// The dialog comes first: no fragment has replaced the main screen yet.
		assertTrue(AppDriver.currentFragment(main) instanceof MainScreenDisplayFragment);
		// Ticking the ignore box stores the day skip at once, before the dialog is confirmed.
		dialog.findViewById(R.id.dialog_secret_word_ignore_check).performClick();
		assertTrue(SettingsManager.isSecretWordDaySkip(main));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		// The module may open as a fragment or as an activity, so either one counts as opened.
		boolean opened = !(AppDriver.currentFragment(main) instanceof MainScreenDisplayFragment)
				|| shadowOf(main).getNextStartedActivity() != null;
		assertTrue("the secret-word button " + secret + " opened nothing", opened);
	}

	@Test
	public void introVideoPlaysOnceOnTheFirstMainScreen() {
		MainScreenActivity main = openMainOnServedConfig();
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(FullScreenVideoActivity.class.getName(), video.getComponent().getClassName());
		// The intro is played from the app's raw resource, named by an android.resource URI built
		// from the package name and the resource id.
		assertEquals("android.resource://" + main.getPackageName() + "/" + R.raw.intro, video.getStringExtra("uri"));
		FullScreenVideoActivity player = Robolectric.buildActivity(FullScreenVideoActivity.class, video).setup().get();
		VideoView view = (VideoView) player.findViewById(R.id.video_view);
		assertEquals(video.getStringExtra("uri"), shadowOf(view).getVideoURIString());
		// Calling the completion listener directly plays the part of the video ending, and the
		// player then finishes.
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
		// A second main screen starts no activity, so the intro is not shown again.
		MainScreenActivity again = AppDriver.openMain();
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
