/*
 * Renders each legend row as a colour swatch, a title and a checkbox. The checkbox state is stored
 * in the default SharedPreferences under the placemark's name. KMLMapFragment reads the same key,
 * with default true, to decide whether to draw that placemark, so unticking a row hides its lines
 * on the map's next load. Rows are recycled through a ViewHolder kept in the row's tag.
 */
package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.ui.view.RoundedImageView;
import com.fenrero.pfclient.util.KMLMapPlacemark;

import java.util.ArrayList;

public class KMLMapLegendListAdapter extends ArrayAdapter<KMLMapPlacemark> {

    private SharedPreferences sp;
    /**
     * Shared by all rows: it holds the value read for the row being bound, or the last value a
     * listener received.
     */
    private boolean checked = true;

    public KMLMapLegendListAdapter(Context context, ArrayList<KMLMapPlacemark> placemarks) {
        super(context, R.layout.view_kml_map_legend_row, placemarks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        KMLMapPlacemark placemark = getItem(position);
        final ViewHolder viewHolder;

        // Fetched on each call; the checkbox listener writes through this field.
        sp = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());

        // The default of true matches the map's default, so a title that was never toggled counts
        // as shown.
        checked = sp.getBoolean(placemark.getName(), true);

        if (convertView == null) {

            viewHolder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.view_kml_map_legend_row, parent, false);

            viewHolder.colour = (RoundedImageView) convertView.findViewById(R.id.kml_colour);
            viewHolder.label = (TextView) convertView.findViewById(R.id.kml_label);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.kml_checkbox);
            // The listener is created once per inflated row and reads its key from the checkbox
            // tag when the change happens, not from this call's placemark.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton
                    .OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    checked = isChecked;
                    // apply writes in the background; the map reads the value on its next load.
                    sp.edit().putBoolean(viewHolder.checkBox.getTag().toString(), checked).apply();

                }
            });

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Bound on every call, so a recycled row shows and writes this placemark.
        viewHolder.colour.setBackgroundColor(Color.parseColor(placemark.getColour()));
        // Clears any image so the swatch shows only the background colour.
        viewHolder.colour.setImageBitmap(null);
        viewHolder.label.setText(placemark.getName());
        // The tag holds the preference key that the listener reads back; it is set before the
        // check state, so a change fired here writes this placemark's own value.
        viewHolder.checkBox.setTag(placemark.getName());
        viewHolder.checkBox.setChecked(checked);
        return convertView;
    }

    /**
     * Holds a row's child views so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView label;
        RoundedImageView colour;
        CheckBox checkBox;
    }
}
