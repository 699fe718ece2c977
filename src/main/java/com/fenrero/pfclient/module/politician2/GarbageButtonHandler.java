/*
 * Returns a WasteCollectionFragment carrying the button's target in its arguments, but only when
 * the device is online.
 */
package com.fenrero.pfclient.module.politician2;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.WasteCollectionFragment;
import com.fenrero.pfclient.util.NetworkUtils;

public class GarbageButtonHandler implements ButtonDelegator.BaseButtonHandler {

	@Override
	public BaseFragment getFragment(CMSButton button, Context context) {
		WasteCollectionFragment fragment;
		if (NetworkUtils.isOnline(context)) {
			String target = button.getTarget();
			Bundle args = new Bundle();
			args.putString("com.fenrero.pfclient.bundle.TARGET", target);

			fragment = new WasteCollectionFragment();
			fragment.setArguments(args);

		} else {
			// When offline, the user gets a long toast and null is returned, so callers must
			// handle a missing fragment.
			Toast.makeText(context, context.getString(R.string.error_no_internet_cms_button), Toast.LENGTH_LONG).show();
			return null;
		}
		return fragment;
	}
	
}
