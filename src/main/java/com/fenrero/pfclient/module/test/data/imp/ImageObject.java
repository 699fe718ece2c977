/*
 * Image entry read from JSON, exposing a url and a url$at$2x variant with update stamps; both
 * accessors prefer url$at$2x whenever it is non-empty.
 */
package com.fenrero.pfclient.module.test.data.imp;

import com.fenrero.pfclient.core.data.JSONBackedObject;

import org.json.JSONObject;

public class ImageObject extends JSONBackedObject {

    public String url;
    public String url_type;

    public String url$at$2x;
    public long url$at$2x_updated = -1;

    public long url_updated = -1;
    
    public String name;
    public String adURL;

    public ImageObject(JSONObject jObj){
        super.loadValues(jObj);
    }

    /**
     * Returns the stamp matching the URL getUrl picks; both stamps default to -1.
     */
    public long getUrlUpdated(){
        long toReturn = url_updated;
        if (url$at$2x != null && !url$at$2x.isEmpty()){
            toReturn = url$at$2x_updated;
        }
        return toReturn;
    }

    /**
     * Falls back to url, which may be null, when url$at$2x is null or empty.
     */
    public String getUrl(){
        String toReturn = url;
        if(url$at$2x != null && !url$at$2x.isEmpty()){
            toReturn = url$at$2x;
        }

        if (toReturn != null && toReturn.startsWith("http://")){
        }

        return toReturn;
    }
}
