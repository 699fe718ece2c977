package com.fenrero.pfclient.module.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.map.data.JsonCamera;

import java.util.ArrayList;

/**
 * One row per camera name. Section headers ("Favorites:", "All Cameras:") are placeholder cameras
 * without a URL; they are shown bold on a grey band.
 */
public class MapFavWebcamsListAdapter extends ArrayAdapter<JsonCamera>
{
    public MapFavWebcamsListAdapter(Context context, ArrayList<JsonCamera> cameras)
    {
        super(context, R.layout.view_map_fav_webcams_row, cameras);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        JsonCamera camera = getItem(position);

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_map_fav_webcams_row, parent, false);
        }

        TextView label = convertView.findViewById(R.id.map_fav_webcams_label);
        label.setText(camera.getName());

        // Bound on every call, so a recycled row never keeps the look of a header.
        boolean header = (camera.getUrl() == null);
        label.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
        convertView.setBackgroundColor(header ? Color.LTGRAY : Color.TRANSPARENT);

        return convertView;
    }
}
