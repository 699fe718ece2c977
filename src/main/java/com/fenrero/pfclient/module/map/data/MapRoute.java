/*
 * Holds one route read from JSON: an optional cached districts URL and its levels. Each level is
 * stored both in a map keyed by priority and in a list in JSON order. The constructor creates both
 * collections before parsing, since parseLevels writes into them.
 */
package com.fenrero.pfclient.module.map.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapRoute
{
    public HashMap<String, MapRouteLevel> levelInfo;
    public ArrayList<MapRouteLevel> levelInfoInOrder;
    public String cachedDistrictsURL;

    public MapRoute(JSONObject dict) {
        levelInfo = new HashMap<String, MapRouteLevel>();
        levelInfoInOrder = new ArrayList<MapRouteLevel>();
        parseRoute(dict);
    }

    public HashMap<String, MapRouteLevel> levelInfo() {
        if (levelInfo == null) {
            levelInfo = new HashMap<String, MapRouteLevel>();
        }

        return levelInfo;
    }

    public ArrayList<MapRouteLevel> levelInfoInOrder() {
        if (levelInfoInOrder == null) {
            levelInfoInOrder = new ArrayList<MapRouteLevel>();
        }

        return levelInfoInOrder;
    }

    public void parseLevels(JSONArray levels) {
        for (int i = 0; i < levels.length(); i++)  {

            JSONObject levelInfo = levels.optJSONObject(i);
            MapRouteLevel mapLevel = new MapRouteLevel(levelInfo);
            // Levels sharing a priority leave only the last one in the map while the list keeps
            // all of them; a level with no priority goes in under the null key.
            this.levelInfo.put(mapLevel.priority,mapLevel);
            levelInfoInOrder.add(mapLevel);
        }
    }

    public void parseRoute(JSONObject dict) {
        String cachedDistrictsURL = dict.optString("cached_districts");
        JSONArray levels = dict.optJSONArray("levels");

        if ( ! cachedDistrictsURL.isEmpty()) {
            this.cachedDistrictsURL = cachedDistrictsURL;
        }

        parseLevels(levels);
    }

    // Uses only the first level found; black when there are none.
    public int colourFor(String s) {
        // HashMap iteration does not follow JSON order, so with several levels, which one supplies
        // the colour depends on the map.
        for (MapRouteLevel mri : levelInfo.values()) {
            return mri.colourFor(s);
        }

        return Color.BLACK;
    }
}
