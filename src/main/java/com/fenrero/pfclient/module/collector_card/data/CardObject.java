/*
 * Describes one card template. Its fields are filled from JSON by the inherited loadValues, and
 * construction is logged under the test tag. CollectorCard copies the first template's card_name
 * as a new card's default.
 */
package com.fenrero.pfclient.module.collector_card.data;

import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.moodtracker.data.ImageObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardObject extends JSONBackedObject
{
    public String       card_name;
    public ImageObject  main_image;
    public ImageObject  thumbnail_image;
    public JSONArray    puck_position;
    public TextFieldObject[] text_fields;
    
    public CardObject(JSONObject jObj)
    {
        super.loadValues(jObj);
        PLog.t("Card made");
    }
}
