/*
 * Fills legend rows from legend entries, giving each row an icon decoded from an app asset, a name
 * and an On/Off state. getView reuses recycled rows through a ViewHolder kept as the row's tag. It
 * then calls getBitmapFromAsset with the entry's icon path on every bind, so the asset is opened
 * and decoded each time a row is shown. A null name blanks both text views.
 */
package com.fenrero.pfclient.module.map;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.map.ui.fragment.MapRoutesLegendFragment;
import com.fenrero.pfclient.module.politician2.ui.view.RoundedImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MapRoutesLegendListAdapter extends ArrayAdapter<MapRoutesLegendFragment.MapRoutesLegendEntry>
{
    public MapRoutesLegendListAdapter(Context context, ArrayList<MapRoutesLegendFragment.MapRoutesLegendEntry> routes)
    {
        super(context, R.layout.view_map_routes_legend_row, routes);
    }

    /**
     * Returns null when the path is null or the asset cannot be opened; a stream that holds no
     * decodable image also gives null from BitmapFactory.
     */
    public Bitmap getBitmapFromAsset(Context context, String filePath) {

        Bitmap bitmap;

        if (filePath == null) {
            bitmap = null;
        }
        else {
            AssetManager assetManager = context.getAssets();

            bitmap = null;
            // try-with-resources closes the asset stream whether decoding succeeds or not.
            try (InputStream istr = assetManager.open(filePath)) {
                bitmap = BitmapFactory.decodeStream(istr);

            } catch (IOException e) {
                // missing asset: no icon is shown
            }
        }

        return bitmap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MapRoutesLegendFragment.MapRoutesLegendEntry entry = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_map_routes_legend_row, parent, false);

            viewHolder.imageView = convertView.findViewById(R.id.map_routes_colour);
            viewHolder.label = convertView.findViewById(R.id.map_routes_label);
            viewHolder.onOfflabel = convertView.findViewById(R.id.map_routes_label_on_off);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Bitmap bitmap = getBitmapFromAsset(getContext(), entry.getIcon());

        // A null bitmap clears whatever icon a recycled row showed before.
        viewHolder.imageView.setImageBitmap(bitmap);

        String name = entry.getName();
        if (name == null) {
            viewHolder.label.setText("");
        }
        else {
            viewHolder.label.setText(name);
        }

        // Example: a named, visible entry shows "On", a named hidden one shows "Off", and an entry
        // with no name shows nothing in either label.
        String onOffText = "Off";
        if (name == null) {
            onOffText = "";
        } else if (entry.isVisible()){
            onOffText = "On";
        }

        viewHolder.onOfflabel.setText(onOffText);

        return convertView;
    }

    private static class ViewHolder
    {
        RoundedImageView imageView;
        TextView label;
        TextView onOfflabel;
    }
}
