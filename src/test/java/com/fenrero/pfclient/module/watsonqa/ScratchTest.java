package com.fenrero.pfclient.module.watsonqa;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.activities.MainScreenActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	@Test
	public void debug() {
		ShadowLog.stream = System.out;

		MainScreenActivity main = AppDriver.openMain();
		System.out.println("BEFORE " + AppDriver.currentFragment(main));
		AppDriver.press(main, "Ask us");
		System.out.println("AFTER " + AppDriver.currentFragment(main) + " dialog " + ShadowAlertDialog.getLatestAlertDialog());
		System.out.println("CUR " + main.curButton + " frag " + main.curFragment + " stack " + main.getFragmentManager().getBackStackEntryCount());
		System.out.println("LATEST " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
	}
}
