package com.fenrero.pfclient.module.directory2;

import com.fenrero.pfclient.AppDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugTest extends DirectorySteps {
	@Test
	public void debug() {
		System.out.println("BEFORE " + screen());
		AppDriver.press(main, "Directory");
		System.out.println("AFTER " + screen() + " cur=" + main.curFragment);
		AppDriver.idle();
		System.out.println("AFTER2 " + screen() + " cur=" + main.curFragment + " title=" + main.getActionBar().getTitle());
	}
}
