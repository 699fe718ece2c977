/*
 * Shows Category items using the stock ArrayAdapter row. It then replaces the row text with the
 * category's label for the locale code configured in resources and applies the adjustable
 * background and text colours. Any failure while relabelling leaves the row as the base adapter
 * drew it.
 */
package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.Category;

import java.util.List;

public class LocaleListAdapter extends ArrayAdapter<Category> {

    /**
     * -1 as an ARGB int is 0xFFFFFFFF, which is opaque white.
     */
    private int itemBackgroundColor = -1;
    private int itemTextColor = Color.BLACK;

    public LocaleListAdapter(Context c, int layout, List<Category> list) {
        super(c, layout, list);
    }

    public LocaleListAdapter(Context c, int layout, Category[] array) {
        super(c, layout, array);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The base adapter inflates or reuses the row and puts the item's toString into its
        // TextView; the steps below overwrite that text.
        View curView = super.getView(position, convertView, parent);
        if (curView != null) {
            curView.setBackgroundColor(itemBackgroundColor);
            try {
                //Get the default label
                TextView curLabel = (TextView) curView.findViewById(android.R.id.text1);
                if (curLabel != null) {

                    // The language code is read from a string resource on each call and passed to
                    // Category.getLabel.
                    String lang_code = getContext().getApplicationContext().getResources()
                            .getString(R.string.config_server_locale_code);

                    Category curCategory = getItem(position);
                    String langAppropriateText = curCategory.getLabel(lang_code);
                    curLabel.setTextColor(itemTextColor);
                    curLabel.setText(langAppropriateText);

                }
            } catch (Exception e) {
                //If anything goes wrong, leave the view as it is
            }
        }
        return curView;
    }

    /**
     * Takes effect for rows drawn after the call; rows already on screen keep their colours until
     * they are drawn again.
     */
    public void setItemBackgroundColor(int color) {
        this.itemBackgroundColor = color;
    }

    public void setItemTextColor(int color) {
        this.itemTextColor = color;
    }

    /**
     * Declares a label lookup by language code, the same call getView makes on Category.
     */
    public interface LocaleItemInterface {
        String getLabel(String lang);
    }
}
