/*
 * Holds one overlay's settings read from a JSON object, plus the camera or vehicle arrays that
 * callers attach later through the setters. Each string field is copied only when stringIsGood
 * accepts it, so a missing or empty key leaves that field null rather than empty. Visibility
 * starts true and becomes false when off_by_default is set, but setVisible can change it
 * afterwards.
 */
package com.fenrero.pfclient.module.map.data;

import org.json.JSONObject;

public class MapOverlay
{
    String _name;
    String _namePlural;
    String _description;
    String _mapIcon;
    String _legendIcon;
    String _type;
    String _url;
    boolean _visible = true;
    boolean _offByDefault;
    JsonCamera[] _cameras = null;
    JsonVehicle[] _vehicles = null;

    public MapOverlay(JSONObject dict)
    {
        parseOverlay(dict);
    }

    public void parseOverlay(JSONObject dict)
    {
        String name = dict.optString("name");
        String namePlural = dict.optString("nameplural");
        String url = dict.optString("url");
        String description = dict.optString("description");
        String mapIcon = dict.optString("map_icon");
        String legendIcon = dict.optString("legend_icon");
        String annotationType = dict.optString("type");
        // Example: {"off_by_default": true} makes _visible false, while an absent key reads as
        // false and leaves _visible as it was.
        _offByDefault = dict.optBoolean("off_by_default", false);
        if (_offByDefault)
            _visible = false;

        // Example: {"name": ""} leaves _name null, since optString gives an empty string for both
        // missing and empty values.
        if (stringIsGood(name)) _name = name;
        if (stringIsGood(namePlural)) _namePlural = namePlural;
        if (stringIsGood(description)) _description = description;
        if (stringIsGood(url)) _url = url;
        if (stringIsGood(mapIcon)) _mapIcon = mapIcon;
        if (stringIsGood(legendIcon)) _legendIcon = legendIcon;
        if (stringIsGood(annotationType)) _type = annotationType;
    }

    /**
     * True only for a non-null string of at least one character.
     */
    public boolean stringIsGood(String test)
    {
        return test != null && test.length() != 0;
    }

    public JsonCamera[] getCameras()
    {
        return _cameras;
    }

    public void setCameras(JsonCamera[] cameras)
    {
        _cameras = cameras;
    }

    public JsonVehicle[] getVehicles() { return _vehicles; }

    public void setVehicles(JsonVehicle[] vehicles) { _vehicles = vehicles; }

    public String getName()
    {
        return _name;
    }

    public String getDescription()
    {
        return _description;
    }

    public String getMapIcon()
    {
        return _mapIcon;
    }

    public String getType()
    {
        return _type;
    }

    public String getURL()
    {
        return _url;
    }

    public void setURL(String url)
    {
        _url = url;
    }

    public boolean isVisible()
    {
        return _visible;
    }

    public void setVisible(boolean visible)
    {
        _visible = visible;
    }
}
