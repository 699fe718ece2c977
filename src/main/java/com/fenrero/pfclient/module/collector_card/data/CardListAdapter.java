/*
 * ArrayAdapter over the collector cards stored under one identifier. Each row shows the card's
 * thumbnail and its creation date, plus a delete button while delete mode is on. A delete removes
 * the card from the adapter and from the stored list through CollectorCardManager.
 */
package com.fenrero.pfclient.module.collector_card.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrero.pfclient.R;

import java.util.ArrayList;

public class CardListAdapter extends ArrayAdapter<CollectorCard>
{
	private boolean showDelete = false;
	private String identifier;
	
	/**
	 * Cards are read from storage once, here. Later changes made through other managers do not
	 * appear until a new adapter is built.
	 */
	public CardListAdapter (Context context, String identifier)
	{
		super(context, 0);
		
		this.identifier = identifier;
		
		CollectorCardManager cMan = new CollectorCardManager(context, this.identifier);
		ArrayList<CollectorCard> objects = cMan.getCollectorCards();
		
		this.addAll(objects);
	}
	
	/**
	 * notifyDataSetChanged rebinds every visible row, so the delete buttons appear or disappear at
	 * once.
	 */
	public void setDelete (boolean b)
	{
		this.showDelete = b;
		
		notifyDataSetChanged();
	}
	
	/**
	 * The stored list is matched by identifier through CollectorCard.equals, so the removed object
	 * need not be the instance that was stored.
	 */
	private void removeCard (CollectorCard card)
	{
		// Remove from View
		this.remove(card);
		
		// Remove from Data Set
		CollectorCardManager cMan = new CollectorCardManager(this.getContext(), identifier);
        cMan.removeCardFromList(card);
        
        notifyDataSetChanged();
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
	{
		View curView = convertView;
		
		// Rows are recycled, so each piece of per-row state below is set again on every bind.
		// Otherwise a reused row would keep another card's tag, listener or image.
		if (curView == null)
		{
			LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			curView = inflater.inflate(R.layout.view_collectorcard_list_entry, null);
		}
		
		Button btnDel = (Button) curView.findViewById(R.id.view_collectorcard_list_entry_delete);
		if (showDelete)
		{
		    if (btnDel != null)
		    {
		        btnDel.setVisibility(View.VISIBLE);
		        
		        // The click handler reads the row position back from this tag. Removing a card
		        // shifts later positions, and the notifyDataSetChanged in removeCard rebinds the
		        // tags to match.
		        btnDel.setTag(position);
		        
		        btnDel.setOnClickListener(new View.OnClickListener()
		        {
                    @Override
                    public void onClick(View v)
                    {
                        Integer tagPos = (Integer) v.getTag();
                        
                        if (tagPos != null)
                        {
                            CollectorCard card = CardListAdapter.this.getItem(tagPos);
                            
                            // Remove from View
                            CardListAdapter.this.removeCard(card);
                        }	
                    }
                });
		    }
		}
		else
		{
		    // Hiding also clears the tag and listener, so a recycled row cannot delete by a stale
		    // position.
		    btnDel.setVisibility(View.GONE);
            btnDel.setTag(null);
            btnDel.setOnClickListener(null);
		}
		
		CollectorCard curCard = this.getItem(position);
		
		// Set Image
		ImageView iView = (ImageView) curView.findViewById(R.id.view_collectorcard_list_entry_thumbnail);
		
		CardCacheManager cacheMan = new CardCacheManager(getContext(), identifier);
		// The thumbnail is decoded from disk on the calling thread at every bind. A null or empty
		// source clears the image, so no picture is left over from a recycled row.
		if(curCard.getThumbSrc() != null && !curCard.getThumbSrc().isEmpty())
		{	
		    Bitmap tn_bmp = cacheMan.loadBitmapFromCache(curCard.getThumbSrc());
            iView.setImageBitmap(tn_bmp);
		}
		else
		{
		    iView.setImageBitmap(null);
		}
		
		// Set creation date label
		TextView label = (TextView) curView.findViewById(R.id.view_collectorcard_list_entry_text);
		if (label != null)
		{
		    // CollectorCard.toString gives the creation time in the device locale.
		    label.setText(curCard.toString());
		}
		
		return curView;
	}
}
