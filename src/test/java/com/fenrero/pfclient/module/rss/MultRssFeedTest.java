/*
 * Robolectric tests cover a button that holds several feeds, shown in a grid whose cell titles are
 * read with RssFeedTest's helpers. choose opens the overflow item menu_more and clicks the feed at
 * that index in the dialog it shows; the action bar title then names the feed shown. The tests
 * check the switch, that the choice survives pressing the button again, a button with no feeds,
 * and which feed an error toast belongs to.
 */
package com.fenrero.pfclient.module.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Fragment;
import android.view.ViewGroup;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.rss.ui.fragment.MultRSSFeedFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The feeds button: several feeds, switched from the menu, the choice kept for the next time. */
@RunWith(RobolectricTestRunner.class)
public class MultRssFeedTest {

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    /**
     * Titles of the grid cells of the MultRSSFeedFragment in front, row by row; empty when the
     * feed has no items.
     */
    private static List<String> shown(MainScreenActivity main) {
        MultRSSFeedFragment f = (MultRSSFeedFragment) AppDriver.currentFragment(main);
        List<String> titles = new ArrayList<String>();
        for (ViewGroup cell : RssFeedTest.cells(f.getView())) {
            titles.add(RssFeedTest.title(cell));
        }
        return titles;
    }

    /**
     * feed is an index into the dialog list the menu item opens, so 0 is the button's first feed.
     */
    private static void choose(MainScreenActivity main, int feed) {
        shadowOf(main).clickMenuItem(R.id.menu_more);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(feed);
        AppDriver.idle();
    }

    @Test
    public void theMenuSwitchesFeedsAndTheChoiceIsKept() {
        MainScreenActivity main = AppDriver.openMain();
        AppDriver.press(main, "All feeds");
        assertEquals("News", main.getActionBar().getTitle().toString());
        assertEquals(RssFeedTest.NEWS_NEWEST_FIRST, shown(main));

        choose(main, 1);
        List<String> events = Arrays.asList("Reading club", "Open-air cinema", "Harbour festival");
        assertEquals("Events", main.getActionBar().getTitle().toString());
        assertEquals(events, shown(main));

        // Pressed again after the switch: the button reopens on Events, not on News.
        AppDriver.press(main, "All feeds");
        assertEquals("Events", main.getActionBar().getTitle().toString());
        assertEquals(events, shown(main));

        choose(main, 2);
        assertEquals("Council notices", main.getActionBar().getTitle().toString());
        assertEquals(0, shown(main).size());
    }

    @Test
    public void aFeedsButtonWithoutFeedsOpensNothing() throws Exception {
        MainScreenActivity main = AppDriver.openMain();
        Fragment before = AppDriver.currentFragment(main);
        // pressButton returns the fragment in front afterwards; getting the same one as before
        // means the empty feeds list opened no screen.
        assertSame(before, AppDriver.pressButton(main, "Test feed", "feeds", "{\"style\":\"classic\",\"feeds\":[]}"));
    }

    /** The error toast follows the feed chosen from the menu, not the one the screen opened on. */
    @Test
    public void theErrorToastFollowsTheChosenFeed() throws Exception {
        MainScreenActivity main = AppDriver.openMain();
        // Feed 1 points at an image, not a feed, so choosing it raises the bad-data toast.
        String target = "{\"style\":\"text_only\",\"feeds\":[{\"feed\":\"" + RssFeedTest.NEWS
                + "\",\"label\":\"News\"},{\"feed\":\"http://localhost:8089/rss/images/harbour.png\",\"label\":\"Broken\"}]}";
        AppDriver.pressButton(main, "Test feed", "feeds", target);
        choose(main, 1);
        assertEquals(main.getString(R.string.rss_error_bad_data), ShadowToast.getTextOfLatestToast());

        AppDriver.pressButton(main, "Test feed", "feeds", target);
        // Reset after reopening, so a toast raised while the screen opens is not counted; the null
        // below then shows that choosing News raised none.
        ShadowToast.reset();
        choose(main, 0);
        assertEquals(6, shown(main).size());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
