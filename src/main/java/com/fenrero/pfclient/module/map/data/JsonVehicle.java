/*
 * Holds one vehicle's name, icon and position, with the position kept as latitude and longitude
 * strings that getLatLng parses into a map position. Parsing tries the raw strings first, then
 * retries with commas removed and writes the stripped strings back. It gives (0, 0) if both
 * attempts fail.
 */
package com.fenrero.pfclient.module.map.data;

import com.google.android.gms.maps.model.LatLng;

public class JsonVehicle {
    private String name;
    private String lat;
    private String lng;
    private String icon;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Stores the strings unparsed, so bad values only surface when getLatLng is called.
     */
    public void setLatLng(String llat, String llng) {
        lat = llat;
        lng = llng;
    }

    public LatLng getLatLng() {
        LatLng ll = null;
        try
        {
            ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        }
        catch (NumberFormatException nfe)
        {
            lat = lat.replaceAll(",", "");
            lng = lng.replaceAll(",", "");

            try
            {
                ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            }
            catch (NumberFormatException e)
            {
                ll = new LatLng(0, 0);
            }
        }

        return ll;
    }
}
