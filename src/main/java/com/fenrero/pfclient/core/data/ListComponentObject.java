/*
 * List styling read from JSON; the background colors and the directory stay null unless given, and
 * the separator defaults to shown, in black.
 */
package com.fenrero.pfclient.core.data;

import org.json.JSONObject;

public class ListComponentObject extends JSONBackedObject
{
    public String lt_cell_separator_color;
    public boolean lt_cell_separator;
    public String lt_cell_background_color;
    public String lt_table_background_color;
    
    public String component_dir;
    /**
     * Built by loadValues through ComponentTextPropertyObject's JSONObject constructor when the
     * key holds an object; otherwise it stays null.
     */
    public ComponentTextPropertyObject lt_cell_main_label_text_properties;
    
    public ListComponentObject(JSONObject jObj)
    {
        super();
        
        lt_cell_separator_color = "[0,0,0,255]";
        lt_cell_separator = true;
        lt_cell_background_color = null;
        lt_table_background_color = null;
        
        component_dir = null;
        lt_cell_main_label_text_properties = null;
        
        loadValues(jObj);
    }
}
