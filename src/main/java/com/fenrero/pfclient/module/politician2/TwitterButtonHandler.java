/*
 * Opens a Twitter page in a URLWebViewFragment for one search term taken from the button target. A
 * JSON target supplies the term from its first twitter entry, while a target that is not JSON is
 * used as the term itself. With no usable term, or when offline (which also shows a toast), null
 * is returned.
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
import com.fenrero.pfclient.util.TwitterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterButtonHandler implements ButtonDelegator.BaseButtonHandler
{
	@Override
	public BaseFragment getFragment(CMSButton b, Context c)
	{
		BaseFragment frag = null;
		if(NetworkUtils.isOnline(c))
		{
			String target = b.getTarget();
			
			JSONObject jObj = null;
			try
			{
				jObj = new JSONObject(target);
				// Cleared once the text parses as JSON, so the raw JSON is never used as a term; a
				// parse failure skips this and keeps the raw string.
				target = null;
				TwitterTargetObject tObj = new TwitterTargetObject(jObj);
				if(tObj.twitter != null && tObj.twitter.length > 0)
				{
					// Only the first entry is used. An empty or missing term leaves no target.
					TwitterTargetObject.TwitterObject tEntry = tObj.twitter[0];
					if(tEntry.term != null && !tEntry.term.isEmpty())
					{
						target = tEntry.term;
					}
				}
			}
			catch (JSONException e)
			{
			}
			finally
			{
				// The finally block runs after both the parsed path and the failed path; for
				// example, a plain target "news" reaches here unchanged and becomes the term
				// passed to TwitterUtil.
				if(target != null && !target.isEmpty())
				{
					String full_url = TwitterUtil.getTwitterURLAsString(target);
					Bundle uArgs = new Bundle();
					uArgs.putString("com.fenrero.pfclient.bundle.TARGET", full_url);
					frag = new URLWebViewFragment();
					frag.setArguments(uArgs);
				}
			}
		}
		else
		{
			Toast.makeText(c, c.getString(R.string.error_no_internet_cms_button), Toast.LENGTH_LONG).show();
		}
		return frag;
	}

	public static class TwitterTargetObject extends JSONBackedObject
	{
		public TwitterTargetObject(JSONObject jObj)
		{
			super.loadValues(jObj);
		}
		public TwitterObject[] twitter;

		public static class TwitterObject extends JSONBackedObject
		{
			public TwitterObject(JSONObject jObj)
			{
				super.loadValues(jObj);
			}
			public String term;
		}
	}

}
