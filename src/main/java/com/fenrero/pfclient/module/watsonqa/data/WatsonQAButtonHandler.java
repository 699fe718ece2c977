/*
 * Turns a CMS button into a new WatsonQuestionFragment and passes the button's target string as a
 * bundle argument.
 */
package com.fenrero.pfclient.module.watsonqa.data;

import android.content.Context;
import android.os.Bundle;

import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.watsonqa.fragment.WatsonQuestionFragment;

public class WatsonQAButtonHandler implements ButtonDelegator.BaseButtonHandler {

	@Override
	public BaseFragment getFragment(CMSButton button, Context appContext) {
		String targetData = button.getTarget();
		Bundle vals = new Bundle();
		// The fragment gets the raw target under this key; a null target is stored as null.
		vals.putString("com.fenrero.pfclient.bundle.TARGET", targetData);
		
		BaseFragment frag = new WatsonQuestionFragment();
		frag.setArguments(vals);
		
		return frag;
	}

}
