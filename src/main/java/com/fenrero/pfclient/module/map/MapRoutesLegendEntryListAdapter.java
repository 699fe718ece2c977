/*
 * Binds a list of placemarks to legend rows, each showing a colour swatch and a name. getView
 * inflates a row only when the list gives no recycled view, and caches the row's two child views
 * in a ViewHolder stored as its tag. On every call it resets the swatch colour, clears its image
 * and sets the label.
 */
package com.fenrero.pfclient.module.map;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.ui.view.RoundedImageView;
import com.fenrero.pfclient.util.KMLMapPlacemark;

import java.util.ArrayList;

public class MapRoutesLegendEntryListAdapter extends ArrayAdapter<KMLMapPlacemark>
{
    public MapRoutesLegendEntryListAdapter(Context context, ArrayList<KMLMapPlacemark> routes)
    {
        super(context, R.layout.view_map_routes_legend_entry_row, routes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        KMLMapPlacemark entry = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_map_routes_legend_entry_row, parent, false);

            viewHolder.colour = convertView.findViewById(R.id.map_routes_colour);
            viewHolder.label = convertView.findViewById(R.id.map_routes_label);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Color.parseColor throws IllegalArgumentException if getColour() is not a colour string
        // it accepts, such as "#RRGGBB" or "#AARRGGBB".
        viewHolder.colour.setBackgroundColor(Color.parseColor(entry.getColour()));
        // Clearing the bitmap leaves only the background colour visible, also on a recycled row.
        viewHolder.colour.setImageBitmap(null);
        viewHolder.label.setText(entry.getName());

        return convertView;
    }

    private static class ViewHolder
    {
        RoundedImageView colour;
        TextView label;
    }
}
