/*
 * Prompts for a search term and opens the category search list for it. A non-empty term is stored
 * in the handler object through setSearch and passed to the delegator as CATEGORY_SEARCH_LIST. An
 * empty term shows a second alert and closes the prompt. setHandlerObject must be called first,
 * otherwise OK does nothing.
 */
package com.fenrero.pfclient.module.directory2.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.directory2.exec.Directory2Delegator;

public class SearchPromptFragment extends DialogFragment {

	private Directory2Delegator.HandlerObject data;
	private EditText editText;

	/**
	 * The framework needs a public no-argument constructor to recreate the fragment.
	 */
	public SearchPromptFragment() {} // Blank
	/**
	 * The object is kept by reference, so setSearch later changes the caller's object.
	 */
	public void setHandlerObject(Directory2Delegator.HandlerObject data) {this.data = data;}

	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Initialize
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Title
		String searchTitle = getActivity().getResources().getString(R.string.stock_search);
		builder.setTitle(searchTitle);

		// Add a edit text
		editText = new EditText(getActivity());
		// Single-line plain text input.
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(editText);

		// Positive button
		String yayString = getActivity().getResources().getString(R.string.stock_ok);
		builder.setPositiveButton(yayString, new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				if (editText != null) {
					String curText = editText.getText().toString();
					// Only an empty string is refused; text made only of spaces still starts a
					// search.
					if (!curText.isEmpty()) {

						// Load search
						Directory2Delegator d2d = new Directory2Delegator();
						// Without a DrawerBaseActivity host or handler object nothing is opened,
						// but the prompt still closes as AlertDialog buttons dismiss by default.
						if(getActivity() instanceof DrawerBaseActivity) {
							if(data != null) {	
								data.setSearch(curText);	
								DrawerBaseActivity activity = (DrawerBaseActivity)getActivity();
								d2d.handle(activity, Directory2Delegator.CATEGORY_SEARCH_LIST, data);
							}
						}

					} else {
						// Display error and pop
						Activity curActivity = getActivity();
						if (curActivity != null) {
							// The error is shown in its own alert built on the activity, so it
							// stays up after the prompt closes.
							AlertDialog.Builder builder = new AlertDialog.Builder(curActivity);
							builder.setMessage(curActivity.getResources().getString(R.string.search_empty));
							builder.setNeutralButton(curActivity.getResources().getString(R.string.stock_okay), new OnClickListener() {

								public void onClick(DialogInterface dialog,	int which) {
									dialog.dismiss();
								}

							});
							builder.show();
							dialog.dismiss();
						}
					}
				}
			}
		});

		// Negative button
		String nayString = getActivity().getResources().getString(R.string.stock_cancel);
		builder.setNegativeButton(nayString, new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Cancel just closes the prompt without searching.
				dialog.dismiss();
			}
		});

		return builder.create();
	}
}
