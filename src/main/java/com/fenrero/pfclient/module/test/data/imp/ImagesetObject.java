/*
 * Set of image names with update stamps, loaded by handing the JSON object to the inherited
 * loadValues.
 */
package com.fenrero.pfclient.module.test.data.imp;

import com.fenrero.pfclient.core.data.JSONBackedObject;

import org.json.JSONObject;

public class ImagesetObject extends JSONBackedObject{

    public String name$at$2x;
    public Number name$at$2x_updated;

    public String android$at$normal;
    public Number android$at$normal_updated;

    public String android$at$landscape;
    public Number android$at$landscape_updated;


    public ImagesetObject(JSONObject jObj) {
        super.loadValues(jObj);
    }

    /**
     * True when either Android entry is non-empty; name$at$2x is not considered.
     */
    public boolean hasValues(){
        return (android$at$normal != null && !android$at$normal.isEmpty())
            || (android$at$landscape != null && !android$at$landscape.isEmpty());
    }
}
