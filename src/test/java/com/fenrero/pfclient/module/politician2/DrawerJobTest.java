package com.fenrero.pfclient.module.politician2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerJobTest {

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	@Test
	public void aboutOpens() {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "About");
		System.out.println("ABOUT " + main.curFragment+ AppDriver.currentFragment(main));
	}

	@Test
	public void submenuParentSwapsTheListAndTheBackTabReturns() {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Services");
		ListView list = (ListView) main.findViewById(R.id.drawer_list);
		System.out.println("OPEN1 " + ((android.support.v4.widget.DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.linear_drawer)));
		System.out.println("COUNT " + list.getAdapter().getCount() + " " + list.getAdapter().getItem(0));
		Button back = (Button) main.findViewById(R.id.drawer_nav_tab);
		System.out.println("BACK " + back.getText() + " " + main.findViewById(R.id.drawer_nav_container).getVisibility());
		AppDriver.press(main, "Opening hours");
		System.out.println("CUR " + main.curFragment + " open=" + ((android.support.v4.widget.DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.linear_drawer)));
		AppDriver.press(main, "About");
		System.out.println("CUR2 " + main.curFragment+ AppDriver.currentFragment(main));
		System.out.println("FRAG " + AppDriver.currentFragment(main));
	}
}
