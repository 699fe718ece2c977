/*
 * Builds a NamedURLFragment from a button target holding titled URLs, given either as JSON or as a
 * comma list. When online a fragment is always returned, even with empty lists; offline shows a
 * toast and returns null.
 */
package com.fenrero.pfclient.module.politician2;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.NamedURLFragment;
import com.fenrero.pfclient.util.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NamedURLButtonHandler implements ButtonDelegator.BaseButtonHandler
{
	private static final boolean DEFAULT_CAN_ROTATE = false;
	
	@Override
	public BaseFragment getFragment(CMSButton b, Context c)
	{
		BaseFragment fragment = null;
		if(NetworkUtils.isOnline(c))
		{
			fragment = new NamedURLFragment();
			
			// Load properties.
			ArrayList<String> titles = new ArrayList<String>();
			ArrayList<String> urls = new ArrayList<String>();
			// Stays false unless a JSON target sets allow_rotation; the comma format cannot set
			// it.
			boolean can_rotate = DEFAULT_CAN_ROTATE;
			
			String target = b.getTarget();
			
			JSONObject tObj;
			try
			{
				tObj = new JSONObject(target);
			}
			catch (JSONException e)	//not JSON, parse out the old way
			{
				String[] tokens = target.split(",");
				for(int i = 0; i + 1 < tokens.length; i += 2)
				{
					titles.add(tokens[i]);
					urls.add(tokens[i+1]);
				}
				tObj = null;
			}
			
			if(tObj != null)
			{
				JSONArray jArr;
				
				try
				{
					// A missing allow_rotation keeps the default.
					can_rotate = tObj.optBoolean("allow_rotation", can_rotate);
					// A missing urls key throws and leaves the lists empty; a bad entry stops the
					// loop but keeps the pairs already added and the rotation flag already read.
					jArr = tObj.getJSONArray("urls");
					if(jArr != null)
					{
						for(int i = 0; i < jArr.length(); i++)
						{
							JSONObject curObj = jArr.getJSONObject(i);
							String title = curObj.getString("name");
							String url = curObj.getString("url");
							titles.add(title);
							urls.add(url);
						}
					}
				}
				catch (JSONException e)
				{
					//TODO: Logging.
				}
			}

			// titles and urls are index-aligned, so titles[i] names urls[i].
			Bundle args = new Bundle();
			args.putStringArrayList("com.fenrero.pfclient.bundle.TARGET", titles);
			args.putStringArrayList("com.fenrero.pfclient.bundle.URL_STRING", urls);
			args.putBoolean("com.fenrero.pfclient.bundle.CAN_ROTATE", can_rotate);
			fragment.setArguments(args);
		}
		else
		{
			Toast.makeText(c, c.getString(R.string.error_no_internet_cms_button), Toast.LENGTH_LONG).show();
		}
		return fragment;
	}
}
