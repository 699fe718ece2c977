/*
 * Turns a CMS button into a PlayVideoFileFragment, handing over the button's raw target string,
 * which the fragment later parses as JSON.
 */
package com.fenrero.pfclient.module.playvideofile;

import android.content.Context;

import com.fenrero.pfclient.module.playvideofile.ui.fragment.PlayVideoFileFragment;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

public class PlayVideoFileButtonHandler implements ButtonDelegator.BaseButtonHandler {

	@Override
	public BaseFragment getFragment(CMSButton button, Context context) {

		String target = button.getTarget();
		// The fragment's constructor stores the target in its arguments Bundle rather than in a
		// field.
		BaseFragment toReturn = new PlayVideoFileFragment(target);
		return toReturn;

	}

}
