/*
 * Opens the issue reporter for a CMS button, but only while the device is online; offline it
 * returns null. The button's target goes to IssueReporterFragment in its arguments under the
 * shared TARGET key, and the fragment works from that.
 */
package com.fenrero.pfclient.module.issue_reporter;

import android.content.Context;
import android.os.Bundle;

import com.fenrero.pfclient.module.issue_reporter.ui.fragment.IssueReporterFragment;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.util.NetworkUtils;

public class IssueReportButtonHandler implements ButtonDelegator.BaseButtonHandler{
	@Override
	public BaseFragment getFragment(CMSButton b, Context c) {
		BaseFragment fragment = null;

		if(NetworkUtils.isOnline(c)) {
			String target = b.getTarget();
			Bundle args = new Bundle();
			args.putString("com.fenrero.pfclient.bundle.TARGET", target);
			fragment = new IssueReporterFragment();
			fragment.setArguments(args);
		}

		return fragment;
	}
}
