/*
 * A button-style property view that opens another directory entry. CustomTouchListener calls back
 * doAction on touch, and doAction shows the entry whose ID the constructor parsed from the
 * property value.
 */
package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.directory2.exec.Directory2Delegator;
import com.fenrero.pfclient.module.politician2.ui.view.CustomTouchListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the view for a Property that will render a link to another directory entry.
 */
public class EntryLinkView extends ButtonPropertyView implements CustomTouchListener.TouchCaller {
    private int entry_id;

    public EntryLinkView(Context context, Property property) {
        super(context, property);
        setIcon(R.drawable.icon_dir_cross_entry);
        //noinspection AndroidLintClickableViewAccessibility
        setOnTouchListener(new CustomTouchListener(this));

        // Accepts either a plain integer string such as "42" or a JSON object such as {"entity":
        // 42}; if both parses fail, entry_id keeps its default of 0.
        try {
            entry_id = Integer.parseInt((String) getProperty().getValue());
        } catch (NumberFormatException e) {
            try {
                JSONObject value = new JSONObject((String) getProperty().getValue());
                entry_id = value.getInt("entity");
            } catch (JSONException j) {
            }
        }
    }

    @Override
    public void doAction() {
        // The ID is used as parsed, including 0 when parsing failed.
        Directory2Delegator.showEntryForId(entry_id, getContext());
    }
}
