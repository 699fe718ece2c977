package com.fenrero.pfclient.module.politician2;

import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.module.politician2.data.CBDelegator;
import com.fenrero.pfclient.util.URLHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Button handler that opens the URL in the button's target. The target is either a JSON object
 * with a url field or the URL itself.
 */
public class CHILD_URLButtonHandler extends CBDelegator.ButtonHandler {
 
	@Override
	public void doPreExecute() {
		
	}

	@Override
	public void doBackground() {
		
	}

	@Override
	public void doPostExecute() {
	
		if (getButton() != null) {
			String target = getButton().target;
			if (target != null && !target.isEmpty()) {
				new JSONObject();
				URLButtonTargetObject uObj;
				try {
					// A target that is not a JSON object is taken to be the URL itself.
					JSONObject tObj = new JSONObject(target);
					uObj = new URLButtonTargetObject(tObj);
				} catch(JSONException je) {
					uObj = new URLButtonTargetObject(new JSONObject());
					uObj.url = target;
				}
				
				// A missing or empty url, including a JSON target without one, opens nothing.
				if (uObj != null && uObj.url != null && !uObj.url.isEmpty()) {
					boolean hideSharing = getButton().isHideSharing();
					boolean showRefresh = getButton().isShowRefresh();
					// Sharing and refresh options come from the button, not from the target.
					URLHandler.handleOrNew(uObj.url, getActivity(), hideSharing, showRefresh);
				}
			}
		}
	}
	
	/**
	 * This class interprets the target we've created for this button type
	 */
	public static class URLButtonTargetObject extends JSONBackedObject {
		public String url = null;
		public Boolean allow_rotation = false;
		
		public URLButtonTargetObject(final JSONObject jObj) {
			super.loadValues(jObj);
		}
	}
}
