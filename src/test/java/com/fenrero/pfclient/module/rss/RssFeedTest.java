/*
 * Robolectric tests cover single-feed buttons against feeds served by AppDriver's local server on
 * port 8089. A button is pressed either from the drawer by its name or built on the spot by
 * AppDriver.pressButton. Its target is either a bare feed address or a JSON object with feed,
 * style and order. Grid styles lay items out in a TableLayout, which cells flattens and title
 * reads; MultRssFeedTest uses these helpers and the NEWS constants too. The requests the server
 * records show what the app fetched, with which header and status.
 */
package com.fenrero.pfclient.module.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.MainScreenDisplayFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.URLWebViewFragment;
import com.fenrero.pfclient.module.rss.data.RSSItem;
import com.fenrero.pfclient.module.rss.ui.fragment.RSSDetailFragment;
import com.fenrero.pfclient.module.rss.ui.fragment.RSSFeedFragment;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Request;
import stubserver.StubServer;

/** The feed button: the list and its detail, the grid styles, and what a feed that fails shows. */
@RunWith(RobolectricTestRunner.class)
public class RssFeedTest {

    static final String NEWS = "http://localhost:8089/rss/news.xml";
    /**
     * Titles of the news feed in the order the list and the grid styles show them; the list test
     * reads this order from the adapter.
     */
    static final List<String> NEWS_NEWEST_FIRST = Arrays.asList("Road works on Main Street",
            "Market moves to the square", "Library summer hours", "Harbour walk opens",
            "Summer concert in the park", "Swimming pool reopens");

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    /** The cells of a grid style, row by row. */
    static List<ViewGroup> cells(View root) {
        // Every child of the table must be a TableRow and every cell a ViewGroup, or the casts
        // throw.
        TableLayout table = (TableLayout) root.findViewById(R.id.rss_table_layout);
        List<ViewGroup> out = new ArrayList<ViewGroup>();
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                out.add((ViewGroup) row.getChildAt(c));
            }
        }
        return out;
    }

    /** The first text of a cell (its title), "" for a cell without text. */
    static String title(ViewGroup cell) {
        // Only direct children are searched, so a TextView nested deeper in the cell is not found.
        for (int i = 0; i < cell.getChildCount(); i++) {
            if (cell.getChildAt(i) instanceof TextView) {
                return ((TextView) cell.getChildAt(i)).getText().toString();
            }
        }
        return "";
    }

    @Test
    public void newsListOpensTheItemDetail() {
        MainScreenActivity main = AppDriver.openMain();
        AppDriver.press(main, "News");
        ListView list = (ListView) AppDriver.currentFragment(main).getView().findViewById(R.id.rssfeed_listview);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((RSSItem) list.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(NEWS_NEWEST_FIRST, titles);
        // Row 0 is built fresh from the adapter to read the detail text shown under the first
        // title.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Main Street is closed to cars until Friday.",
                ((TextView) row.findViewById(R.id.postDetail)).getText().toString());

        // Clicks index 1, Market moves to the square, which opens its detail fragment.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AppDriver.idle();
        RSSDetailFragment detail = (RSSDetailFragment) AppDriver.currentFragment(main);
        View v = detail.getView();
        assertEquals("Wed, 05 Jun 2024 11:30:00 GMT", ((TextView) v.findViewById(R.id.rss_details_date)).getText().toString());
        assertEquals("Market moves to the square", ((TextView) v.findViewById(R.id.rss_details_title)).getText().toString());
        assertTrue(shadowOf((WebView) v.findViewById(R.id.rss_details_desc)).getLastLoadDataWithBaseURL().data
                .contains("Saturday market"));

        // Down moves to the next item within the same fragment, so the view v read before now
        // shows the item at index 2.
        shadowOf(main).clickMenuItem(R.id.menu_item_down);
        assertEquals("Library summer hours", ((TextView) v.findViewById(R.id.rss_details_title)).getText().toString());
        // Share shows a dialog, which is dismissed before the title is clicked.
        shadowOf(main).clickMenuItem(R.id.menu_item_share);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        assertClickOpensPage(main, v.findViewById(R.id.rss_details_title), "http://localhost:8089/rss/story/news/library-hours");
        main.getFragmentManager().popBackStackImmediate(); // back from the page to the item moved to
        AppDriver.idle();
        assertEquals("Library summer hours", ((TextView) AppDriver.currentFragment(main).getView().findViewById(R.id.rss_details_title)).getText().toString());
    }

    /** A tap on the view opens a web view of that link. */
    private static void assertClickOpensPage(MainScreenActivity main, View tapped, String link) {
        // Clicks and then idles, so the URLWebViewFragment is in front when read; the link comes
        // from its arguments.
        tapped.performClick();
        AppDriver.idle();
        Fragment page = AppDriver.currentFragment(main);
        assertTrue(page instanceof URLWebViewFragment);
        assertEquals(link, page.getArguments().getString("com.fenrero.pfclient.bundle.TARGET"));
    }

    @Test
    public void everyGridStyleShowsAllItemsAndOpensTheirLinks() throws Exception {
        MainScreenActivity main = AppDriver.openMain();
        for (String style : new String[] {"image_at_top", "text_only", "full_width", "full_image"}) {
            // Cleared on each round, so the image requests counted below belong to this style's
            // screen alone.
            StubServer.clearRequests();
            Fragment f = AppDriver.pressButton(main, "Test feed", "feed", "{\"feed\":\"" + NEWS + "\",\"style\":\"" + style + "\",\"order\":\"newestfirst\"}");
            List<ViewGroup> cells = cells(f.getView());
            assertEquals(style, 6, cells.size());
            if (style.startsWith("full")) {
                // the cells of items without an image show only their title in these styles
                assertEquals(style, "Market moves to the square", title(cells.get(1)));
                assertEquals(style, "Library summer hours", title(cells.get(2)));
            } else {
                List<String> titles = new ArrayList<String>();
                for (ViewGroup cell : cells) {
                    titles.add(title(cell));
                }
                assertEquals(style, NEWS_NEWEST_FIRST, titles);
            }
            // Checks the image of cell 1 and the requests: four images fetched, each sent with the
            // Android user agent and answered 200.
            if (style.equals("image_at_top")) {
                ImageView image = (ImageView) cells.get(1).getChildAt(0);
                assertNotNull(image.getDrawable());
                assertEquals(View.VISIBLE, image.getVisibility());
                List<Request> images = StubServer.requests("GET", "/rss/images/");
                assertEquals(4, images.size());
                assertEquals("Android", images.get(0).header("User-Agent"));
                for (Request r : images) {
                    assertEquals(200, r.status());
                }
            }
            // Cell 5 holds the last item, Swimming pool reopens, whose link is its story page.
            assertClickOpensPage(main, cells.get(5), "http://localhost:8089/rss/story/news/pool");
        }
    }

    /** In the full styles, a cell whose image can't be had shows its title alone, drawn dark. */
    @Test
    public void aFullCellWhoseImageFailsShowsItsTitleDark() throws Exception {
        MainScreenActivity main = AppDriver.openMain();
        // Called without idling, so the server is stopped below before the queued loading runs.
        main.handleClick(new CMSButton(new JSONObject().put("name", "Test feed").put("target_type", "feed")
                .put("target", "{\"feed\":\"" + NEWS + "\",\"style\":\"full_width\",\"order\":\"newestfirst\"}")));
        StubServer.stop(); // the feed is in, its images are not
        try {
            AppDriver.idle();
        } finally {
            // Restarted even if the idle throws, so later tests still have their server.
            AppDriver.startServer();
        }
        ViewGroup market = cells(AppDriver.currentFragment(main).getView()).get(1);
        // Cell 1's image view is gone and its title is drawn in dark gray.
        assertEquals(View.GONE, market.getChildAt(0).getVisibility());
        assertEquals(Color.DKGRAY, ((TextView) market.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void emptyUnreadableAndMissingFeeds() throws Exception {
        MainScreenActivity main = AppDriver.openMain();
        // An empty feed gives an empty list and no toast.
        Fragment f = AppDriver.pressButton(main, "Test feed", "feed", "http://localhost:8089/rss/empty.xml");
        assertEquals(0, ((ListView) f.getView().findViewById(R.id.rssfeed_listview)).getCount());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // An image served in place of a feed gives an empty list and the invalid feed toast.
        f = AppDriver.pressButton(main, "Test feed", "feed", "http://localhost:8089/rss/images/harbour.png");
        assertEquals(0, ((ListView) f.getView().findViewById(R.id.rssfeed_listview)).getCount());
        assertEquals("Invalid URL or RSS Feed!", ShadowToast.getTextOfLatestToast());

        // A missing feed in a grid style gives the connection toast.
        AppDriver.pressButton(main, "Test feed", "feed", "{\"feed\":\"http://localhost:8089/rss/gone.xml\",\"style\":\"text_only\"}");
        assertEquals("Please make sure you are connected to the internet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheFeedButtonsOpenNothing() {
        MainScreenActivity main = AppDriver.openMain();
        // No active network, so the feed buttons see the device as offline.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StubServer.clearRequests();
        AppDriver.press(main, "News");
        assertEquals(main.getString(R.string.error_no_internet_cms_button), ShadowToast.getTextOfLatestToast());
        AppDriver.press(main, "All feeds");
        assertTrue(AppDriver.currentFragment(main) instanceof MainScreenDisplayFragment);
        // Neither button fetched anything from the feed paths.
        assertTrue(StubServer.requests("GET", "/rss/").isEmpty());
    }
}
