/*
 * Collects the map's CMS settings: a few simple values, the route list and the overlay list, each
 * filled by its own parse method. parseSimpleData sets the error flag and stops early when the
 * routes format is anything but "webtech". parseOverlays reads saved settings through the stored
 * context, so the context must be set before it runs. Getters hand back the live lists, so callers
 * that change them change this object.
 */
package com.fenrero.pfclient.module.map.data;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapCMSConfig
{
    public Context context;

    String _annotationHeading;
    String _legendLabel;

    ArrayList<MapRoute> _routes;
    boolean _hideCommunity;

    ArrayList<MapOverlay> _overlays;

    LatLng _homeLocation;

    boolean _error;

    public MapCMSConfig(Context context) {
        this.context = context;
        _routes = new ArrayList<MapRoute>();
        _overlays = new ArrayList<MapOverlay>();
        _error = false;
    }

    public void parseSimpleData(JSONObject dict)
    {
        // org.json's optString returns an empty string for a missing key, so this value is never
        // null and the heading is always set, possibly to empty.
        String annotationHeadingString = dict.optString("annotation_heading");
        if (annotationHeadingString != null) {
            _annotationHeading = annotationHeadingString;
        }

        String routesFormat = dict.optString("routes_format");
        // For the same reason, a config with no routes_format key also sets the error flag and
        // skips the fields below.
        if ( (routesFormat != null) && ! routesFormat.equals("webtech") ) {
            // unsupported routes format: nothing further is read
            _error = true;
            return;
        }

        String legendLabelString = dict.optString("legend_label");
        if (legendLabelString != null) {
            _legendLabel = legendLabelString;
        }

        _hideCommunity = dict.optBoolean("hide_community", false);

        JSONArray location = dict.optJSONArray("homelocation");
        if ( (location != null) && (location.length() == 2) )
        {
            // Read as latitude then longitude; optDouble gives NaN for an entry that is not a
            // number.
            _homeLocation = new LatLng(location.optDouble(0), location.optDouble(1));
        }
    }

    public void parseRoutes(JSONArray routesData) {
        for (int i = 0; i < routesData.length(); i++) {

            JSONObject routeDict = routesData.optJSONObject(i);
            MapRoute mapRoute = new MapRoute(routeDict);
            if (mapRoute != null) {
                _routes.add(mapRoute);
            }
        }
    }

    public void parseOverlays(JSONArray overlaysData)
    {
        for (int i = 0; i < overlaysData.length(); i++) {

            JSONObject overlayDict = overlaysData.optJSONObject(i);
            MapOverlay overlay = new MapOverlay(overlayDict);


            // The saved setting decides visibility here, overriding whatever off_by_default set
            // when the overlay parsed its JSON.
            if (SettingsManager.isOverlayDisabled(context, overlay.getName())) {
                overlay.setVisible(false);
            } else {
                overlay.setVisible(true);
            }

            if (overlay != null) {
                _overlays.add(overlay);
            }
        }
    }

    public String getLegendLabel() {
        return _legendLabel;
    }

    public void setLegendLabel(String legendLabel) {
        this._legendLabel = legendLabel;
    }

    public ArrayList<MapOverlay> getOverlays() {
        return _overlays;
    }

    public void setOverlays(ArrayList<MapOverlay> overlays) {
        this._overlays = overlays;
    }

    public ArrayList<MapRoute> getRoutes() {
        return _routes;
    }

    public void setRoutes(ArrayList<MapRoute> routes) {
        this._routes = routes;
    }

    public boolean isError() {
        return _error;
    }
}
