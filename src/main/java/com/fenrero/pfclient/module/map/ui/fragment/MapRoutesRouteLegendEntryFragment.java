/*
 * Shows one district's route legend: a checkable title, a description and a list of colour
 * swatches with labels. setFeatureInfo parses the first level of the first route in the feature
 * info's button JSON into placemarks, sorted by their numeric colour key. onCreateView then hands
 * those placemarks to a list adapter. Checking the title stores this district as the new district,
 * both in the shared MapRoutesInfo and in saved settings. setFeatureInfo and setDistrict must run
 * before the view is created.
 */
package com.fenrero.pfclient.module.map.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.map.MapRoutesLegendEntryListAdapter;
import com.fenrero.pfclient.module.map.data.JsonDistrict;
import com.fenrero.pfclient.module.map.data.MapRoutesInfo;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.test.data.imp.properties.Color;
import com.fenrero.pfclient.util.KMLMapPlacemark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapRoutesRouteLegendEntryFragment extends BaseFragment {
	private MapRoutesInfo _featureInfo;
	private String _description;
	private String _title;
	private HashMap<String, String> _colourLabels;
	private HashMap<String, Color> _routeColours;
    /**
     * Initialised once per fragment and filled by setButtonJSON.
     */
    private ArrayList<SortablePlacemark> placemarks = new ArrayList<>();

    /**
     * Pairs a legend placemark with the integer parsed from its colours key. The key is used only
     * for ordering.
     */
    public static class SortablePlacemark {
        public int sort_key;
        public KMLMapPlacemark placemark;

        public SortablePlacemark(int sort_key, KMLMapPlacemark placemark) {
            this.sort_key = sort_key;
            this.placemark = placemark;
        }
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_map_routes_legend_option, menu);
		
		MenuItem mnuDone = (MenuItem) menu.findItem(R.id.fragment_map_routes_legend_entry_back);
		mnuDone.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

			public boolean onMenuItemClick(MenuItem item) {
				final DrawerBaseActivity parent = (DrawerBaseActivity) getActivity();
				parent.popFragment();
				// Returning false leaves the click unconsumed, so normal options-item handling
				// still sees it.
				return false;
			}
			
		});
	}
	
	public void setFeatureInfo(final MapRoutesInfo p_featureInfo) {	
		_featureInfo = p_featureInfo;
		// Parsing happens here, so the feature info must be set before onCreateView reads the
		// placemarks.
		this.setButtonJSON(_featureInfo.getButtonJSON());
	}
	
	/**
	 * Only routes[0].levels[0] is read, and other routes and levels are ignored. Example: colors
	 * {"2":{...},"1":{...}} with color_labels {"1":"Low","2":"High"} yields Low then High after
	 * the sort. If any step is missing, the description and placemarks are left unchanged.
	 */
	public void setButtonJSON(JSONObject buttonJSON) {
		JSONArray routes = buttonJSON.optJSONArray("routes");
		if(routes != null) {
			JSONObject firstRoute = routes.optJSONObject(0);
			if(firstRoute != null) {
				JSONArray levels = firstRoute.optJSONArray("levels");
				if(levels != null) {
					JSONObject firstLevel = levels.optJSONObject(0);
					if(firstLevel != null) {
						// optString without a fallback gives an empty string when "description" is
						// absent.
						_description = firstLevel.optString("description");
						
						JSONObject colour_labels = firstLevel.optJSONObject("color_labels");
						JSONObject colour_dict;
						JSONObject colours = firstLevel.optJSONObject("colors");
						if(colours != null) {
							PLog.t("Colours : " + colours.toString());
							PLog.t("Levels: " + levels.toString());
							_routeColours = new HashMap<String, Color>();

							Color colour_val;
							Iterator<String> i = colours.keys();
							while (i.hasNext()) {
								String key = i.next();
								PLog.t("Key is : " + key);
								colour_val = null;
								String label_val = null;

								colour_dict = dictionaryFromDictionary(key, colours);
								if(colour_dict != null) {
									colour_val =  colourFromDictionary(colour_dict);
								}
								
								// When color_labels exists, a missing key yields an empty label
								// rather than null, so the swatch is still added. When
								// color_labels is absent, every entry is skipped.
								if(colour_labels != null){ label_val = colour_labels.optString(key); }
								
								if(label_val != null && colour_val != null) {
                                    // Writes the colour value as at least eight upper-case hex
                                    // digits after '#'.
                                    String colour_str = String.format("#%08X", colour_val.getColor());
                                    KMLMapPlacemark placemark = new KMLMapPlacemark(label_val, colour_str);
                                    // A key that is not an integer makes Integer.valueOf throw
                                    // NumberFormatException, which ends the parse.
                                    placemarks.add(new SortablePlacemark(Integer.valueOf(key), placemark));
								}
							}
						}
					} // end of firstLevel
				}
				
			}
		}
        // Order the legend entries by their numeric colour key
        Collections.sort(placemarks, new Comparator<SortablePlacemark>() {
            @Override
            public int compare(SortablePlacemark lhs, SortablePlacemark rhs) {
                return Integer.valueOf(lhs.sort_key).compareTo(Integer.valueOf(rhs.sort_key));
            }
        });
	}

	/**
	 * Only the district name is kept. It is used as the title and compared with the selected
	 * district.
	 */
	public void setDistrict(final JsonDistrict p_district) {
		_title = p_district.getDistrict();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		LinearLayout retval = (LinearLayout) inflater.inflate(R.layout.fragment_map_routes_legend_entry, null);
		
		final CheckedTextView titleView = (CheckedTextView) retval.findViewById(R.id.fragment_map_routes_legend_entry_checkbox);
		if (titleView != null) {
			titleView.setText(_title);
			String current = _featureInfo.getNewDistrict();
			// The saved current district is used only when no new district is set. "no_district"
			// is non-empty, so it never falls back.
			if(current == null || current.length() == 0) {
				current = _featureInfo.getCurrentDistrict();
			}
			
			if (_title.equals(current))
				titleView.setChecked(true);
			else
				titleView.setChecked(false);
		}
		titleView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// The clicked view is the title view itself.
				final CheckedTextView tView = (CheckedTextView) v;
				tView.toggle();
				
				if (tView.isChecked()) {
					final CharSequence text = tView.getText();
					_featureInfo.setNewDistrict(text.toString());
					SettingsManager.setSelectedDistrict(getActivity(), text.toString());
				}
				else {
					// A non-empty marker is stored here so that later reads do not fall back to
					// the current district, while the saved setting is cleared to an empty string.
					_featureInfo.setNewDistrict("no_district");
					SettingsManager.setSelectedDistrict(getActivity(), "");
				}
			}
		});
		
		TextView description = (TextView) retval.findViewById(R.id.fragment_map_routes_legend_entry_description);
		if (description != null)
			description.setText(_description, TextView.BufferType.SPANNABLE);
        // Unwraps the placemarks in their sorted order for the adapter.
        ArrayList<KMLMapPlacemark> kmlmarks = new ArrayList<>();
        for(SortablePlacemark s : placemarks) {
            kmlmarks.add(s.placemark);
        }
        ListView lv = (ListView) retval.findViewById(R.id.fragment_map_routes_legend_entry_list);
        MapRoutesLegendEntryListAdapter adapter = new MapRoutesLegendEntryListAdapter(this.getActivity(), kmlmarks);
        lv.setAdapter(adapter);
		
		return retval;
	}
	
	/**
	 * Returns null when the key is absent or its value is not a JSON object, because getJSONObject
	 * throws in both cases.
	 */
	public JSONObject dictionaryFromDictionary(String name, JSONObject dict) {
		JSONObject ret = null;
		try {
			ret = dict.getJSONObject(name);
		} catch (JSONException e) {
			// Doesn't contain name
		}

		return ret;
	}
	
	/**
	 * Each colour component is looked up under its lower-case key first and falls back to the
	 * upper-case key on its own. Example: {"R":"0.5","g":"1","b":"0"} gives r 0.5, g 1, b 0 and
	 * alpha 1.0. A result is built only when r, g and b are all found. A value that is not numeric
	 * makes Float.parseFloat throw.
	 */
	public Color colourFromDictionary(JSONObject dict) {
		Color ret = null;
		if(dict != null) {
			
			String sr = dict.optString("r", null);
			String sg = dict.optString("g", null);
			String sb = dict.optString("b", null);
			String sa = dict.optString("a", null);
			
			// Fall back to upper-case component keys
			if(sr == null) { sr = dict.optString("R", null); }
			if(sg == null) { sg = dict.optString("G", null); }
			if(sb == null) { sb = dict.optString("B", null); }
			if(sa == null) { sa = dict.optString("A", null); }

			if (sr != null && sg != null && sb != null) {
				float r = Float.parseFloat(sr);
				float g = Float.parseFloat(sg);
				float b = Float.parseFloat(sb);
				float a;
				if(sa == null) { a = 1.0f; }
				else { a = Float.parseFloat(sa); }
				
				// Color takes alpha first, then red, green and blue.
				ret = new Color(a, r, g, b);
			}
		}
		

		return ret;
	}
}
