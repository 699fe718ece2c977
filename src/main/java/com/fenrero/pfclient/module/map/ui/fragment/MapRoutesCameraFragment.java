/*
 * Shows one camera image under a spinner of every camera name, and lets the user mark the shown
 * camera as a favourite from the options menu. Choosing an entry in the spinner loads that
 * camera's image through CacheImageAsyncTask and updates which of the add and remove menu items is
 * visible. Favourites are indices into _cameras, saved as a JSON array string in the default
 * shared preferences under KEY_FAV_CAMS, the key MapFavWebcamsFragment reads. setCameras must be
 * called before onCreateView.
 */
package com.fenrero.pfclient.module.map.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.map.data.JsonCamera;
import com.fenrero.pfclient.module.politician2.data.CacheImageAsyncTask;
import com.fenrero.pfclient.module.politician2.ui.view.SwissImageView;
import com.fenrero.pfclient.module.postcard.ui.fragment.ImageListImageFragment;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MapRoutesCameraFragment extends ImageListImageFragment {

    /**
     * The value is a JSON array string of camera indices, such as "[3,0]".
     */
    public    static String   KEY_FAV_CAMS = "fav_cams";

    /**
     * Must be set before onCreateView, which builds the spinner from it.
     */
    protected JsonCamera[]    _cameras;
    private   MenuItem        menuFavAdd;
    private   MenuItem        menuFavRemove;
    private   Spinner         _spinner;
    /**
     * Index of the camera being shown; the favourite actions and the menu state all refer to it.
     */
    private   int             _current;
    private   String          _name;
    private   ArrayList<Integer>     _favourites;
    private   SharedPreferences      _sharedPreferences;

    public void setCameras(JsonCamera[] cameras) {
        _cameras = cameras;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Bundle curArguments = getArguments();
        if (curArguments != null) {
            // The name chooses which spinner entry is selected first.
            _name = curArguments.getString("name");
        }
        //No camera selected yet.
        _current = -1;

        //Load the favourite camera indices from the preferences.
        _favourites = new ArrayList<Integer>();
        // On a malformed string, entries read before the error stay in the list.
        String favs = _sharedPreferences.getString(MapRoutesCameraFragment.KEY_FAV_CAMS,"[]");
        try {
            JSONArray array = new JSONArray(favs);
            if (array != null) {
                for (int i=0;i<array.length();i++){
                    int value = array.getInt(i);
                    _favourites.add(value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_map_routes_camera, null);
        content     = new SwissImageView(getActivity(), 0, 1, 2);
        ((SwissImageView)content).setDrawModes(0, 1);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        content.setLayoutParams(lParams);
        layout.addView(content);
        ArrayList<String> choices = new ArrayList<String>();
        int index = 0;
        int newValue = 0;
        // Names [A, B, C] with _name "B" give newValue 1; with no match the spinner starts at 0,
        // and with duplicate names the last match wins.
        for (JsonCamera camera:_cameras) {
            String toAdd = camera.getName();
            choices.add(toAdd);
            if (toAdd.equals(_name)) {
                newValue = index;
            }
            index++;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, choices);

        _spinner = (Spinner) layout.findViewById(R.id.spinner);
        _spinner.setAdapter(adapter);
        _spinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
        // The selection fires the listener, which loads the image because _current is still -1 at
        // that point.
        _spinner.setSelection(newValue);

        return layout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_map_routes_camera, menu);
        menuFavAdd      = menu.findItem(R.id.menu_map_routes_fav_add);
        menuFavRemove   = menu.findItem(R.id.menu_map_routes_fav_remove);
        // Both items are looked up first, because updateMenu changes their visibility.
        updateMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int curItemId = item.getItemId();
        if (curItemId == R.id.menu_map_routes_fav_add) {
            // Both favourite actions work on _current and then swap which menu item is visible.
            addFavourite(_current);
            updateMenu();
        } else if (curItemId == R.id.menu_map_routes_fav_remove) {
            removeFavourite(_current);
            updateMenu();
        } else if (curItemId == R.id.menu_refresh) {
            // Refresh loads the current image_url again into the same view.
            CacheImageAsyncTask ciat = new CacheImageAsyncTask(getActivity(), image_url, content);
            ciat.execute(new URL[0]);
        }
        // The parent class also sees every item, including the ones handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Exactly one of the two items is visible at a time.
     */
    private void updateMenu() {
        if (isFavourite(_current)) {
            menuFavAdd.setVisible(false);
            menuFavRemove.setVisible(true);
        } else {
            menuFavAdd.setVisible(true);
            menuFavRemove.setVisible(false);
        }
    }

    private boolean isFavourite(int index) {
        boolean result = false;
        for (Integer test:_favourites) {
            // The Integer is unboxed, so the check compares values.
            if (test == index) {
                return true;
            }
        }
        return result;
    }

    /**
     * An index already in the list is ignored; new indices go at the end, which is the order the
     * favourites section of the list shows.
     */
    private void addFavourite(int index) {
        for (Integer test:_favourites) {
            if (test == _current) {
                return;
            }
        }
        _favourites.add(index);
        saveFavourites();
    }

    private void removeFavourite(int index) {
        int i = 0;
        // Only the first match is removed, and the loop breaks right after, so the for-each
        // iterator never moves on over a changed list.
        for (Integer test:_favourites) {
            if (test == _current) {
                _favourites.remove(i);
                saveFavourites();
                break;
            } else i++;
        }
    }

    private void saveFavourites() {
        // A list [4, 0] is saved as "[4,0]"; apply writes the change to the preferences in the
        // background.
        JSONArray array = new JSONArray(_favourites);
        String json = array.toString();
        _sharedPreferences.edit().putString(KEY_FAV_CAMS,json).apply();
        _sharedPreferences.edit().commit();
    }

    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
            // Choosing the entry already shown does nothing, so the image is not loaded twice.
            if (_current != pos) {
                PLog.t("Position : "+pos);
                _current = pos;
                JsonCamera camera = _cameras[_current];
                image_url = camera.getUrl();
                _name = camera.getName();
                // Set to 0, the same value the list screen passes in its arguments.
                timestamp = 0;
                CacheImageAsyncTask ciat = new CacheImageAsyncTask(getActivity(), image_url, content);
                ciat.execute(new URL[0]);
                updateMenu();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }
}
