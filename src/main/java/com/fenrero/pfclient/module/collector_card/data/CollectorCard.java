/*
 * One card made by the user. It holds its id and creation time, the chosen card and puck names,
 * and the cached photo and thumbnail file names. It also keeps the photo pan matrix as a JSON
 * array string of nine values and the text fields as a JSON object string. toJSONObject produces
 * the form CollectorCardManager stores, and the JSONObject constructor reads it back through
 * loadValues. Two cards count as equal when their identifiers match.
 */
package com.fenrero.pfclient.module.collector_card.data;

import android.graphics.Matrix;

import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.core.util.PLog;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectorCard extends JSONBackedObject
{
    /**
     * This is -1 until set. It is declared as Number so that whatever numeric type the stored JSON
     * holds can be assigned, and getCreated converts it to long.
     */
    public Number created  = -1;
    public String identifier;
    public String card_name;
    public String puck_name;
    public String photo_src;
    public String photo_pan_matrix;
    public String thumb_src;
    public String text_field_data;
    
    /**
     * Not written by toJSONObject, so a card read back from storage always starts with false.
     */
    private boolean photo_changed = false;
    
    public CollectorCard(CollectorCardTarget cTar)
    {
        // Wall-clock milliseconds keep ids distinct across process and device restarts.
        long now = System.currentTimeMillis();
        // For example, a millisecond count of 1234 gives "cc_1234".
        identifier = String.format("cc_%s", now);
        
        // Read separately from now, so created can differ from the number in the identifier by a
        // millisecond.
        created = System.currentTimeMillis();
        
        // Defaults come from the first puck and the first card template, and only when the name is
        // non-empty. Otherwise puck_name and card_name stay null.
        if (cTar.pucks != null && cTar.pucks.length >= 1)
        {
            PuckObject puckDefault = cTar.pucks[0];
            
            String puck_name = puckDefault.puck_name;
            
            if (puck_name != null && !puck_name.isEmpty())
            {
                this.puck_name = puck_name;
            }
        }
        
        if (cTar.cards != null && cTar.cards.length >= 1)
        {
            CardObject cardDefault = cTar.cards[0];
         
            String card_name = cardDefault.card_name;
            
            if (card_name != null && !card_name.isEmpty())
            {
                this.card_name = card_name;
            }
        }
    }
    
    public CollectorCard(JSONObject jObj)
    {
        super.loadValues(jObj);
        
        PLog.t("CollectorCard: Values loaded");
    }
    
    /**
     * Rebuilds a Matrix from the stored string. Only exactly nine entries are applied, in the
     * row-major order of Matrix.setValues. A missing string, another length or bad JSON returns
     * the identity matrix.
     */
    public Matrix getPhotoPanMatrix ()
    {
    	Matrix toReturn = new Matrix();
    	
    	try
    	{
    		if (photo_pan_matrix != null)
    		{
    			JSONArray pan_values = new JSONArray(photo_pan_matrix);
    			
    			if (pan_values.length() == 9)
    			{
    				float[] values = new float[9];
    				
    				for (int i = 0; i < 9; i++)
    				{
    					// setPhotoPanMatrix stores the values as strings. getString would also
    					// return a plain JSON number as text, so either form parses here.
    					String str_val = pan_values.getString(i);
    					values[i]      = Float.valueOf(str_val);
    				}
    				
    				toReturn.setValues(values);
    			}
    		}
    	}
    	catch (JSONException e)
    	{
    		
    	}
    	
    	return toReturn;
    }
    
    /**
     * A null matrix leaves the previous stored value untouched rather than clearing it.
     */
    public void setPhotoPanMatrix (Matrix matrix)
    {
    	float[] values = new float[9];
    	
    	if (matrix != null)
    	{
    		matrix.getValues(values);
    		
    		JSONArray new_array = new JSONArray();
    		
    		for (float f : values)
    		{
    			// Each float is kept as text, for example 1.0 becomes "1.0", and getPhotoPanMatrix
    			// parses it back.
    			new_array.put(String.valueOf(f));
    		}
    		
    		photo_pan_matrix = new_array.toString();
    	}
    }
    
    /**
     * Identity rests on the identifier alone. If either card's identifier is null, the two are
     * never equal, not even to themselves.
     */
    @Override
    public boolean equals (Object o)
    {
        boolean toReturn = false;
        
        if (o instanceof CollectorCard)
        {
            String o_id = ((CollectorCard)o).getIdentifier();
            
            if (o_id != null && o_id.equals(this.getIdentifier()))
            {
                toReturn = true;
            }
        }
        
        return toReturn;
    }
    
    public JSONObject toJSONObject() throws JSONException
    {
        JSONObject toReturn = new JSONObject();
        
        toReturn.put("created", created);
        toReturn.put("identifier", identifier);
        
        toReturn.put("card_name", card_name);
        toReturn.put("puck_name", puck_name);
        toReturn.put("photo_src", photo_src);
        toReturn.put("text_field_data", text_field_data);
        // org.json drops any key whose value is null, so fields that were never set are absent
        // from the stored object.
        toReturn.put("photo_pan_matrix", photo_pan_matrix == null ? null : photo_pan_matrix.toString());
        toReturn.put("thumb_src", thumb_src);
        
        return toReturn;
    }
    
    public void setPhotoChanged(boolean photo_changed)
    {
        this.photo_changed = photo_changed;
    }
    
    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }
    
    public void setPuckName(String name)
    {
        this.puck_name = name;
    }
    
    public void setCardName(String name)
    {
        this.card_name = name;
    }
    
    public void setPhotoSrc(String src)
    {
        this.photo_src = src;
    }
    
    public void setThumbnailSrc(String src)
    {
        this.thumb_src = src;
    }
    
    /**
     * Merges one name/value pair into the JSON object held in text_field_data, replacing any
     * earlier value for that name. If the stored text fails to parse, the put is skipped and the
     * field is reset to an empty object.
     */
    public void setTextField(String name, String value)
    {
        JSONObject jObj = new JSONObject();
        try
        {
            if (this.text_field_data != null)
            {
                jObj = new JSONObject(this.text_field_data);
            }
            jObj.put(name, value);
        }
        catch (JSONException exc) {}
        this.text_field_data = jObj.toString();
    }
    
    public long getCreated()
    {
        return this.created.longValue();
    }
    
    public boolean getPhotoChanged()
    {
        return photo_changed;
    }
    
    public String getIdentifier()
    {
        return this.identifier;
    }
    
    public String getCardName()
    {
        return this.card_name;
    }
    
    public String getPuckName()
    {
        return this.puck_name;
    }
    
    public String getPhotoSrc()
    {
        return this.photo_src;
    }
    
    public String getThumbSrc()
    {
        return this.thumb_src;
    }
    
    /**
     * Returns null when there is no text data, when the name is missing (getString throws) or when
     * the data fails to parse.
     */
    public String getTextFieldValue(String field_name)
    {
        String toReturn = null;
        
        try
        {
            if (text_field_data != null)
            {
                JSONObject jObj = new JSONObject(text_field_data);
                toReturn = jObj.getString(field_name);
            }
        }
        catch (JSONException exc) {}
        
        return toReturn;
    }
    
    @Override
    public String toString()
    {
        Date created = new java.util.Date(getCreated());
        
        // Uses the device default locale and time zone. A card still at -1 shows one millisecond
        // before the epoch.
        return String.format("%s", new Date(getCreated()).toLocaleString());
    }
}
