package com.fenrero.pfclient.module.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.view.View;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.rss.data.RSSItem;
import com.fenrero.pfclient.module.rss.ui.fragment.RSSFeedFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RssFeedTest {

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    @Test
    public void newsButtonListsTheFeedNewestFirst() {
        MainScreenActivity main = AppDriver.openMain();
        ListView dl = (ListView) main.findViewById(R.id.drawer_list);
        for (int i = 0; i < dl.getAdapter().getCount(); i++) System.out.println("DRAWER " + dl.getAdapter().getItem(i));
        android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) main.findViewById(R.id.drawer_layout);
        View panel = main.findViewById(R.id.linear_drawer);
        System.out.println("PANEL " + panel + " " + drawer + " w=" + drawer.getWidth() + " pw=" + panel.getWidth() + " lp=" + panel.getLayoutParams().getClass());
        drawer.openDrawer(panel);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        System.out.println("OPEN " + drawer.isDrawerOpen(panel) + " vis " + drawer.isDrawerVisible(panel));
        AppDriver.press(main, "News");
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println("FRAG " + AppDriver.currentFragment(main));
        RSSFeedFragment f = (RSSFeedFragment) AppDriver.currentFragment(main);
        ListView list = (ListView) f.getView().findViewById(R.id.rssfeed_listview);
        assertEquals(6, list.getAdapter().getCount());
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            titles.append(((RSSItem) list.getAdapter().getItem(i)).getTitle()).append('|');
        }
        assertEquals("", titles.toString());
    }
}
