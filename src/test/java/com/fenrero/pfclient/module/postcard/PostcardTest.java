/*
 * Robolectric tests drive the started app through the postcard screens, and check two helper
 * classes on their own. The two flow tests go from the drawer's Postcard button into the menu list
 * and then into the create or edit screens. They read the results back from the default shared
 * preferences under postcard_data and from the public Pictures folder. The other tests lay out an
 * AutoResizeTextView in a fixed box and feed hand-built multi-pointer events to a
 * PanZoomMotionHandler. List taps go through tap, which idles afterwards so a fragment change has
 * happened before the next assert.
 */
package com.fenrero.pfclient.module.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.postcard.ui.fragment.PostcardCreateNewFragment;
import com.fenrero.pfclient.module.politician2.ui.view.AutoResizeTextView;
import com.fenrero.pfclient.module.postcard.ui.fragment.PostcardEditExistingFragment;
import com.fenrero.pfclient.module.postcard.ui.fragment.PostcardMenuFragment;
import com.fenrero.pfclient.util.PanZoomMotionHandler;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The postcard button, pressed in the drawer of the started app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostcardTest {

	/**
	 * Clicks the row at pos of the list with id listId as a user would. The row view comes from
	 * the adapter with no view to reuse, and pos doubles as the row id. The idle afterwards lets
	 * any fragment change or dialog the click listener queues take place before the caller
	 * asserts.
	 */
	static void tap(MainScreenActivity main, int listId, int pos) {
		ListView list = (ListView) main.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		AppDriver.idle();
	}

	/**
	 * Sends one single-pointer touch at (x, y) straight to v, with the down time equal to the
	 * event time and no meta keys.
	 */
	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A new postcard is saved to Pictures and stored; the saved list shows it, and a swipe deletes it. Other keys of the shared preferences stay. */
	@Test
	public void savesAPostcardThenSwipesItAway() throws Exception {
		MainScreenActivity main = AppDriver.openMain();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		// An unrelated key, checked after the save and after the delete to show that both keep
		// other preference keys in place.
		prefs.edit().putString("car_location", "45.5,-73.6").commit();
		AppDriver.press(main, "Postcard");
		tap(main, R.id.create_postcard_listview, 0);
		assertTrue(AppDriver.currentFragment(main) instanceof PostcardCreateNewFragment);

		// Row 6 of the create screen's list saves here: one entry is added to the postcard_data
		// array and a file whose name ends in _postcard.jpg is written.
		tap(main, R.id.new_edit_listView, 6);
		assertEquals("Postcard saved to Pictures", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new JSONArray(prefs.getString("postcard_data", "")).length());
		String[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list();
		assertTrue(Arrays.toString(saved).contains("_postcard.jpg"));
		assertEquals("45.5,-73.6", prefs.getString("car_location", null));

		// Back from the create screen raises a dialog; its negative button leads back to the
		// postcard menu, where row 1 opens the saved postcards.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppDriver.idle();
		tap(main, R.id.create_postcard_listview, 1);
		assertTrue(AppDriver.currentFragment(main) instanceof PostcardEditExistingFragment);
		ListView list = (ListView) main.findViewById(R.id.postcard_listView);
		assertEquals(1, list.getChildCount());
		View row = list.getChildAt(0);
		// Vertical middle of the first row, e.g. top 0 and height 80 give 40, so every event of
		// the swipe stays on that row.
		float y = row.getTop() + row.getHeight() / 2f;
		// Down at x 10, moves to 100 and 300, up at 300: a 290 px drag to the right, which the
		// list answers with a confirm dialog.
		touch(list, MotionEvent.ACTION_DOWN, 10, y);
		touch(list, MotionEvent.ACTION_MOVE, 100, y);
		touch(list, MotionEvent.ACTION_MOVE, 300, y);
		touch(list, MotionEvent.ACTION_UP, 300, y);
		AppDriver.idle();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Confirming empties the postcard_data array while car_location keeps its value.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertEquals(0, new JSONArray(prefs.getString("postcard_data", "")).length());
		assertEquals("45.5,-73.6", prefs.getString("car_location", null));
	}
	/** With 10 postcards stored, New shows the limit message and stays on the menu. */
	@Test
	public void refusesAnEleventhPostcard() throws Exception {
		MainScreenActivity main = AppDriver.openMain();
		// Ten empty objects fill postcard_data up to the limit; New then leaves the menu fragment
		// in front and shows the limit dialog instead.
		JSONArray ten = new JSONArray();
		for (int i = 0; i < 10; i++) {
			ten.put(new JSONObject());
		}
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("postcard_data", ten.toString()).commit();
		AppDriver.press(main, "Postcard");
		tap(main, R.id.create_postcard_listview, 0);
		assertTrue(AppDriver.currentFragment(main) instanceof PostcardMenuFragment);
		assertEquals(main.getString(R.string.error_postcard_limit_reached), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Lays a message out in a 200x100 box at a given size of 40sp, as DrawElement does for the postcard. */
	static AutoResizeTextView message(String words) {
		// Measured with exact 200 by 100 specs and then laid out, so the view has its final box
		// before its text size is read.
		AutoResizeTextView text = new AutoResizeTextView(RuntimeEnvironment.getApplication());
		text.setText(words);
		// The unit is sp, so getTextSize() returns 40 times the scaled density in pixels, e.g. 40
		// at a scaled density of 1 or 80 at 2.
		text.setTextSize(40);
		text.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		text.layout(0, 0, 200, 100);
		return text;
	}

	/** The postcard message shrinks from the size it was given until it fits its box; a short one keeps its size. */
	@Test
	public void messageShrinksToFitItsBox() {
		float given = message("Hi").getTextSize();
		// A two-letter message fits, so its size stays at the 40 sp given, converted to pixels.
		assertEquals(40 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity, given, 0.01f);
		AutoResizeTextView text = message("Greetings from the harbour! We walked along the old town walls all afternoon.");
		assertTrue(text.getTextSize() < given);
		// After shrinking, the laid-out text must fit the 100 px height of its box.
		assertTrue(text.getLayout().getHeight() <= 100);
	}

	/**
	 * Builds a multi-pointer event where entry i has pointer id ids[i] and position at[i], so
	 * index and id can differ: with ids {5, 7}, id 7 sits at index 1. Times, meta and button
	 * state, device, edge flags, source and flags are 0, and both precisions are 1.
	 */
	static MotionEvent fingers(int action, int[] ids, float[][] at) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = at[i][0];
			coords[i].y = at[i][1];
		}
		return MotionEvent.obtain(0, 0, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** A second finger whose id is not its index starts where it touched, so the mid point and the pan follow it. */
	@Test
	public void secondFingerIsReadAtItsIndex() {
		PanZoomMotionHandler pan = new PanZoomMotionHandler();
		pan.currentEvent(fingers(MotionEvent.ACTION_DOWN, new int[] {5}, new float[][] {{10, 10}}));
		// POINTER_DOWN with 1 in the index bits: the finger with id 7 lands at (100, 100), so the
		// mid point x is (10 + 100) / 2 = 55.
		pan.currentEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new int[] {5, 7}, new float[][] {{10, 10}, {100, 100}}));
		assertEquals(55f, pan.getMidPoint().getAxisValue(MotionEvent.AXIS_X), 0f);
		// With no index bits, this POINTER_UP lifts index 0, the finger with id 5, and leaves id 7
		// down.
		pan.currentEvent(fingers(MotionEvent.ACTION_POINTER_UP, new int[] {5, 7}, new float[][] {{10, 10}, {100, 100}}));
		// Id 7 moves from x 100 to 110, so the pan delta is 110 - 100 = 10; this holds only if its
		// start was read at index 1.
		pan.currentEvent(fingers(MotionEvent.ACTION_MOVE, new int[] {7}, new float[][] {{110, 100}}));
		assertEquals(10f, pan.getXDelta(), 0f);
	}
}
