package com.fenrero.pfclient.module.politician2;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebDebugTest {
	@Test
	public void debug() {
		AppDriver.startServer();
		MainScreenActivity main = AppDriver.openMain();
		ListView list = (ListView) main.findViewById(R.id.drawer_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) System.out.println("DRAWER " + list.getAdapter().getItem(i));
		System.out.println("FRAG0 " + AppDriver.currentFragment(main));
		AppDriver.press(main, "News");
		System.out.println("FRAGN " + AppDriver.currentFragment(main));
		AppDriver.press(main, "Town website");
		System.out.println("FRAGT " + AppDriver.currentFragment(main));
		main.handleClick(com.fenrero.pfclient.module.politician2.data.ButtonManager.getButtonFromId("33", main));
		AppDriver.idle();
		System.out.println("FRAG1 " + AppDriver.currentFragment(main) + " " + AppDriver.currentFragment(main).getView());
	}
}
