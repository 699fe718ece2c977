/*
 * Exercises the Collector cards button end to end: making, listing and deleting a card, clearing
 * and picking its photo, surviving a screen turn, and coping with a broken button image. Cards are
 * kept as a JSON array under card_list in the demo_cards shared preferences, and their images as
 * files in the demo_cards folder of the app's files dir. The stored helper reads that array back,
 * and some tests seed it directly. Small helpers find buttons by label, tap the action bar's
 * custom view or a view by id, and call AppDriver.idle after each tap.
 */
package com.fenrero.pfclient.module.collector_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.collector_card.ui.fragment.CollectorCardFragment;
import com.fenrero.pfclient.module.collector_card.ui.fragment.CreateFragment;
import com.fenrero.pfclient.module.collector_card.ui.fragment.ListFragment;
import com.fenrero.pfclient.module.politician2.data.FileManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** The collector card button, pressed in the drawer of the started app. */
@RunWith(RobolectricTestRunner.class)
public class CollectorCardTest {

	static Button find(View v, String text) {
		// Matches Button views whose shown text equals the label exactly, case and spacing
		// included.
		return (Button) AppDriver.find(v, b -> b instanceof Button && text.equals(((Button) b).getText().toString()));
	}

	/** Taps the button of that label in the screen's action bar. */
	static void bar(Activity main, String label) {
		// Save and Done sit in the action bar's custom view, not in the options menu, so they are
		// looked up by label there.
		find(main.getActionBar().getCustomView(), label).performClick();
		AppDriver.idle();
	}

	static void click(Activity main, int id) {
		main.findViewById(id).performClick();
		AppDriver.idle();
	}

	static JSONArray stored(Context c) throws Exception {
		// A missing card_list reads as "[]", so a length of 0 means no cards are stored.
		return new JSONArray(c.getSharedPreferences("demo_cards", Context.MODE_PRIVATE).getString("card_list", "[]"));
	}

