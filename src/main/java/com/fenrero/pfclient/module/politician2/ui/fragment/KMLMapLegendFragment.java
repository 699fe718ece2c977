/*
 * Lists the legend entries handed over by KMLMapFragment. The parallel title and colour lists from
 * the arguments become one KMLMapPlacemark per row, shown through KMLMapLegendListAdapter, whose
 * checkboxes store which titles the map draws. When the arguments flag a failed load, it shows a
 * toast and an empty layout instead. Its menu item goes back by popping the back stack.
 */
package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.util.KMLMapPlacemark;

import java.util.ArrayList;

public class KMLMapLegendFragment extends BaseFragment {

    private ArrayList<KMLMapPlacemark> placemarks;
    private ArrayList<String> labels;
    private ArrayList<String> colours;

    private boolean internet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_kml_map_legend,
                null);

        Bundle curArguments = this.getArguments();

        if (curArguments != null) {

            // True when the map's load failed; no rows are built in that case.
            internet = curArguments.getBoolean("internet_exception");

            if (!internet) {

                placemarks = new ArrayList<>();

                labels = curArguments.getStringArrayList("titles_list");

                colours = curArguments.getStringArrayList("colours_list");


                // labels sets the row count. colours.get(i) pairs with labels.get(i) because the
                // map fragment appends to both together.
                for (int i = 0; i < labels.size(); i++) {

                    KMLMapPlacemark kmp = new KMLMapPlacemark(labels.get(i), colours.get(i));
                    placemarks.add(kmp);
                }

                ListView lv = (ListView) layout.findViewById(R.id.kml_map_legend);

                KMLMapLegendListAdapter adapter = new KMLMapLegendListAdapter(getActivity(),
                        placemarks);

                lv.setAdapter(adapter);

            } else {

                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string
                        .rss_error_no_internet), Toast.LENGTH_SHORT).show();
            }

        }
        return layout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_kml_legend, menu);
        // The item is made visible explicitly, whatever the menu XML sets.
        menu.findItem(R.id.kml_view_map).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int curItemId = item.getItemId();
        if (curItemId == R.id.kml_view_map) {
            // Popping returns to the fragment beneath on the back stack, which is the map when the
            // legend was opened from its menu.
            getFragmentManager().popBackStack();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
