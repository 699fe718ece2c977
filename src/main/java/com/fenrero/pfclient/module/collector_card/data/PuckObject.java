/*
 * A named puck and its image, filled from JSON by loadValues. CollectorCard takes the first puck's
 * name as a new card's default.
 */
package com.fenrero.pfclient.module.collector_card.data;

import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.module.moodtracker.data.ImageObject;

import org.json.JSONObject;

public class PuckObject extends JSONBackedObject
{
    public String      puck_name;
    public ImageObject puck_image;
    
    public PuckObject(JSONObject jObj)
    {
        super.loadValues(jObj);
    }
}