	/** A new card with a name is saved with its thumbnail, listed, and deleted in delete mode. */
	@Test
	public void makesACardListsItAndDeletesIt() throws Exception {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Collector cards");
		assertTrue(AppDriver.currentFragment(main) instanceof CollectorCardFragment);

		// New opens the editor, and the text button then opens the text form whose input field is
		// view_stock_labeled_edittext_input.
		click(main, R.id.fragment_collectorcard_menu_new);
		click(main, R.id.fragment_collectorcard_create_text);
		((EditText) main.findViewById(R.id.view_stock_labeled_edittext_input)).setText("Ann");
		// The first Save closes the text form and returns to the editor, as the next check shows;
		// the second Save stores the card.
		bar(main, "Save");
		assertTrue(AppDriver.currentFragment(main) instanceof CreateFragment);
		bar(main, "Save");

		// No card or puck was chosen, so the stored names are Blue and Gold; text fields are kept
		// as a nested JSON string keyed by field label, here Name.
		JSONObject card = stored(main).getJSONObject(0);
		assertEquals("Blue", card.getString("card_name"));
		assertEquals("Gold", card.getString("puck_name"));
		assertEquals("Ann", new JSONObject(card.getString("text_field_data")).getString("Name"));
		// thumb_src names a file in the demo_cards folder, and a non-empty file shows the
		// thumbnail was written.
		assertTrue(new File(new File(main.getFilesDir(), "demo_cards"), card.getString("thumb_src")).length() > 0);

		click(main, R.id.fragment_collectorcard_menu_list);
		ListFragment list = (ListFragment) AppDriver.currentFragment(main);
		ListView rows = (ListView) main.findViewById(R.id.fragment_collectorcard_list_list);
		// One stored card gives one row, and its delete control stays hidden until delete mode is
		// on.
		assertEquals(1, rows.getChildCount());
		assertNotNull(((ImageView) rows.getChildAt(0).findViewById(R.id.view_collectorcard_list_entry_thumbnail)).getDrawable());
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.view_collectorcard_list_entry_delete).getVisibility());

		// The list's menu is inflated into a RoboMenu by hand, so the toggle item can be clicked
		// and its title read afterward.
		RoboMenu menu = new RoboMenu(main);
		list.onCreateOptionsMenu(menu, main.getMenuInflater());
		((RoboMenuItem) menu.findItem(R.id.fragment_collectorcard_list_toggle)).click();
		AppDriver.idle();
		// In delete mode the toggle reads Done; tapping a row's delete removes the card from both
		// the adapter and storage.
		assertEquals("Done", menu.findItem(R.id.fragment_collectorcard_list_toggle).getTitle().toString());
		rows.getChildAt(0).findViewById(R.id.view_collectorcard_list_entry_delete).performClick();
		AppDriver.idle();
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(0, stored(main).length());
	}

	/** Clearing a card's photo marks it changed, so the editor's preview drops it (updateCard, as on resume) and the saved card has none. */
	@Test
	public void clearingThePhotoTakesItOffTheCard() throws Exception {
		MainScreenActivity main = AppDriver.openMain();
		File folder = new File(main.getFilesDir(), "demo_cards");
		folder.mkdirs();
		Bitmap photo = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(new File(folder, "JPEG_1"));
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Seeds one card whose photo_src points to a 40 by 60 PNG saved as JPEG_1; the stored name
		// is only a key, and the bytes are PNG.
		JSONObject card = new JSONObject().put("created", 1).put("identifier", "cc_1").put("card_name", "Blue").put("puck_name", "Gold").put("photo_src", "JPEG_1");
		main.getSharedPreferences("demo_cards", Context.MODE_PRIVATE).edit().putString("card_list", new JSONArray().put(card).toString()).commit();
		AppDriver.press(main, "Collector cards");
		click(main, R.id.fragment_collectorcard_menu_list);
		ListView rows = (ListView) main.findViewById(R.id.fragment_collectorcard_list_list);
		// Tapping the seeded card's row opens it in the editor, with its photo loaded into the
		// preview bitmap.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		AppDriver.idle();
		CreateFragment create = (CreateFragment) AppDriver.currentFragment(main);
		assertNotNull(create.cardView.pictureBmp);

		click(main, R.id.fragment_collectorcard_create_image);
		click(main, R.id.fragment_collectorcard_picture_clear);
		// updateCard is called by hand, as on resume, so the preview rereads the card and drops
		// the cleared photo.
		create.updateCard();
		assertNull(create.cardView.pictureBmp);
		// Done leaves the picture screen and Save writes the card, which must then have no
		// photo_src key at all.
		bar(main, "Done");
		bar(main, "Save");
		assertFalse(stored(main).getJSONObject(0).has("photo_src"));
	}
	/** A photo picked from the gallery is copied into the card's folder, turns with rotate, and shows on the card. */
	@Test
	public void galleryPhotoIsCopiedRotatedAndShown() throws Exception {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Collector cards");
		click(main, R.id.fragment_collectorcard_menu_new);
		CreateFragment create = (CreateFragment) AppDriver.currentFragment(main);
		click(main, R.id.fragment_collectorcard_create_image);
		click(main, R.id.fragment_collectorcard_picture_gallery);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The content resolver is given a 40 by 60 PNG for the picked URI before the result
		// arrives, so the copy step has bytes to read.
		shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// The picked image is copied into the demo_cards folder under the name the card records as
		// its photo source.
		File copy = new File(new File(main.getFilesDir(), "demo_cards"), create.card.getPhotoSrc());
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(copy.getPath(), size);
		// inJustDecodeBounds reads only the size; the copy is 40 wide and 60 tall, so height is
		// greater before any rotation.
		assertTrue(size.outHeight > size.outWidth);
		// Rotate right rewrites the file on disk with a quarter turn, so the same size read now
		// shows width greater than height.
		click(main, R.id.fragment_collectorcard_picture_rotate_right);
		BitmapFactory.decodeFile(copy.getPath(), size);
		assertTrue(size.outWidth > size.outHeight);

		bar(main, "Done");
		// After Done, the editor's preview holds the picked photo.
		assertNotNull(((CreateFragment) AppDriver.currentFragment(main)).cardView.pictureBmp);
	}

	/** Turning the screen rebuilds the menu from its target, with both buttons. */
	@Test
	public void theMenuStaysAfterTheScreenTurns() {
		MainScreenActivity main = AppDriver.pressAndTurn("Collector cards");
		// Both the fragment check and the list button use the screen returned after the turn.
		assertTrue(AppDriver.currentFragment(main) instanceof CollectorCardFragment);
		click(main, R.id.fragment_collectorcard_menu_list);
		assertTrue(AppDriver.currentFragment(main) instanceof ListFragment);
	}

	/** A button image that isn't an image leaves that button out; the other still opens its screen. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aBrokenButtonImageLeavesOnlyThatButtonOut() throws Exception {
		// With native graphics, bitmap decoding is real, so the written text actually fails to
		// decode as an image.
		MainScreenActivity main = AppDriver.openMain();
		// The bad bytes replace cc_btn_list.png in the stored locale folder; the null drawable
		// below shows the list button's image comes from there.
		FileOutputStream out = new FileOutputStream(new File(FileManager.getStoredLocaleFolder(main), "cc_btn_list.png"));
		out.write("not an image".getBytes());
		out.close();
		AppDriver.press(main, "Collector cards");
		assertNull(((ImageView) main.findViewById(R.id.fragment_collectorcard_menu_list)).getDrawable());
		// The New button, which has its own image, still opens the editor.
		click(main, R.id.fragment_collectorcard_menu_new);
		assertTrue(AppDriver.currentFragment(main) instanceof CreateFragment);
	}
}
