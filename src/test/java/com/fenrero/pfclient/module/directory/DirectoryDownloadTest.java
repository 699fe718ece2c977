/*
 * Checks the directory database download at app launch. Launching must ask the server for the
 * directory version, write directory.db.gz, record version 1, and let the Directory button list
 * four categories. The update task is then run again with the file's modification time pinned, and
 * the time must stay unchanged, showing that a current version is not fetched again.
 */
package com.fenrero.pfclient.module.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import android.content.Context;
import android.widget.ListView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.directory.exec.DirectoryManager;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The start asks the stand-in CMS for the directory DB's version and installs a newer one, even its first (version 1). */
@RunWith(RobolectricTestRunner.class)
public class DirectoryDownloadTest {

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	@Test
	public void startInstallsTheServedDirectoryAndKeepsItWhileCurrent() throws IOException {
		MainScreenActivity main = AppDriver.launch();
		Context app = main.getApplicationContext();
		assertFalse(StubServer.requests("GET", "/api/app/demo/directory/7/").isEmpty());
		File db = new File(app.getFilesDir(), "directory.db.gz");
		byte[] head = new byte[15];
		FileInputStream in = new FileInputStream(db);
		in.read(head);
		in.close();
		// The file must begin with the 15-byte SQLite header text, so what is stored is a database
		// file that opens as such.
		assertEquals("SQLite format 3", new String(head, "US-ASCII"));
		assertEquals(1, SettingsManager.getInt(app, "key_directory_version", -1));
		AppDriver.press(main, "Directory");
		ListView categories = (ListView) AppDriver.currentFragment(main).getView()
				.findViewById(R.id.fragment_directory2_category_listview);
		assertEquals(4, categories.getAdapter().getCount());

		// A fixed past time marks the file, so any rewrite by the task would change lastModified.
		db.setLastModified(1000000000000L);
		new DirectoryManager.DBUpdateAsyncTask(app).execute();
		AppDriver.idle();
		assertEquals("version 1 is current: not fetched again", 1000000000000L, db.lastModified());
	}
}
