/*
 * Shows a list of webcams with the user's favourite cameras first and then every camera, and opens
 * the picked camera in MapRoutesCameraFragment. The cameras come either from setCameras or from a
 * background download started by setButtonJSON, which onCreate calls with the JSON held in the
 * arguments. Favourites are read from the default shared preferences under
 * MapRoutesCameraFragment.KEY_FAV_CAMS as a JSON array of indices into _cameras. Both load paths
 * end in setUpListWithData, which needs _sharedPreferences and _listView to be set already.
 */
package com.fenrero.pfclient.module.map.ui.fragment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.map.MapFavWebcamsListAdapter;
import com.fenrero.pfclient.module.map.data.JsonCamera;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFavWebcamsFragment extends BaseFragment {

    /**
     * Array that both the list rows and the stored favourite indices refer to; set by setCameras
     * or filled by GetCamerasTask from _camerasURL.
     */
    protected JsonCamera[] _cameras;
    private String          _camerasURL;
    private boolean         _showList;

    private String                _hint;
    private String                _favouritesText;
    /**
     * Favourite indices in stored order; their count fixes where the second header row sits in the
     * list.
     */
    private ArrayList<Integer>    _favourites;
    private SharedPreferences     _sharedPreferences;

    private ListView  _listView      = null;

    public void setCameras(JsonCamera[] cameras) {
        _cameras = cameras;
    }

    /**
     * Missing keys give empty strings or false, and the download starts at once; its onPostExecute
     * builds the list, so preferences and the list view must exist by then.
     */
    public void setButtonJSON(JSONObject target_json) {
        _camerasURL = target_json.optString("url");
        _showList = target_json.optBoolean("showlist");
        _hint = target_json.optString("hint");
        _favouritesText = target_json.optString("favorites_text");
        new GetCamerasTask().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // If the cameras weren't set directly, load them using the arguments
        if (_cameras == null) {
            Bundle curArguments = getArguments();
            if (curArguments != null) {
                String target = curArguments.getString("com.fenrero.pfclient.bundle.TARGET");
                if (target != null) {
                    try {
                        JSONObject args = new JSONObject(target);
                        setButtonJSON(args);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_map_fav_webcams, null);

        _listView = (ListView) layout.findViewById(R.id.map_routes_legend);
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Row 0 and row size+1 are headers and are ignored; with favourites [5, 1], row 1
                // opens camera 5, row 2 opens camera 1, row 3 is a header, and row 4 opens camera
                // 4 - 2 - 2 = 0.
                if (_favourites != null) {
                    if (position != 0 && position != _favourites.size() + 1) {
                        int index = 0;
                        JsonCamera camera = null;
                        if (position > _favourites.size()) {
                            index = position - _favourites.size() - 2;
                            camera = _cameras[index];
                        } else {
                            index = _favourites.get(position - 1);
                            camera = _cameras[index];
                        }
                        // The whole array is passed on because the camera screen builds its
                        // spinner from it and picks the start entry by the name given here.
                        Bundle args = new Bundle();
                        args.putString("image_url", camera.getUrl());
                        args.putLong("timestamp", 0);
                        args.putString("name", camera.getName());
                        MapRoutesCameraFragment frag = new MapRoutesCameraFragment();
                        frag.setArguments(args);
                        frag.setCameras(_cameras);
                        DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
                        parentActivity.showFragmentWithBackstack(frag);
                    }
                }
            }
        });

        // With no cameras yet, GetCamerasTask builds the rows once its download ends.
        if (_cameras != null) {
            setUpListWithData();
        }
        return layout;
    }

    /**
     * Builds the rows as a header, the favourites, a second header and then all cameras, which is
     * the order the click handler decodes.
     */
    public void setUpListWithData() {
        {
            // Read again on each call, so favourites changed on the camera screen show up; a
            // missing key gives an empty list.
            String favs = _sharedPreferences.getString(MapRoutesCameraFragment.KEY_FAV_CAMS,"[]");
            try {
                // Created before parsing, so on a malformed string any entries read before the
                // error remain.
                _favourites = new ArrayList<Integer>();
                JSONArray array = new JSONArray(favs);
                if(array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        int value = array.getInt(i);
                        _favourites.add(value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (_cameras != null && _favourites != null) {
            ArrayList<JsonCamera> list = new ArrayList<JsonCamera>();
            {
                // A header row is a JsonCamera with only a name set; it always takes row 0.
                JsonCamera favCamera = new JsonCamera();
                favCamera.setName("Favorites:");
                list.add(favCamera);
            }
            for (int i = 0; i < _favourites.size(); i++) {
                int index = _favourites.get(i);
                // Stored indices outside _cameras are dropped, so row positions still match.
                if (index < 0 || index >= _cameras.length) {
                    // The i-- step rechecks the entry that moved into slot i, so with 3 cameras
                    // [1, 7, 2] becomes [1, 2]; the change is held in memory only and is not
                    // saved.
                    _favourites.remove(i--);
                    continue;
                }
                JsonCamera camera = _cameras[index];
                list.add(camera);
            }
            {
                // This header lands at row favourites.size() + 1, the second row the click handler
                // skips.
                JsonCamera otherCamera = new JsonCamera();
                otherCamera.setName("All Cameras:");
                list.add(otherCamera);
            }
            // Every camera is listed again here, so a favourite appears in both sections.
            for (JsonCamera camera : _cameras)
                list.add(camera);
            MapFavWebcamsListAdapter adapter = new MapFavWebcamsListAdapter(getActivity(), list);
            _listView.setAdapter(adapter);
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, downloads the cameras off the main thread,
     * then builds the list on the main thread and closes the dialog.
     */
    private class GetCamerasTask extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PLog.start();
            pd = new ProgressDialog(getActivity());
            pd.setCancelable(false);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the field is written here; setUpListWithData reads it later in onPostExecute.
            _cameras = JsonCamera.getCameras(_camerasURL);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            setUpListWithData();
            pd.dismiss();
        }
    }

}
