/*
 * Displays an HTML string from the fragment arguments in a JavaScript-enabled, zoomable WebView
 * and routes every link tap through HTMLWebViewClient instead of letting the page navigate. The
 * client sorts links by prefix and host. Marked external links go to a browser, gotobutton links
 * open the matching CMS button's fragment, and mailto and tel links start the mail chooser or the
 * dialer. Anything else is pushed as a new URLWebViewFragment through the host activity. The
 * fragment forwards its pause and resume to the WebView.
 */
package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.ButtonManager;
import com.fenrero.pfclient.module.politician2.data.CMSButton;

import java.util.List;

public class HTMLWebViewFragment extends BaseFragment {

	private WebView htmlWebView;
	private String html_data;
	
	/**
	 * Prefix marking links that should leave the app; everything after it is taken as the target
	 * address.
	 */
	private static final String EXTERNAL_URL = "http://external/?";
	
	@Override
    public void onResume() {
        super.onResume();
        htmlWebView.onResume();
    }
    @Override
    public void onPause() {
    	super.onPause();
    	htmlWebView.onPause();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	super.setHasOptionsMenu(false);
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Arguments must be present; this string holds the HTML markup itself, not an address.
    	html_data = getArguments().getString("com.fenrero.pfclient.bundle.TARGET");
    	
    	LinearLayout pLayout = (LinearLayout) inflater.inflate(R.layout.fragment_htmlwebview, null);
    	htmlWebView = (WebView) pLayout.findViewById(R.id.fragment_htmlwebview_webview);
    		
    	// webview settings
    	htmlWebView.setHorizontalScrollBarEnabled(true);
    	htmlWebView.setVerticalScrollBarEnabled(true);
    	htmlWebView.setWebChromeClient(new WebChromeClient());
    	htmlWebView.getSettings().setJavaScriptEnabled(true);
    	htmlWebView.getSettings().setSupportZoom(true);
    	htmlWebView.getSettings().setBuiltInZoomControls(true);
    	htmlWebView.getSettings().setLoadWithOverviewMode(true);
    	htmlWebView.getSettings().setUseWideViewPort(true);
    	
    	// filter content links. External links open in the browser.
    	htmlWebView.setWebViewClient(new HTMLWebViewClient(getActivity(), this));
    	
    	// load html text
    	htmlWebView.loadDataWithBaseURL(null, html_data, "text/html", "utf-8", null);
 	   
        return pLayout;
    }
    
    public static class HTMLWebViewClient extends WebViewClient {
		private Context parent;
		private HTMLWebViewFragment owner;
	
    	public HTMLWebViewClient(Context parent, HTMLWebViewFragment owner) {
    		super();
    		this.parent = parent;
    		this.owner = owner;
    	}
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	Uri uri = Uri.parse(url);
	        
	    	if (url.startsWith(EXTERNAL_URL)) {
	        	// Stripping the prefix leaves only the real target address, which is then opened
	        	// by whatever app handles ACTION_VIEW for it.
	        	String external_target = url.replace(EXTERNAL_URL , "");
	        						 
	        	Intent browser_intent = new Intent(Intent.ACTION_VIEW,
	        	          Uri.parse(external_target));
	        	owner.startActivity(browser_intent);
	        	
	    	} else {
	    		if (uri.getHost() != null && uri.getHost().equals("gotobutton")){
	    			// is gotobutton URL; an unknown button id falls through to the handling below
	    			String idString = uri.getLastPathSegment();
	    			CMSButton button = ButtonManager.getButtonFromId(idString, parent);
	    			if (button != null) {
	    				handleClick(this.parent, button);
	    				return true;
	    			}
	    		}
	    		if(url.startsWith("mailto:")){
	    			PLog.log("test", url);
	    			// MailTo pulls recipient, subject, body and cc out of the link; cc is passed
	    			// as a one-element array because EXTRA_CC expects a String array.
	    			MailTo mt = MailTo.parse(url);
	    			Intent emailIntent = new Intent(
	    					android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", mt.getTo(), null));
	    			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());
	    			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
	    			if (mt.getCc() != null) {
	    				emailIntent.putExtra(Intent.EXTRA_CC, new String[] { mt.getCc() });
	    			}
	    			String eml = parent.getResources().getString(R.string.stock_email);
	    			Intent chooser = Intent.createChooser(emailIntent, eml);
	    			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            
	    			parent.startActivity(chooser);
	    			view.goBack();
	    		} else if(url.startsWith("tel:")) {
	    			Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
	    			PackageManager manager = owner.getActivity().getPackageManager();
	    			// Checking for a handler first avoids ActivityNotFoundException on devices
	    			// that have no dialer.
	    			List<ResolveInfo> infos = manager.queryIntentActivities(dialIntent, 0);
	    			if (infos.size() > 0) {
	    				owner.startActivity(dialIntent);
	    				view.goBack();
	    			} else
	    				/*
	    					If this device cannot start a call, display an error message.
	    				 */
	    			{
	    				String errString = parent.getResources().getString(R.string.stock_error_no_telephone);
	    				Toast.makeText(owner.getActivity(), errString, Toast.LENGTH_LONG).show();
	    			}
	    		} else {
	    			// Any other link, including a gotobutton link with an unknown id, opens in a
	    			// new URLWebViewFragment with sharing hidden and rotation disabled.
	    			Bundle fragArgs = new Bundle();
	    			fragArgs.putString("com.fenrero.pfclient.bundle.TARGET", url);
	    			fragArgs.putBoolean("com.fenrero.pfclient.bundle.HIDE_SHARING", true);
	    			fragArgs.putBoolean("com.fenrero.pfclient.bundle.CAN_ROTATE", false);
	        							 
	    			// push new fragment
	    			URLWebViewFragment wFrag = new URLWebViewFragment();
	    			wFrag.setArguments(fragArgs);
	        	
	    			DrawerBaseActivity root_activity = (DrawerBaseActivity)owner.getActivity();
	    			root_activity.showFragmentWithBackstack(wFrag);
	    		}
	    	}
	    	
	    	
	    	// Returning true for every URL means the WebView never navigates on its own; each case
	    	// above decides what happens, even when that is only a toast.
	    	return true;
	    }
	    
	    /**
	     * Resolves the button to a fragment through ButtonDelegator; a null result means the tap
	     * is ignored. Otherwise the label becomes the new fragment's title, which
	     * BaseFragment.onResume later shows. An analytics event records the label, and the host
	     * shows the fragment with showFragmentWithPop.
	     */
	    public void handleClick(Context appContext, CMSButton cBtn) {
			
			BaseFragment tFragment = ButtonDelegator.fragmentForButton(cBtn, appContext);
			if (tFragment != null ) {
				String title = cBtn.getLabel();
				tFragment.setActionBarTitle(title);
				
				EasyTracker easyTracker = EasyTracker.getInstance(appContext);
				easyTracker.send(MapBuilder.createEvent("act_button",	// Category
						"sub_button_pushed",			// Action
						title, 		// Label
						null).build());
				
				DrawerBaseActivity parentActivity = (DrawerBaseActivity) owner.getActivity();
				parentActivity.showFragmentWithPop(tFragment);
			}
		}
	}
}
