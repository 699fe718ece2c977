/*
 * Holds one route level parsed from JSON: text fields, a priority, a map from keys to colours and
 * a map from keys to colour labels. parseLevel reads every field, keeps the optional text ones
 * only when they are non-empty, and builds each colour through colourFromDictionary. colourFor
 * then looks a key up in that colour map and returns the colour as an int.
 */
package com.fenrero.pfclient.module.map.data;

import com.fenrero.pfclient.module.test.data.imp.properties.Color;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class MapRouteLevel
{
    public String name;
    public String description;
    public String icon;
    public String priority;
    public String defaultDistrict;
    public HashMap<String, Color> routeColours;
    public HashMap<String, String> colourLabels;
    public boolean offByDefault;

    public MapRouteLevel(JSONObject dict) {
        parseLevel(dict);
    }

    /**
     * An unknown key gives opaque black, as does any key when the level had no "colors"
     * object.
     */
    public int colourFor(String s) {
        Color c = routeColours != null ? routeColours.get(s) : null;
        // opaque black
        int toReturn = 0xFF000000;

        if (c != null) {
            toReturn = c.getColor();
        }

        return toReturn;
    }

    public String name() {
        return name;
    }

    public void parseLevel(JSONObject dict) {
        String name = dict.optString("name");
        String description = dict.optString("description");
        String icon = dict.optString("icon");
        String priority = dict.optString("priority");
        String defaultDistrict = dict.optString("default_district");
        JSONObject colours = dict.optJSONObject("colors");
        JSONObject labels = dict.optJSONObject("color_labels");

        // name is assigned even when empty, unlike the fields below, so a level without a name has
        // an empty string rather than null.
        this.name = name;

        if ( ! description.isEmpty()) {
            this.description = description;
        }

        if ( ! icon.isEmpty()) {
            this.icon = icon;
        }

        if ( ! priority.isEmpty()) {
            this.priority = priority;
        }

        if ( ! defaultDistrict.isEmpty()) {
            this.defaultDistrict = defaultDistrict;
        }

        this.offByDefault = dict.optBoolean("off_by_default", false);

        if (colours != null) {

            routeColours = new HashMap<String, Color>();

            // Only entries whose value is a JSON object become colours, and any other value is
            // skipped. A key is stored with a null colour when colourFromDictionary returns null,
            // and colourFor then treats it as black.
            for (Iterator<String> iter = colours.keys(); iter.hasNext();) {
                String key = iter.next();

                JSONObject colourDict = colours.optJSONObject(key);

                if (colourDict != null) {
                    Color c = colourFromDictionary(colourDict);
                    routeColours.put(key, c);
                }
            }
        }

        if (labels != null) {

            colourLabels = new HashMap<String, String>();

            for (Iterator<String> iter = labels.keys(); iter.hasNext();) {
                String key = iter.next();
                // optString never returns null here, so every key is stored, with non-string
                // values converted to text.
                String colourLabel = labels.optString(key);

                if (colourLabel != null) {
                    colourLabels.put(key, colourLabel);
                }

            }
        }
    }

    /**
     * Keys may be lower or upper case. A missing "r", "g" or "b" gives null, and a missing "a"
     * gives full opacity.
     */
    public Color colourFromDictionary(JSONObject dict) {
        Color c = null;

        if (dict != null) {
            String sr = dict.optString("r", null);
            String sg = dict.optString("g", null);
            String sb = dict.optString("b", null);
            String sa = dict.optString("a", null);

            if (sr == null) {
                sr = dict.optString("R", null);
            }

            if (sg == null) {
                sg = dict.optString("G", null);
            }

            if (sb == null) {
                sb = dict.optString("B", null);
            }

            if (sa == null) {
                sa = dict.optString("A", null);
            }

            // Example: {"R": "1", "g": "0.5", "b": "0"} reads r from the upper-case key and builds
            // a colour with alpha 1.0; drop "b" and the method returns null.
            if (sr == null || sg == null || sb == null) {
                return c;
            }

            // A component that is not a number throws NumberFormatException, which propagates out
            // of this method and out of parseLevel.
            float r = Float.parseFloat(sr);
            float g = Float.parseFloat(sg);
            float b = Float.parseFloat(sb);

            float a = 1.0f;

            if (sa != null) {
                a = Float.parseFloat(sa);
            }

            c = new Color(a, r, g, b);
        }

        return c;
    }

}
