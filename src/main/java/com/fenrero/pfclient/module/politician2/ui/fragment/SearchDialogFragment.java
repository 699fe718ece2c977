package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrero.pfclient.R;

/**
 * Dialog with one text field that hands a non-empty query to its parent. setParent must be called
 * before the user confirms a non-empty query, because the OK handler calls the parent directly.
 */
public class SearchDialogFragment extends DialogFragment {

    public SearchDialogParent parent;
    public EditText editText;

    /**
     * Interface for passing a fragment as a parent.
     */
    public interface SearchDialogParent {
        /**
         * Passes a search query back to the parent.
         *
         * @param query The string the user used in the search.
         */
        public void setSearch(String query);
    }

    /**
     * Sets the parent of this dialog.
     *
     * @param parent A SearchDialogParent.
     */
    public void setParent(SearchDialogParent parent) {
        this.parent = parent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Title
        String srcString = getActivity().getResources().getString(R.string.stock_search);
        builder.setTitle(srcString);

        // Add edit text
        editText = new EditText(getActivity());
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(editText);

        // Add the positive (ok) button
        String ptvString = getActivity().getResources().getString(R.string.stock_ok);
        builder.setPositiveButton(ptvString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // If the contents of the edit text are not empty
                if (editText.getText().toString().length() > 0) {
                    // Only non-empty text reaches the parent. Whitespace-only text counts as
                    // non-empty.
                    parent.setSearch(editText.getText().toString());
                    // Log the searches
                    if (getTag().equals("category_search_dialog")) {
                        // The tag the dialog was shown with picks the analytics label. Any other
                        // tag sends no event.
                        EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent("act_search", "sub_search_category", editText.getText().toString(), null).build());
                    } else if (getTag().equals("entry_search_dialog")) {
                        EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent("act_search", "sub_search_directory", editText.getText().toString(), null).build());
                    }
                }
                // If the contents are empty
                else {
                    // Do nothing and inform the user
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // An empty query leaves the parent unchanged. A separate message dialog is
                    // shown and the search dialog closes, so the user has to reopen it to try
                    // again.
                    builder.setMessage(getActivity().getResources().getString(R.string.search_empty));
                    builder.setNeutralButton(getString(R.string.stock_okay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                    // Dismiss the dialog
                    dialog.dismiss();
                }
            }
        });

        // Add the negative (cancel) button
        String ntvString = getActivity().getResources().getString(R.string.stock_cancel);
        builder.setNegativeButton(ntvString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // cancel() rather than dismiss(), so any cancel listener on the dialog also runs.
                dialog.cancel();
            }
        });
        return builder.create();
    }

}
