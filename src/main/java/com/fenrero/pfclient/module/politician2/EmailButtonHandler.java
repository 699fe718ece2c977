/*
 * Opens an email chooser prefilled from a button's JSON target once the delegator reaches the
 * post-execute step. The target is read into an EmailTargetObject. When both to and body are
 * non-empty, the body, optional coordinates, optional map link and postscript are joined as HTML
 * and sent as the mail text. Invalid JSON, or a missing recipient or body, sends nothing.
 */
package com.fenrero.pfclient.module.politician2;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.module.politician2.data.CBDelegator;
import com.fenrero.pfclient.util.location.GPSTracker;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Implementation of an Email type CMSButton. Requires a target object of TYPE {@link EmailButtonHandler.EmailTargetObject EmailTargetObject}
 */
public class EmailButtonHandler extends CBDelegator.ButtonHandler {

	@Override
	public void doPreExecute() {
		
	}

	@Override
	public void doBackground() {
		
	}

	@Override
	public void doPostExecute() {
		
		if (getActivity() == null || getButton() == null) {
			return;
		}
		final String targetStr = getButton().getTarget();
		
		GPSTracker gps = new GPSTracker(getActivity());
		
		if (targetStr != null) {
			try {
				final JSONObject jObj = new JSONObject(targetStr);
				EmailTargetObject eto;
				eto = new EmailTargetObject(jObj);
				if (eto.to != null && !eto.to.isEmpty()) {
					if (eto.body != null && !eto.body.isEmpty()) {
						String latLngStr = "";
						if (eto.show_lat_long) {
							if (gps != null) {
								latLngStr = String.format("%f, %f", gps.getLatitude(), gps.getLongitude());
							}
						}
						String mapUrlStr = "";
						if (eto.show_map_url) {
							if (gps != null) {
								mapUrlStr = String.format(Locale.US, "http://maps.google.com/?q=%f,%f", gps.getLatitude(), gps.getLongitude());
							}
						}
						
						// Parts are separated by HTML breaks. Body "Hi" with no location options
						// and postscript "Thanks" gives "Hi<br/><br/><br/><br/>Thanks<br/>", and
						// Html.fromHtml turns the breaks into line breaks.
						String message = String.format("%s<br/><br/>%s<br/>%s<br/>%s<br/>", eto.body, latLngStr, mapUrlStr, eto.postscript);
						// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
						// email addresses.
						Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", eto.to, null));
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, eto.subject);
						emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
						String emailTitleString = getActivity().getResources().getString(R.string.stock_email);
						Intent chooseIntent = Intent.createChooser(emailIntent, emailTitleString);
						chooseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivity().startActivity(chooseIntent);
					}
				}
			} catch (JSONException je) {
				//Do nothing
			}
		}
	}
	
	public static class EmailTargetObject extends JSONBackedObject {

		public String to = "";
		public String subject = "";
		public String body = "";
		public String postscript = "";
		
		/**
		 * These switches choose whether the current GPS coordinates and a map link to them are
		 * added to the message.
		 */
		public Boolean show_lat_long = false;
		public Boolean show_map_url = false;
		
		public EmailTargetObject(final JSONObject jObj) {
			super.loadValues(jObj);
		}
		
	}
	
}
