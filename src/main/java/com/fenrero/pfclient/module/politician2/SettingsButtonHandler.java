/*
 * Returns a new SettingsFragment whose action bar title comes from the stock_settings string
 * resource; it does not read the button and makes no network check.
 */
package com.fenrero.pfclient.module.politician2;

import android.content.Context;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.SettingsFragment;

public  class SettingsButtonHandler implements ButtonDelegator.BaseButtonHandler
{

	@Override
	public BaseFragment getFragment(CMSButton b, Context c)
	{
		SettingsFragment sFrag = new SettingsFragment();
		String ttlStr = c.getResources().getString(R.string.stock_settings);
		sFrag.setActionBarTitle(ttlStr);
		return sFrag;
	}
	
}
