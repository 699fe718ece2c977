/*
 * Holds a path whose ll entries are coordinate strings. getLL converts them one to one into
 * doubles, returns null when ll is null, and throws NumberFormatException on any non-numeric
 * entry.
 */
package com.fenrero.pfclient.module.map.data;

import com.fenrero.pfclient.core.data.JSONBackedObject;

import org.json.JSONObject;

public class JsonPath extends JSONBackedObject {
    public String[] ll;
    public String c;

    public JsonPath(JSONObject jObj) {
        loadValues(jObj);
    }

    public double[] getLL() {
        double[] toReturn = null;
        if (ll != null) {
            toReturn = new double[ll.length];
            for (int i = 0;i < ll.length;i++) {
                double val = Double.valueOf(ll[i]);
                toReturn[i] = val;
            }
        }

        return toReturn;
    }
}
