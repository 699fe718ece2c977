/*
 * Stores a list of collector cards as a JSON array string under the key "card_list", in a
 * SharedPreferences file named by identifier. Each change reads the whole list, edits it in memory
 * and writes it all back, so two managers with the same identifier share one list.
 */
package com.fenrero.pfclient.module.collector_card.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrero.pfclient.core.util.PLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectorCardManager
{
    private String identifier;
    private Context context;
    
    public CollectorCardManager(Context context, String identifier)
    {
        this.context 	 = context;
        this.identifier = identifier;
    }
    
    public ArrayList<CollectorCard> getCollectorCards()
    {
        ArrayList<CollectorCard> toReturn = new ArrayList<CollectorCard>();
        
        SharedPreferences cards = context.getSharedPreferences(identifier, Context.MODE_PRIVATE);
        
        // A missing key falls back to an empty array, so a fresh store yields an empty list
        // instead of an error.
        String stored_raw    = cards.getString("card_list", new JSONArray().toString());
        
        try
        {
            JSONArray stored_json = new JSONArray(stored_raw);
            
            // One malformed entry ends the loop. Cards read before it are returned, and the rest
            // are dropped from the result.
            for (int i = 0; i < stored_json.length(); i++)
            {
                JSONObject card_obj = stored_json.getJSONObject(i);
                
                CollectorCard curCard  = new CollectorCard(card_obj);
                
                toReturn.add(curCard);
            }
        }
        catch (JSONException exc)
        {
            PLog.t("JSONException : " + exc);
        }
        
        return toReturn;
    }
    
    public void removeCardFromList(CollectorCard card)
    {
        ArrayList<CollectorCard> card_list = this.getCollectorCards();
        
        CollectorCard existing_card = null;
        
        // Matching uses CollectorCard.equals, which compares identifiers. With duplicate ids the
        // last match wins.
        for (CollectorCard c : card_list)
        {
            if (c.equals(card))
            {
                existing_card = c;     
            }
        }
        
        if (existing_card != null)
        {
            // Only one matching entry is removed. The list is written back even when nothing
            // matched.
            card_list.remove(existing_card);
        }
        
        storeCollectorCards(card_list);
    }
    
    public void updateListWithCard(CollectorCard card)
    {
        ArrayList<CollectorCard> card_list = this.getCollectorCards();
        
        CollectorCard existing_card = null;
        
        for (CollectorCard c : card_list)
        {
            if (c.equals(card))
            {
                existing_card = c;     
            }
        }
        
        if (existing_card != null)
        {
            int index = card_list.indexOf(existing_card);
            
            // An existing card is replaced at its old position, so the list order stays stable.
            // New cards are appended at the end.
            card_list.set(index, card);
        }
        else
        {
            card_list.add(card);
        }
        
       storeCollectorCards(card_list);
    }
    
    public void storeCollectorCards(ArrayList<CollectorCard> card_list)
    {
        JSONArray storage_array = new JSONArray();
        
        try
        {
            // A JSONException from one card stops the loop, and the cards already added are still
            // written below.
            for(CollectorCard c : card_list)
            {
                storage_array.put(c.toJSONObject());
            }
        }
        catch (JSONException exc) {}
        
        // Store to Preferences - Cards
        SharedPreferences card_prefs = context.getSharedPreferences(identifier, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = card_prefs.edit();
        editor.putString("card_list", storage_array.toString());
        // commit writes synchronously on the calling thread; the success flag it returns is not
        // checked.
        editor.commit();
    }
}
