/*
 * Builds a single-choice dialog listing the given sort options with the currently selected value
 * already checked. The caller's listener receives each click, so this class keeps no choice of its
 * own.
 */
package com.fenrero.pfclient.module.directory2.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.SortOption;

public class SortDialogFragment extends DialogFragment {

	public SortOption[] options;
	public Integer selected;
	public DialogInterface.OnClickListener listener;
	
	public SortDialogFragment(SortOption[] options, Integer selected, DialogInterface.OnClickListener listener) {
		this.options = options;
		this.selected = selected;
		this.listener = listener;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Find the position of the selected option
    	int selected_pos = -1;
    	// The last index whose val equals selected wins; if none match, -1 leaves every item
    	// unchecked.
    	for ( int i = 0; i < options.length; ++i )
    		if ( options[i].val == selected )
    			selected_pos = i;
    	
        // Create and return the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	    	
    	String sorString = getActivity().getApplicationContext().getResources().getString(R.string.directory_button_sort);
    	builder.setTitle(sorString);
        // ArrayAdapter shows each option's toString() as its row text.
        builder.setSingleChoiceItems(
        		new ArrayAdapter<SortOption>(getActivity(), android.R.layout.select_dialog_singlechoice, options),
        		selected_pos, listener
        );
        
        return builder.create();
    }
    
}
