/*
 * Parses the button's target string into a MoodTarget and wraps it in a MoodTrackerFragment.
 * Unlike the membership card handler, the parsing happens here, so a target that is not valid JSON
 * makes getFragment return null instead of a fragment.
 */
package com.fenrero.pfclient.module.moodtracker;

import android.content.Context;

import com.fenrero.pfclient.module.moodtracker.data.MoodTarget;
import com.fenrero.pfclient.module.moodtracker.ui.fragment.MoodTrackerFragment;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MoodTrackerButtonHandler implements ButtonDelegator.BaseButtonHandler {
	@Override
	public BaseFragment getFragment(CMSButton button, Context appContext) {
		// Stays null unless parsing and construction both succeed.
		BaseFragment toReturn = null;
		
		try {
			JSONObject jObj = new JSONObject(button.getTarget());
			MoodTarget mTar = new MoodTarget(jObj);
			toReturn = new MoodTrackerFragment(mTar);
		} catch (JSONException ex) {
			// We cannot load mood tracker
		} 
		
		return toReturn;
	}
}
