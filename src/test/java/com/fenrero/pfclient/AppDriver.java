package com.fenrero.pfclient;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.activities.SplashScreenActivity;
import com.fenrero.pfclient.activities.StartupTextActivity;
import com.fenrero.pfclient.module.politician2.data.CMSButton;

import stubserver.StubServer;

/** Plays the host's and the user's part for tests: starts the app and taps its drawer. */
public final class AppDriver {

	private AppDriver() {
	}

	public static void startServer() {
		StubServer.start(8089);
	}

	/** Runs the main looper and the AsyncTasks until both stay quiet, waiting in real time for network threads. */
	public static void idle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 60000;
		int quiet = 0;
		while (quiet < 4 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
					|| !shadowOf(Looper.getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
			sleep(50);
		}
	}

	/** The main screen on the bundled or stored config, as StartupTextActivity opens it. */
	public static MainScreenActivity openMain() {
		MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		idle();
		return main;
	}

	/** Opens the main screen, presses that drawer button and turns the screen, so the system rebuilds it; returns the rebuilt main screen. */
	public static MainScreenActivity pressAndTurn(String buttonName) {
		ActivityController<MainScreenActivity> screen = Robolectric.buildActivity(MainScreenActivity.class).setup();
		idle();
		press(screen.get(), buttonName);
		MainScreenActivity main = screen.recreate().get();
		idle();
		return main;
	}

	/** Presses a button that is not in the config, as the drawer does with its own buttons; returns the screen it opens. */
	public static Fragment pressButton(MainScreenActivity main, String name, String type, String target) throws Exception {
		main.handleClick(new CMSButton(new JSONObject().put("name", name).put("target_type", type).put("target", target)));
		idle();
		return currentFragment(main);
	}

	/** The whole start from the launcher: splash, the start's downloads, the first-use text (tapping its OK), main screen. */
	public static MainScreenActivity launch() {
		Activity current = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		long end = System.currentTimeMillis() + 90000;
		while (System.currentTimeMillis() < end) {
			idle();
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next == null) {
				if (current instanceof StartupTextActivity) {
					Button ok = (Button) find(current.getWindow().getDecorView(), v -> v instanceof Button);
					if (ok != null) {
						ok.performClick();
						continue;
					}
				}
				sleep(200);
				continue;
			}
			String name = next.getComponent().getClassName();
			if (name.equals(MainScreenActivity.class.getName())) {
				MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class, next).setup().get();
				idle();
				return main;
			}
			if (name.equals(StartupTextActivity.class.getName())) {
				current = Robolectric.buildActivity(StartupTextActivity.class, next).setup().get();
			}
		}
		throw new AssertionError("the main screen never showed");
	}

	/** Picks the drawer button of that name as a tap does: opens the drawer, taps the row, lets the drawer close. */
	public static void press(MainScreenActivity main, String buttonName) {
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		View panel = main.findViewById(R.id.linear_drawer);
		ListView list = (ListView) main.findViewById(R.id.drawer_list);
		drawer.openDrawer(panel, false); // nothing draws under the host, so a drawer animation never settles
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (buttonName.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				Object item = list.getAdapter().getItem(i); // a submenu tap swaps the adapter
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				if (!((com.fenrero.pfclient.module.politician2.data.CMSButton) item).isDrawerSubMenu()) {
					drawer.closeDrawer(panel, false); // finishes the close the tap started, so onDrawerClosed runs
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				idle();
				return;
			}
		}
		throw new AssertionError("no drawer button " + buttonName);
	}

	public static Fragment currentFragment(Activity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.base_content);
	}

	/** The first view under root, in layout order, that matches, or null. */
	public static View find(View root, Predicate<View> match) {
		if (match.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), match);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** A finger put down on the middle of the view and lifted, as CustomTouchListener wants it; a view not laid out yet gets a layout first. */
	public static void touch(View v) {
		if (v.getWidth() == 0) {
			v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		}
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
