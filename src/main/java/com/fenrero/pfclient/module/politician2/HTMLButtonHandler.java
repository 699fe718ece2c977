package com.fenrero.pfclient.module.politician2;

import android.content.Context;
import android.os.Bundle;

import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.HTMLWebViewFragment;

/**
 * Launches a {@link HTMLWebViewFragment HTMLWebViewFragment}
 * in order to display HTML content. Strings in the CMSButton's target value are assumed to contain the HTML
 * 
 *
 */
public class HTMLButtonHandler implements ButtonDelegator.BaseButtonHandler {

	@Override
	public BaseFragment getFragment(CMSButton button, Context context) {
		String html = button.getTarget();
		//	html -- html content
		Bundle fArgs = new Bundle();
		// The target string is the HTML itself, passed unparsed under the same arguments key the
		// other fragment handlers use.
		fArgs.putString("com.fenrero.pfclient.bundle.TARGET", html);

		// Passing the content through arguments keeps it available if the fragment is recreated.
		BaseFragment hFrag = new HTMLWebViewFragment();
		hFrag.setArguments(fArgs);
		return hFrag;
	}
	
}
