/*
 * Maps a YouTube button target to a web URL shown in a URLWebViewFragment, with the entry name as
 * the action bar title. A JSON target uses its first items entry, and text that is not JSON is
 * read as "title,location" or "location". title and link are kept in fields across calls, and
 * offline the handler shows a toast and returns null.
 */
package com.fenrero.pfclient.module.politician2;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.URLWebViewFragment;
import com.fenrero.pfclient.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeButtonHandler implements ButtonDelegator.BaseButtonHandler
{
	/**
	 * Instance state: a call that assigns no new title or link reuses the value from an earlier
	 * call on this handler.
	 */
	private String title = "";
	private String link;
	
	@Override
	public BaseFragment getFragment(CMSButton b, Context c)
	{
		BaseFragment toReturn = null;
		if(NetworkUtils.isOnline(c))
		{
			String target = b.getTarget();
			
			Bundle args = new Bundle();
			
			try
			{
				//allow expanded YouTube button here
				JSONObject targetObj = new JSONObject(target);
				YouTubeTarget ytTarget = new YouTubeTarget(targetObj);
				
				if(ytTarget.items.length >= 1)
				{
					YouTubeListItem ytItem = ytTarget.items[0];
					title = ytItem.name;
					
					if(ytItem.type.equals("username"))
					{
						String userFormat = "http://m.youtube.com/user/%s";
						link = String.format(userFormat, ytItem.value);
					}
					else if(ytItem.type.equals("channel"))
					{
						//TODO: how is the link formatted in this part?
					}
					else if(ytItem.type.equals("playlist"))
					{
						String playlistFormat = "https://www.youtube.com/playlist?list=%s";
						link = String.format(playlistFormat, ytItem.value);
					}
				}
			}
			catch(JSONException e)
			{
				link = "";
				// Two tokens give a title and a location, and one token gives a location; any
				// other count leaves location empty, which yields a bare user URL, and a target of
				// "," splits to no tokens, so the link stays empty.
				String[] token = target.split(",");
				
				if(token.length > 0)
				{
					String location = "";
					if(token.length == 2)
					{
						title = token[0];
						location = token[1];
					}
					else if(token.length == 1)
					{
						location = token[0];
					}
					
					if(location.startsWith("playlist:"))
					{
						// "playlist:x:PL123" splits into three pieces and uses PL123, while
						// "playlist:PL123" has only two, so the link stays empty.
						String[] pieces = location.split(":");
						if(pieces.length > 2)
						{
							link = String.format("https://www.youtube.com/playlist?list=%s", pieces[2]);
						}
					}
					else
					{
						link = "http://m.youtube.com/user/" + location;
					}
				}
			}
			
			args.putString("com.fenrero.pfclient.bundle.TARGET", link);
		
			URLWebViewFragment frag = new URLWebViewFragment();
			frag.setActionBarTitle(title);
			frag.setArguments(args);
			toReturn = frag;
		}
		else
		{
			Toast.makeText(c, c.getString(R.string.error_no_internet_cms_button), Toast.LENGTH_LONG).show();
		}
		return toReturn;
	}
	
	public static class YouTubeTarget extends JSONBackedObject
	{
		/**
		 * Starts as an empty array, so the length check in getFragment works even when no items
		 * load.
		 */
		public YouTubeListItem[] items = new YouTubeListItem[0];
		
		public YouTubeTarget(JSONObject jObj)
		{
			super.loadValues(jObj);
		}
	}
	
	public static class YouTubeListItem extends JSONBackedObject
	{
		/**
		 * These defaults are set before the constructor body calls loadValues, so type starts as
		 * "username".
		 */
		public String name = "";
		/**
		 * username, channel, playlist
		 */
		public String type = "username";
		public String value = "";
		
		public YouTubeListItem(JSONObject jObj)
		{
			super.loadValues(jObj);
		}
	}
}
