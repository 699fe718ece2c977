/*
 * Configuration for the collector card module, filled from JSON by loadValues. It holds intro and
 * email texts, toolbar, background and button images, and the available pucks and card templates.
 * CollectorCard reads index 0 of each array as a new card's defaults, and the two finder methods
 * look entries up by name.
 */
package com.fenrero.pfclient.module.collector_card.data;

import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.module.moodtracker.data.ImageObject;

import org.json.JSONObject;

public class CollectorCardTarget extends JSONBackedObject
{
    public String identifier;
    public String fields_edit_view_intro_text;
    public String email_subject;
    
    // Page top buttons
    public ImageObject toolbar_image_picker;
    public ImageObject toolbar_theme_picker;
    public ImageObject toolbar_text_picker;
    public ImageObject toolbar_share;
    
    // Background
    public ImageObject background_image;
    
    // Buttons
    public ImageObject card_list_image;
    public ImageObject create_card_image;
    
    // Arrays
    public PuckObject[] pucks;
    public CardObject[] cards;
    
    public CollectorCardTarget(JSONObject jObj)
    {
       super.loadValues(jObj); 
    }
    
    /**
     * A linear scan with no early exit, so with duplicate names the last match is returned. Null
     * or empty names never match, and a null cards array gives null.
     */
    public CardObject findCardWithName(String name)
    {
        CardObject toReturn = null;
        
        if (cards != null)
        {
            for(CardObject card : cards)
            {
                if (card.card_name != null && !card.card_name.isEmpty() && card.card_name.equals(name))
                {
                    toReturn = card;
                } 
            }
        }
        
        return toReturn;
    }
    
    /**
     * Same rules as findCardWithName, applied to pucks.
     */
    public PuckObject findPuckWithName(String name)
    {
        PuckObject toReturn = null;
        
        if (pucks != null)
        {
            for(PuckObject puck : pucks)
            {
                if (puck.puck_name != null && !puck.puck_name.isEmpty() && puck.puck_name.equals(name))
                {
                    toReturn = puck;
                } 
            }
        }
        
        return toReturn;
    }
}
