/*
 * Turns a CMS button into a PDF screen by parsing the button's target string as JSON into a
 * PDFTarget and wrapping it in a PDFFragment.
 */
package com.fenrero.pfclient.module.pdf;

import android.content.Context;

import com.fenrero.pfclient.module.pdf.data.PDFTarget;
import com.fenrero.pfclient.module.pdf.ui.fragment.PDFFragment;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class PDFButtonHandler implements ButtonDelegator.BaseButtonHandler {
	@Override
	public BaseFragment getFragment(CMSButton button, Context context) {
		PDFFragment toReturn = null;
		try {
			JSONObject jObj = new JSONObject(button.getTarget());
			PDFTarget target = new PDFTarget(jObj);
			toReturn = new PDFFragment(target);
		}
		catch (JSONException e) {

		}
		return toReturn;
	}
}
