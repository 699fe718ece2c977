/*
 * Runs one full start through AppDriver.launch(), prints the main screen's action bar title and
 * drawer buttons to standard output, opens the drawer and renders the whole window into a PNG
 * file.
 */
package com.fenrero.pfclient;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.fenrero.pfclient.activities.MainScreenActivity;

/**
 * The host's part of a start (README): launches the app from SplashScreenActivity under
 * Robolectric, prints what the main screen shows and saves a picture of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		MainScreenActivity main = AppDriver.launch();
		System.out.println("Title: " + main.getActionBar().getTitle());
		ListView list = (ListView) main.findViewById(R.id.drawer_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("Drawer button: " + list.getAdapter().getItem(i));
		}
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(main.findViewById(R.id.linear_drawer));
		AppDriver.idle();
		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw() paint
		// real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and mkdirs creates target/ when it is
		// missing.
		File png = new File("target/main-screen.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved to " + png.getAbsolutePath());
	}
}
