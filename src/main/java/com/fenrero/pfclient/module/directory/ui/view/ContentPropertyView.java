package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.Property;

/**
 * Represents the base view for a Property with String content.
 */
public class ContentPropertyView extends BaseDirectoryView {
    /**
     * The title and divider start with whatever visibility the layout file gives them; the
     * constructor only ever makes them visible, never hides them.
     */
    protected TextView label;
    private View divider;
    private ViewGroup content;

    public ContentPropertyView(Context context, Property property) {
        super(context, property);
        // Load this layout and set up a few member variables and view items
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view, so findViewById here and in subclasses also finds
        // the children that setContent(int) adds later.
        inflater.inflate(R.layout.dirprop_baseview_content, this, true);

        label = (TextView) findViewById(R.id.dirprop_baseview_content_title);
        divider = (View) findViewById(R.id.dirprop_baseview_content_divider);
        content = (ViewGroup) findViewById(R.id.dirprop_baseview_content_content);

        // Determine from the Property if we will display the label in the view
        String label_value = getProperty().getLabel();
        String type = property.getPropType();
        // The label shows only when it is non-null and non-empty, and never for "category_ref"
        // properties even when a label exists.
        if ((label_value != null) && (!label_value.isEmpty())
                && (!type.equals("category_ref"))) {
            label.setText(label_value);
            label.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the content for this view to be a certain view hierarchy.
     *
     * @param content
     */
    public void setContent(ViewGroup content) {
        // Only swaps the container that later setContent(int) calls inflate into; the new group is
        // not added to this view's hierarchy here.
        this.content = content;
    }

    /**
     * Sets the content for this view to be a ViewGroup represented by the given
     * resource id.
     *
     * @param id
     */
    public void setContent(int id) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Appends to the current container instead of replacing it, so each call adds another
        // layout after the ones already there.
        inflater.inflate(id, content, true);
    }
}
