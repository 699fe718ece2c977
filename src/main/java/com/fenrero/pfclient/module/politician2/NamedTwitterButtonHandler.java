/*
 * Turns a JSON button target listing named Twitter searches into a NamedURLFragment with parallel
 * title and URL lists. Each item's name becomes a title, and its term becomes a URL through
 * TwitterUtil; rotation is always off. It makes no online check, and a target that is not JSON
 * returns null.
 */
package com.fenrero.pfclient.module.politician2;

import android.content.Context;
import android.os.Bundle;

import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.NamedURLFragment;
import com.fenrero.pfclient.util.TwitterUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NamedTwitterButtonHandler implements ButtonDelegator.BaseButtonHandler
{
	@Override
	public BaseFragment getFragment(CMSButton b, Context c)
	{
		BaseFragment toReturn = null;

		try
		{
			ArrayList<String> titles = new ArrayList<String>();
			ArrayList<String> urls = new ArrayList<String>();
			NamedTwitterTarget ntt;
			
			JSONObject jObj = new JSONObject(b.getTarget());
			ntt = new NamedTwitterTarget(jObj);
			
			NamedTwitterTarget.TwitterItem[] items = ntt.twitter;
			// A null twitter array yields a fragment with empty lists rather than null.
			if(items != null)
			{
				for(NamedTwitterTarget.TwitterItem item : items)
				{
					titles.add(item.name);
					String twitter_url = TwitterUtil.getTwitterURLAsString(item.term);
					urls.add(twitter_url);
				}
			}
			
			toReturn = new NamedURLFragment();
			
			Bundle args = new Bundle();
			args.putStringArrayList("com.fenrero.pfclient.bundle.TARGET", titles);
			args.putStringArrayList("com.fenrero.pfclient.bundle.URL_STRING", urls);
			args.putBoolean("com.fenrero.pfclient.bundle.CAN_ROTATE", false);
			toReturn.setArguments(args);
		}
		catch (JSONException e)
		{
			//TODO: Logging.
		}

		

		return toReturn;
	}

	public static class NamedTwitterTarget extends JSONBackedObject
	{
		/**
		 * The initializer runs before the constructor calls loadValues, so null is the starting
		 * value, and getFragment reads null as no items.
		 */
		public TwitterItem[] twitter = null;

		public NamedTwitterTarget(JSONObject jObj)
		{
			super.loadValues(jObj);
		}
		
		public static class TwitterItem extends JSONBackedObject
		{
			public String name = null;
			public String term = null;
			
			public TwitterItem(JSONObject jObj) 
			{
				loadValues(jObj);
			}
		}
	}

}
