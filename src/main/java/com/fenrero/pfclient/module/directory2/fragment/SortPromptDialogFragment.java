/*
 * Dialog fragment with no state or content; its constructor only calls the base constructor.
 */
package com.fenrero.pfclient.module.directory2.fragment;

import android.app.DialogFragment;

public class SortPromptDialogFragment extends DialogFragment {
	
	
	public SortPromptDialogFragment() {
		super();
	}
}
