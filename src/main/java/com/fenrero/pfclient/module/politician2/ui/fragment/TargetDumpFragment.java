/*
 * Shows one string in a text view: the value stored under the bundle's TARGET key, or nothing when
 * the fragment has no arguments.
 */
package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrero.pfclient.R;

/**
 * A fragment that just shows the target value.
 */
public class TargetDumpFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle curArguments = getArguments();

		// Stays empty when no arguments were set, so the text view is always given a value even
		// without arguments.
		String targetString = "";

		if (curArguments != null) {
			targetString = curArguments
					.getString("com.fenrero.pfclient.bundle.TARGET");
		}

		// The layout's root must be a LinearLayout and must hold target_textview, or the cast or
		// setText fails.
		LinearLayout contentView = (LinearLayout) inflater.inflate(
				R.layout.fragment_targetdump, null);

		TextView tView = (TextView) contentView
				.findViewById(R.id.target_textview);
		tView.setText(targetString);

		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
