/*
 * Opens a button's URL through URLHandler.handleOrOrigin once the post-execute step runs, while
 * the pre and background steps do nothing. The target is parsed as JSON for its url key, and a
 * target that is not JSON is taken as the URL itself.
 */
package com.fenrero.pfclient.module.politician2;

import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.module.politician2.data.CBDelegator;
import com.fenrero.pfclient.util.URLHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class URLButtonHandler extends CBDelegator.ButtonHandler
{
	@Override
	public void doPreExecute()
	{
	}
	
	@Override
	public void doBackground()
	{
		
	}
	
	@Override
	public void doPostExecute()
	{
		if(getButton() != null)
		{
			String target = this.getButton().target;
			
			if(target != null && !target.isEmpty())
			{
				JSONObject tObj = new JSONObject();
				URLButtonTargetObject uObj = null;
				
				try
				{
					tObj = new JSONObject(target);
					uObj = new URLButtonTargetObject(tObj);
				}
				catch(JSONException e)	//not JSON, treat it like a raw string
				{
					uObj = new URLButtonTargetObject(new JSONObject());
					uObj.url = target;
				}
				
				// A null or empty url does nothing; otherwise the button's hide-sharing and
				// show-refresh flags pass through with the current activity.
				if(uObj != null && uObj.url != null && !uObj.url.isEmpty())
				{
					boolean hideSharing = this.getButton().isHideSharing();
					boolean showRefresh = this.getButton().isShowRefresh();
					
					URLHandler.handleOrOrigin(uObj.url, this.getActivity(), hideSharing, showRefresh);
				}
			}
		}
	}
	
	public static class URLButtonTargetObject extends JSONBackedObject
	{
		public Boolean allow_rotation;
		public String url;
		
		public URLButtonTargetObject(JSONObject jObj)
		{
			// Assigned before loadValues, so any value loaded for allow_rotation is kept rather
			// than overwritten.
			allow_rotation = false;
			super.loadValues(jObj);
		}
	}
}
