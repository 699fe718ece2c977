/*
 * Holds mutable map state: a current and a new district name, a button JSON object and an
 * overlays-changed flag, all plain fields read and written through getters and setters. Both
 * district names start as empty strings rather than null, the button JSON starts null and the flag
 * starts false.
 */
package com.fenrero.pfclient.module.map.data;

import org.json.JSONObject;

public class MapRoutesInfo
{
    private String _currentDistrict;
    private String _newDistrict;
    private JSONObject _buttonJSON;

    // Set when the overlays have changed.
    private boolean _overlaysChanged;


    public MapRoutesInfo()
    {
        setCurrentDistrict("");
        setNewDistrict("");
        _overlaysChanged = false;
    }
    public JSONObject getButtonJSON() {
        return _buttonJSON;
    }
    public void setButtonJSON(JSONObject buttonJSON) {
        this._buttonJSON = buttonJSON;
    }
    public String getCurrentDistrict() {
        return _currentDistrict;
    }
    public void setCurrentDistrict(String currentDistrict) {
        this._currentDistrict = currentDistrict;
    }
    public String getNewDistrict() {
        return _newDistrict;
    }

    public void setNewDistrict(String newDistrict) {
        this._newDistrict = newDistrict;
    }

    public boolean overlaysChanged()
    {
        return _overlaysChanged;
    }

    public void setOverlaysChanged(boolean b)
    {
        _overlaysChanged = b;
    }


}
