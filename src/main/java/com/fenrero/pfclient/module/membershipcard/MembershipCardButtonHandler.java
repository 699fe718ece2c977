/*
 * Builds the membership card screen for a content-managed button by handing the button's raw
 * target string, unparsed, to a new MembershipCardFragment, which parses it itself when it is
 * created.
 */
package com.fenrero.pfclient.module.membershipcard;

import android.content.Context;

import com.fenrero.pfclient.module.membershipcard.ui.fragment.MembershipCardFragment;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

public class MembershipCardButtonHandler implements ButtonDelegator.BaseButtonHandler 
{
	@Override
	public BaseFragment getFragment(CMSButton button, Context appContext) 
	{
		String target = button.getTarget();
		BaseFragment toReturn = new MembershipCardFragment(target);
		return toReturn;
	}
}
