/*
 * Checks the map-type category of the Parks and places button, and opening directory screens by id
 * through Directory2Delegator. The map test reads the markers of the MapView on screen and formats
 * each as its title and coordinates to three decimals. It then taps an info window and expects
 * that entry's detail screen. The id test opens category 2 and entry 401 directly, and checks that
 * the favourite item is shown only when a category is known.
 */
package com.fenrero.pfclient.module.directory2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.widget.ListView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory2.exec.Directory2Delegator;
import com.fenrero.pfclient.module.directory2.fragment.EntryMapFragment;
import com.fenrero.pfclient.module.directory2.fragment.PropertyListFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The map category, and the category and entry openers that pushes and geofences use. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryMapAndLinksTest extends DirectorySteps {

	@Test
	public void mapCategoryShowsOnePinPerLocatedEntryAndOpensIt() {
		AppDriver.press(main, "Parks and places");
		assertRows(list("Parks", "Town Hall"), list(R.id.fragment_directory2_category_listview));
		tapRow(list(R.id.fragment_directory2_category_listview), "Parks");
		assertTrue(screen() instanceof EntryMapFragment);
		GoogleMap map = ((MapView) find(screen().getView(), MapView.class)).getMap();
		List<String> pins = new ArrayList<String>();
		for (Marker m : map.getMarkers()) {
			// The ROOT locale keeps the decimal separator a dot whatever the default locale is, so
			// the strings compare as written.
			pins.add(String.format(java.util.Locale.ROOT, "%s %.3f,%.3f", m.getTitle(), m.getPosition().latitude, m.getPosition().longitude));
		}
		assertEquals(list("Central Park 45.424,-75.699", "River Park 45.410,-75.710"), pins);

		// Marker 1 is River Park; tapping its info window opens that entry's property list and
		// fetches its image.
		map.performInfoWindowClick(map.getMarkers().get(1));
		AppDriver.idle();
		assertTrue(screen() instanceof PropertyListFragment);
		assertEquals("River Park", main.getActionBar().getTitle());
		assertFalse(StubServer.requests("GET", "/media/dir/park_river_2.png").isEmpty());
	}

	/** Push types 11 and 12 and geofence actions open a category or an entry by id. */
	@Test
	public void categoryAndEntryOpenById() {
		// Category 2 is Events, shown with the same date headers as when opened from the button.
		Directory2Delegator.showCategoryForId(2, main);
		AppDriver.idle();
		assertEquals("Events", main.getActionBar().getTitle());
		assertRows(list("-", "Farmers Market", "-", "Jazz Night"), list(R.id.fragment_directory2_entry_listview));
		tapRow(list(R.id.fragment_directory2_entry_listview), "Jazz Night");
		// Reached through a category, the entry offers the favourite item.
		assertTrue(menuItem(R.id.menu_directory2_propertylist_fav).isVisible());

		Directory2Delegator.showEntryForId(401, main);
		AppDriver.idle();
		assertTrue(screen() instanceof PropertyListFragment);
		assertEquals("Town Hall", main.getActionBar().getTitle());
		ListView props = list(R.id.fragment_directory2_propertylist_list);
		// Header views are subtracted, so only the 15 property rows are counted.
		assertEquals(15, props.getAdapter().getCount() - props.getHeaderViewsCount());
		assertFalse("no category known, so no favourite", menuItem(R.id.menu_directory2_propertylist_fav).isVisible());
	}
}
