/*
 * Wraps the pressed button in a new ParentFragment and returns it, without using the Context or
 * checking the network.
 */
package com.fenrero.pfclient.module.politician2;

import android.content.Context;

import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.ParentFragment;

public  class ParentButtonHandler implements ButtonDelegator.BaseButtonHandler
{

	@Override
	public BaseFragment getFragment(CMSButton b, Context c)
	{
		ParentFragment frag = new ParentFragment(b);
		return frag;
	}
	
}
