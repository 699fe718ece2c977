/*
 * Robolectric tests for a parent entry whose children appear in a sliding drawer at the bottom of
 * the screen instead of in the side drawer. They check that the drawer opens with the parent's
 * title and its children. They check that once the window is drawn, the content is padded by the
 * handle height. They check that tapping a child opens a page or starts an intent while the drawer
 * stays visible, and that moving to another entry hides the drawer and removes the padding.
 */
package com.fenrero.pfclient.module.politician2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.politician2.ui.fragment.HTMLWebViewFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.ParentFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.URLWebViewFragment;
import com.fenrero.pfclient.module.politician2.ui.view.PFSlidingDrawer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParentJobTest {

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	private static void tapChild(ListView children, int position) {
		// The row view comes from the adapter with no recycled view, and the position also serves
		// as the id. AppDriver.idle follows each tap.
		children.performItemClick(children.getAdapter().getView(position, null, children), position, position);
		AppDriver.idle();
	}

	@Test
	public void parentShowsTheBottomDrawerWhoseChildrenOpenAboveIt() {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "More");
		assertTrue(AppDriver.currentFragment(main) instanceof ParentFragment);
		PFSlidingDrawer drawer = (PFSlidingDrawer) main.findViewById(R.id.drawer_parent_drawer);
		assertEquals(View.VISIBLE, drawer.getVisibility());
		assertTrue(drawer.isOpened()); // android_display_type bottom_drawer_open
		assertEquals("More", ((TextView) main.findViewById(R.id.drawer_parent_drawer_handle_title)).getText().toString());
		ListView children = (ListView) main.findViewById(R.id.drawer_parent_drawer_content);
		assertEquals(2, children.getAdapter().getCount());
		assertEquals("Web page", children.getAdapter().getItem(0).toString());
		View screen = main.getWindow().getDecorView();
		// The bitmap, sized to the decor view, is only a drawing target and is never inspected.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		assertTrue(drawer.getHandleHeight() > 0); // once drawn, the content makes room for the handle
		assertEquals(drawer.getHandleHeight(), main.findViewById(R.id.base_content).getPaddingBottom());

		tapChild(children, 0);
		// Picking a child closes the drawer but leaves it visible above the opened page.
		assertFalse(drawer.isOpened());
		URLWebViewFragment page = (URLWebViewFragment) AppDriver.currentFragment(main);
		WebView web = (WebView) page.getView().findViewById(R.id.fragment_urlwebview_webview);
		assertEquals("http://localhost:8089/pages/more.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, drawer.getVisibility());

		tapChild(children, 1);
		// The second child starts a chooser instead of opening a fragment.
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());

		AppDriver.press(main, "About");
		assertTrue(AppDriver.currentFragment(main) instanceof HTMLWebViewFragment);
		// Moving to an entry that is not a parent hides the drawer, and the content padding
		// returns to zero.
		assertEquals(View.GONE, drawer.getVisibility());
		assertEquals(0, main.findViewById(R.id.base_content).getPaddingBottom());
	}

	/** Turning the screen rebuilds the parent with its drawer of children. */
	@Test
	public void theParentStaysAfterTheScreenTurns() {
		MainScreenActivity main = AppDriver.pressAndTurn("More");
		assertTrue(AppDriver.currentFragment(main) instanceof ParentFragment);
		assertEquals("More", ((TextView) main.findViewById(R.id.drawer_parent_drawer_handle_title)).getText().toString());
		// The title and the children are read from the views of the returned activity, not from
		// the one that existed before the turn.
		tapChild((ListView) main.findViewById(R.id.drawer_parent_drawer_content), 0);
		assertTrue(AppDriver.currentFragment(main) instanceof URLWebViewFragment);
	}
}
