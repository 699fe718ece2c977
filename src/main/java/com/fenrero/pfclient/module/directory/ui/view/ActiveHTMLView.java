/*
 * Shows a property's HTML value in an embedded WebView with JavaScript on, zoom and scrollbars
 * off, and relative resources resolved against the bundled web_images asset folder. When the
 * client info object supplies a CSS style, the value is wrapped in a page that inlines that style.
 * ActiveHTMLWebViewClient routes link taps by the shape of the URL: video files, the
 * external-browser prefix, http pages, mailto and tel links each go to a matching app or in-app
 * fragment. Anything else goes to doTouchAction, which opens it in a URLWebViewFragment titled
 * with the property label. shouldOverrideUrlLoading returns true in every branch, so the embedded
 * view never navigates on its own.
 */
package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.politician2.ui.fragment.URLWebViewFragment;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;

import java.util.List;

public class ActiveHTMLView extends ContentPropertyView {
	
	public ActiveHTMLView(Context context, Property property) {
		super(context, property);
		setContent(R.layout.dirprop_html);
		
		// The property value must be a String; any other type throws ClassCastException here.
		String value = (String)(getProperty().getValue());
		
		WebView wView = (WebView) findViewById(R.id.dirprop_html_webview);
		wView.setVerticalScrollBarEnabled(false);
		wView.setHorizontalScrollBarEnabled(false);
		wView.getSettings().setJavaScriptEnabled(true);
		wView.getSettings().setSupportZoom(false);
		wView.getSettings().setBuiltInZoomControls(false);
		wView.getSettings().setLoadWithOverviewMode(false);
		wView.getSettings().setUseWideViewPort(false);
		wView.setWebViewClient(new ActiveHTMLWebViewClient(getContext()));
		
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getContext());
		String global_style = cio.android_entry_rtb_css_style;
		if (global_style != null && ! global_style.isEmpty()) {
			
			// The style and the raw HTML are inserted by plain %s substitution, with no escaping.
			final String mod_html = String.format("<html><head><style type=\"text/css\">%s</style></head><title></title><body>%s</body></html>", global_style, value);
			
			value = null;
			// value was set to null just above, so the history URL passed here is null, as in the
			// other branch.
			wView.loadDataWithBaseURL("file:///android_asset/web_images/", mod_html, "text/html", "utf-8", value);			
		}
		
		else {
			wView.loadDataWithBaseURL("file:///android_asset/web_images/", value, "text/html", "utf-8", null);
		}
		
	}
	
	/* Generic URL Loading */
	public void doTouchAction(String url) {
		// Sharing is hidden for pages opened this way; the client's http branch passes only the
		// target.
		Bundle fragArgs = new Bundle();
		fragArgs.putString("com.fenrero.pfclient.bundle.TARGET", url);
		fragArgs.putBoolean("com.fenrero.pfclient.bundle.HIDE_SHARING", true);
		URLWebViewFragment wFrag = new URLWebViewFragment();
		wFrag.setArguments(fragArgs);
		wFrag.setActionBarTitle(getProperty().getLabel());
        // The view's context must be a DrawerBaseActivity or this cast throws ClassCastException.
        DrawerBaseActivity root_activity = (DrawerBaseActivity)getContext();
		root_activity.showFragmentWithBackstack(wFrag);
	}
	
	
	//SPECIFIC WEB VIEW CLIENT. ALLOWS MORE CONTROL OVER PAGE LOADING
	private class ActiveHTMLWebViewClient extends WebViewClient {
		private Context parent;
		private static final String EXTERNAL_URL = "http://external/?";
		
		
		public ActiveHTMLWebViewClient(Context parent) {
			this.parent = parent;
		}
		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			Uri uri = Uri.parse(url);
			
			//VIDEO FILES USE A SPECIAL VIEW OUTSIDE OF THE NORMAL WEB VIEW
			if (url.endsWith(".mp4") || url.endsWith(".3gp")){
		    	@SuppressWarnings("all")
				Intent intent = new Intent(Intent.ACTION_VIEW);
		    	intent.setDataAndType(uri, "video/*");
		    	view.getContext().startActivity(intent);
		    }
			//FOR "EXTERNAL" LINKS, PULL UP THE CALLING PHONE'S BROWSER
			else if (url.startsWith(EXTERNAL_URL)) {
				String s = url.replace(EXTERNAL_URL, "");
				Intent browser_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
				parent.startActivity(browser_intent);
			}
			//ALL HTTP REQUESTS (AND SIMILAR) OPEN IN THE APP'S WEB VIEW FRAGMENT
			else if (url.startsWith("http")) {
				Bundle fragArgs = new Bundle();
				fragArgs.putString("com.fenrero.pfclient.bundle.TARGET", url);
				URLWebViewFragment wFrag = new URLWebViewFragment();
				wFrag.setArguments(fragArgs);
			    DrawerBaseActivity root_activity = (DrawerBaseActivity)this.parent;
				root_activity.showFragmentWithBackstack(wFrag);
			}
			//EMAIL CAME UP LEGIT. GO TO THAT APP
			else if (url.startsWith("mailto:")) {
				MailTo mt = MailTo.parse(url);
			    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", mt.getTo(), null));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
				// CC goes in as a one-element array, or null when the link has none.
				emailIntent.putExtra(android.content.Intent.EXTRA_CC, mt.getCc() == null ? null : new String[] { mt.getCc() });
				
				String eml = parent.getResources().getString(R.string.stock_email);
				Intent chooser = Intent.createChooser(emailIntent, eml);
				// Starting an activity from a non-Activity context needs this flag.
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				parent.startActivity(chooser);
				view.goBack();
			}
			//DIRECT DIALING CHECKS FOR TEL IN THE URL
			else if(url.indexOf("tel:") > -1) {
				Intent i = new Intent(Intent.ACTION_DIAL,uri);

				PackageManager packageManager = parent.getPackageManager();
				// Checking for a handler first shows a toast on devices with no dialer instead of
				// letting startActivity throw ActivityNotFoundException.
				List<ResolveInfo> infos = packageManager.queryIntentActivities(i, 0);

				if(infos.size() > 0){
					parent.startActivity(i);
					view.goBack();
				}else{
					Toast.makeText(parent, "Telephone is not enabled!", Toast.LENGTH_LONG).show();
				}
			}
			//NOT EXTERNAL, NOT HTTP, NOT VIDEO - ASSUME IN-LINE CONTENT OF SOME SORT (I.E. IMAGES)
			//AND INTERPET THAT AS A NORMAL SUBREQUEST
			else {
				//ALLOW THE SUBPAGE TO CALL OUT
				doTouchAction(url);
			}
			// Returning true means the WebView never loads the link itself; each case is handled
			// by one of the branches above.
			return true;
		}
	}
}
