/*
 * Renders each Postcard in the list as a PostcardImageView placed inside the container of the
 * view_postcard_item row layout, reusing recycled rows by emptying their container before adding
 * the new image.
 */
package com.fenrero.pfclient.module.postcard.ui.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.ui.view.PostcardImageView;
import com.fenrero.pfclient.util.Postcard;

import java.util.ArrayList;

public class PostcardListAdapter extends ArrayAdapter<Postcard>
{
	public PostcardListAdapter(Context context, ArrayList<Postcard> pcards)
	{
		super(context, R.layout.view_postcard_item, pcards);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View toReturn = convertView;
		Postcard curPostcard = getItem(position);
		try
		{
			if (toReturn == null)
			{
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				toReturn = inflater.inflate(R.layout.view_postcard_item, parent, false);
			}
			else
			{
				// A recycled row still holds the previous postcard's image, so the container is
				// emptied first; without this a reused row would show two stacked postcards.
				LinearLayout linearChild = (LinearLayout)toReturn.findViewById(R.id.view_postcard_item_container);
				linearChild.removeAllViews();
			}
			// A null item leaves the row with an empty container rather than an image.
			if (curPostcard!=null)
			{
				LinearLayout linearChild = (LinearLayout)toReturn.findViewById(R.id.view_postcard_item_container);
			
				PostcardImageView postcardView = new PostcardImageView(getContext(), curPostcard);
				// The image spans the full row width, takes the height it needs, and is centred in
				// the container.
				LayoutParams lParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				lParams.gravity = Gravity.CENTER;
				postcardView.setLayoutParams(lParams);
				linearChild.addView(postcardView);
			}
		}
		catch (Exception e)
		{
			toReturn = null;
		}
		return toReturn;
	}
}
