/*
 * Covers the Favourites button using the shared directory steps. It checks an empty list with its
 * notice, starring two restaurants from their detail screens, opening one from the list, removing
 * one in edit mode, and clearing all through a confirm dialog. Each star opens the entry, taps the
 * favourite menu item and goes back, leaving the entry list on screen for the next one.
 */
package com.fenrero.pfclient.module.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.ui.fragment.FavouritesEntryDetailsFragment;
import com.fenrero.pfclient.module.directory2.DirectorySteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Entries starred on their screen are listed by the favorites button, and can be removed. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends DirectorySteps {

	private void star(String entry) {
		tapRow(list(R.id.fragment_directory2_entry_listview), entry);
		menu(R.id.menu_directory2_propertylist_fav);
		back();
	}

	@Test
	public void starredEntriesAreListedOpenedAndRemoved() {
		AppDriver.press(main, "Favourites");
		// With no favourites the notice is visible; text returns null once the notice is hidden,
		// as checked further down.
		assertEquals(main.getString(R.string.no_favourites_text), text(screen().getView(), R.id.fragment_favourites_entrylist_none));

		openCategory("Directory", "Restaurants");
		star("Sakura");
		star("Luigi's");
		AppDriver.press(main, "Favourites");
		ListView favs = list(R.id.fragment_favourites_entrylist_listview);
		// Luigi's is listed first although Sakura was starred first.
		assertRows(list("Luigi's", "Sakura"), favs);
		assertEquals(null, text(screen().getView(), R.id.fragment_favourites_entrylist_none));

		tapRow(favs, "Sakura");
		assertTrue(screen() instanceof FavouritesEntryDetailsFragment);
		assertEquals("Sakura", main.getActionBar().getTitle());
		// Opened from Favourites, the detail screen offers the remove item and shows the entry's
		// email field.
		assertTrue(menuItem(R.id.menu_directory_entrydetails_fav_remove).isVisible());
		assertEquals("hello@sakura.example", text(screen().getView(), R.id.dirprop_email_text));
		back();

		menu(R.id.menu_directory_favourites_edit);
		favs = list(R.id.fragment_favourites_entrylist_listview);
		// The row is built straight from the adapter, so its remove button can be clicked without
		// waiting for layout.
		View luigis = favs.getAdapter().getView(0, null, favs);
		assertEquals("Luigi's", text(luigis, R.id.favourites_item_textview));
		luigis.findViewById(R.id.favourites_item_remove).performClick();
		assertRows(list("Sakura"), favs);
		tapRow(favs, "Sakura"); // while editing, a tap opens nothing
		assertFalse(screen() instanceof FavouritesEntryDetailsFragment);
		menu(R.id.menu_directory_favourites_edit_done);

		menu(R.id.menu_directory_favourites_clear);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.favourites_clear_all), shadowOf(ask).getMessage().toString());
		// Confirming empties the list, and the edit item is hidden once there is nothing to edit.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertEquals(0, list(R.id.fragment_favourites_entrylist_listview).getAdapter().getCount());
		assertFalse(menuItem(R.id.menu_directory_favourites_edit).isVisible());
	}
}
