/*
 * Opens a town hall's floor-plan property from the directory screens. It checks that the plan
 * image and its marker icon are drawn by counting pixels of their colours in a screenshot from
 * MapScreensTest.shot. Navigation uses the activity and list helpers inherited from
 * DirectorySteps, and the stub server log confirms the icon was fetched.
 */
package com.fenrero.pfclient.module.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ListView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.directory2.DirectorySteps;
import com.fenrero.pfclient.module.politician2.ui.fragment.XYLocationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XYLocationTest extends DirectorySteps {

    @Test
    public void floorPlanShowsTheBigMapWithItsIcon() throws Exception {
        AppDriver.press(main, "Parks and places");
        tapRow(list(R.id.fragment_directory2_category_listview), "Town Hall");
        ListView lv = list(R.id.fragment_directory2_propertylist_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object p = lv.getAdapter().getItem(i);
            // Rows are matched by property type, not by position, and every matching row is
            // clicked.
            if (p instanceof Property && "xylocation".equals(((Property) p).getPropType())) {
                lv.getAdapter().getView(i, null, lv).performClick();
            }
        }
        AppDriver.idle();
        assertTrue(screen() instanceof XYLocationFragment);
        Bitmap shot = MapScreensTest.shot(main, "xylocation");
        // townhall_plan.png: a brown square; you_are_here.png: a red dot placed on it
        assertTrue(count(shot, 0xff966e3c) > 1000);
        assertTrue(count(shot, 0xffdc0000) > 100);
        // The icon is requested exactly once.
        assertEquals(1, StubServer.requests("GET", "/maps/xy/you_are_here.png").size());
    }

    /**
     * Counts exact ARGB matches over every pixel, so blended edge pixels of another shade do not
     * count.
     */
    private static int count(Bitmap b, int colour) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                n += b.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return n;
    }
}
