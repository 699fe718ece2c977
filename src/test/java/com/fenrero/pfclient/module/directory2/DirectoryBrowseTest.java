/*
 * Browses the Directory button through the shared steps: its categories, a category's entries A to
 * Z, sorting by distance from a simulated location, refining by category groups, search across
 * categories, and categories that open sorted by distance or by date. Rows are compared by their
 * labels, with "-" marking header rows. Single fields are read from row views built from the
 * adapter, where a hidden field reads as null.
 */
package com.fenrero.pfclient.module.directory2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.ui.view.RefineGroupItemView;
import com.fenrero.pfclient.module.politician2.ui.view.RefineGroupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The directory button: categories, an entry list, its sort, refine and search. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryBrowseTest extends DirectorySteps {

	@Test
	public void directoryButtonListsItsCategories() {
		AppDriver.press(main, "Directory");
		assertEquals("Directory", main.getActionBar().getTitle());
		ListView lv = list(R.id.fragment_directory2_category_listview);
		assertRows(list("Restaurants", "Events", "Libraries", "Town Hall"), lv);
		// Category rows show their name in android.R.id.text1.
		assertEquals("Events", text(lv.getAdapter().getView(1, null, lv), android.R.id.text1));
	}

	@Test
	public void categoryListsItsEntriesAToZ() {
		ListView lv = openCategory("Directory", "Restaurants");
		assertEquals("Restaurants", main.getActionBar().getTitle());
		assertRows(list("Luigi's", "Order Online", "Sakura", "Trattoria Roma"), lv);
		View luigis = lv.getAdapter().getView(0, null, lv);
		assertEquals("Wood-fired pizza", text(luigis, R.id.view_entrylistadapter_promoted));
		// No location was set in this test, so the distance field is hidden and reads as null.
		assertEquals(null, text(luigis, R.id.view_entrylistadapter_distance));
		AppDriver.idle();
		// Building a row starts a thumbnail fetch, and the idle above lets that request reach the
		// server.
		assertFalse(StubServer.requests("GET", "/media/dir/thumb_luigis.png").isEmpty());
		assertTrue(lv.isFastScrollEnabled());
	}

	/** Sort by distance measures from where the device is, and the choice holds when the category is opened again. */
	@Test
	public void distanceSortIsRememberedForTheCategory() {
		// Sets the device location the distance sort measures from.
		here(45.4125, -75.7055);
		openCategory("Directory", "Restaurants");
		menu(R.id.menu_directory2_entrylist_sort);
		chooseSort("Distance");
		ListView lv = list(R.id.fragment_directory2_entry_listview);
		assertRows(list("Trattoria Roma", "Sakura", "Luigi's", "Order Online"), lv);
		// Nearest first: Trattoria Roma is shown as 0.07 km away.
		assertEquals("Distance: 0.07 km", text(lv.getAdapter().getView(0, null, lv), R.id.view_entrylistadapter_distance));

		// Going back and reopening the category checks that the distance sort was kept rather than
		// reset to A to Z.
		back();
		tapRow(list(R.id.fragment_directory2_category_listview), "Restaurants");
		lv = list(R.id.fragment_directory2_entry_listview);
		assertRows(list("Trattoria Roma", "Sakura", "Luigi's", "Order Online"), lv);
		assertEquals("Distance: 0.75 km", text(lv.getAdapter().getView(1, null, lv), R.id.view_entrylistadapter_distance));
	}

	/** Refine keeps entries in any chosen category of a group and in every group; the list keeps its sort. */
	@Test
	public void refineOrsInsideAGroupAndAndsAcrossGroups() {
		here(45.4125, -75.7055);
		openCategory("Directory", "Restaurants");
		menu(R.id.menu_directory2_entrylist_sort);
		chooseSort("Distance");

		// Italian and Japanese are in one group, so an entry with either stays, leaving three;
		// Riverside in the Area group must then also hold, leaving two.
		refine("Italian", "Japanese");
		assertRows(list("Trattoria Roma", "Sakura", "Luigi's"), list(R.id.fragment_directory2_entry_listview));
		refine("Riverside");
		assertRows(list("Trattoria Roma", "Sakura"), list(R.id.fragment_directory2_entry_listview));
	}

	private void refine(String... choices) {
		menu(R.id.menu_directory2_entrylist_filter);
		// Opens refine, checks that the Area and Cuisine groups come in that order, touches each
		// named choice, then applies.
		LinearLayout groups = (LinearLayout) screen().getView().findViewById(R.id.fragment_directory2_refineentrylist_content);
		assertEquals("Area", ((RefineGroupView) groups.getChildAt(0)).getHeaderText());
		assertEquals("Cuisine", ((RefineGroupView) groups.getChildAt(1)).getHeaderText());
		for (String choice : choices) {
			AppDriver.touch(item(groups, choice));
		}
		menu(R.id.menu_directory2_refine_apply);
	}

	private static RefineGroupItemView item(View v, String label) {
		// Finds the refine row whose checked text view shows exactly the label.
		return (RefineGroupItemView) AppDriver.find(v, r -> r instanceof RefineGroupItemView
				&& label.equals(((CheckedTextView) r.findViewById(R.id.view_directory_entrylist_refine_group_item)).getText().toString()));
	}

	/** A search from the category list covers all the button's categories, even after one was opened. */
	@Test
	public void searchFromTheCategoryListCoversAllItsCategories() {
		openCategory("Directory", "Restaurants");
		// Going back after opening Restaurants checks that the search still covers every category,
		// not just the one opened last.
		back();

		menu(R.id.menu_directory2_categorylist_search);
		// An empty query is refused with a dialog and no results screen.
		search("");
		assertEquals("Please enter something to search for.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		menu(R.id.menu_directory2_categorylist_search);
		search("library");
		ListView lv = list(R.id.fragment_directory2_searchresult_listview);
		assertRows(list("Main Library", "Riverside Library", "Mobile Library"), lv);
		// Tapping a result opens its detail screen, titled with the entry's name.
		tapRow(lv, "Riverside Library");
		assertEquals("Riverside Library", main.getActionBar().getTitle());
	}

	/** Libraries sort by distance first: the nearest comes first, with its distance. */
	@Test
	public void distanceFirstCategoryOpensNearestFirst() {
		here(45.4125, -75.7055);
		ListView lv = openCategory("Directory", "Libraries");
		// Libraries open by distance without any sort being chosen, and the third entry shows no
		// distance.
		assertRows(list("Riverside Library", "Main Library", "Mobile Library"), lv);
		assertEquals("Distance: 0.23 km", text(lv.getAdapter().getView(0, null, lv), R.id.view_entrylistadapter_distance));
		assertEquals(null, text(lv.getAdapter().getView(2, null, lv), R.id.view_entrylistadapter_distance));
	}

	/** Events sort by date, under Ongoing and Upcoming headers. */
	@Test
	public void dateFirstCategoryShowsDateHeaders() {
		ListView lv = openCategory("Directory", "Events");
		// Null header items read as "-": one Ongoing header and one Upcoming header, each followed
		// by its event.
		assertRows(list("-", "Farmers Market", "-", "Jazz Night"), lv);
		assertEquals("Ongoing", text(lv.getAdapter().getView(0, null, lv), R.id.view_entrylistadapter_label));
		assertEquals("Upcoming", text(lv.getAdapter().getView(2, null, lv), R.id.view_entrylistadapter_label));
		// The upcoming event's start date shows the year 2099.
		assertTrue(text(lv.getAdapter().getView(3, null, lv), R.id.view_entrylistadapter_date_start).contains("2099"));
	}
}
