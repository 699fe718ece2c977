/*
 * Drives the image list button under Robolectric with native graphics. The first test opens the
 * bundled gallery from the drawer, opens a row and checks the image on screen by drawing the view
 * and sampling one pixel. The second writes an extended config to the stored JSON location and
 * asks ImageListButtonHandler directly for the fragment of a one-image list.
 */
package com.fenrero.pfclient.module.imagelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.data.FileManager;
import com.fenrero.pfclient.module.politician2.data.JSONManager;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.postcard.ui.fragment.ImageListImageFragment;

import java.io.FileWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The image list button, pressed in the drawer of the started app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageListTest {

	/** The gallery lists its images by name; a row opens that image, read from the bundled assets. */
	@Test
	public void listsTheGalleryAndOpensAnImage() {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Gallery");
		ListView list = (ListView) main.findViewById(R.id.image_list_listview);
		// The gallery has two rows, and the second is named "Old town".
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Old town", list.getAdapter().getItem(1));

		// Position 1 and id 1 select the second row, "Old town".
		list.performItemClick(list.getChildAt(1), 1, 1);
		AppDriver.idle();
		ImageListImageFragment image = (ImageListImageFragment) AppDriver.currentFragment(main);
		assertEquals("Old town", main.getActionBar().getTitle().toString());
		assertTrue(image.getArguments().getString("image_url").endsWith("/media/gallery_oldtown.png"));
		View shown = ((ViewGroup) image.getView()).getChildAt(0);
		// The shown view is drawn into a bitmap of its laid-out size, so the test checks pixels
		// rather than the drawable.
		Bitmap screen = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
		shown.draw(new Canvas(screen));
		// One pixel, 10 pixels in from the left and halfway down, must have exactly this colour.
		assertEquals(Color.rgb(0x8d, 0x6e, 0x63), screen.getPixel(10, shown.getHeight() / 2));
	}

	/** A one-image list opens the image at once, with the time stamp of the url it chose. */
	@Test
	public void aSingleImageListOpensTheImageWithItsOwnTimestamp() throws Exception {
		JSONObject config = JSONManager.getFromAssets(RuntimeEnvironment.getApplication());
		// The @2x url is empty and has its own timestamp of 9. The test expects the plain url with
		// its timestamp of 5, so an empty @2x url falls back to the plain one.
		JSONObject image = new JSONObject().put("name", "Map").put("url", "/media/map.png").put("url_updated", 5).put("url@2x", "").put("url@2x_updated", 9);
		config.getJSONArray("image_lists").put(new JSONObject().put("name", "single").put("images", new JSONArray().put(image)));
		// The config is written where the app keeps its stored JSON, so the handler reads this
		// list instead of only the bundled one.
		FileWriter out = new FileWriter(FileManager.getStoredJSONLocation(RuntimeEnvironment.getApplication()));
		out.write(config.toString());
		out.close();

		// The button's target names the list. With a single image, the handler returns the image
		// fragment rather than a list.
		BaseFragment frag = new ImageListButtonHandler().getFragment(new CMSButton(new JSONObject().put("target", "single")), RuntimeEnvironment.getApplication());
		assertTrue(frag instanceof ImageListImageFragment);
		assertTrue(frag.getArguments().getString("image_url").endsWith("/media/map.png"));
		assertEquals(5, frag.getArguments().getLong("timestamp"));
	}
}
