/*
 * Builds a ConfigurableEmailFragment for an email button, passing the button's raw target string
 * to it through the arguments Bundle.
 */
package com.fenrero.pfclient.module.politician2;

import android.content.Context;
import android.os.Bundle;

import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.ConfigurableEmailFragment;

/**
 * Button Handler for an Email Button. Launches a {@link ConfigurableEmailFragment ConfigurableEmailFragment}
 */
public class ConfigurableEmailButtonHandler implements ButtonDelegator.BaseButtonHandler {

	@Override
	public BaseFragment getFragment(CMSButton button, Context context) {
		String target = button.getTarget();
		Bundle args = new Bundle();
		// The receiving fragment must read the target back under this same key.
		args.putString("com.fenrero.pfclient.bundle.TARGET", target);
		
		ConfigurableEmailFragment frag = new ConfigurableEmailFragment();
		frag.setArguments(args);
		
		return frag;
		
	}
	
}
