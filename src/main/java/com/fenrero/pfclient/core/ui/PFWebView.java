package com.fenrero.pfclient.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.util.URLHandler;

/**
 * 
 * A custom WebView class that lets you easily handle actions when users go to new urls, such as opening another PF resource
 * 
 *
 */
public class PFWebView extends WebView {
	
	/**
	 * 0 is SAME_VIEW, the mode init passes to the first client.
	 */
	public int gotoMode = 0;
	
	public static final int SAME_VIEW = 0;
	public static final int NEW_VIEW = 1;
	public static final int EXTERNAL_VIEW = 2;
	
	
	public static class PFWebViewClient extends WebViewClient {
		
		public int gotoMode = 0;
		private Context parent;
		
		public static final int SAME_VIEW = 0;
		public static final int NEW_VIEW = 1;
		public static final int EXTERNAL_VIEW = 2;
		
		
		public PFWebViewClient(Context parent){
			this.parent = parent;
		}
		
		public void setGotoMode(int mode){
			gotoMode = mode;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean toReturn = false;
			//Only acts if the parent is a DrawerBaseActivity - otherwise returns the default: false
			if(parent instanceof DrawerBaseActivity){
				DrawerBaseActivity activity = (DrawerBaseActivity) parent;
				// Only SAME_VIEW does anything; the other modes leave the load to the WebView.
				if(gotoMode == SAME_VIEW){
					URLHandler.handleOrExisting(url, activity, view);
				}else if (gotoMode == NEW_VIEW){
				}else if (gotoMode == EXTERNAL_VIEW){
				}
			}
			return toReturn;
		}
		
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
	    }
	}
		
	
	public PFWebView(Context context){
		super(context);
		init();
	}
	
	
	public PFWebView(Context context, AttributeSet attrs){
		super(context,attrs);
		init();
	}
	
	
	/**
	 * Method sets the action for a PFWebView to take when the user taps a link
	 * @param mode
	 */
	public void setGotoMode(int mode){
		gotoMode = mode;
		PFWebViewClient pfwClient = new PFWebViewClient(getContext());
		pfwClient.setGotoMode(gotoMode);
		setWebViewClient(pfwClient);
	}
	
	
	/**
	 * Called from both constructors, when gotoMode still has its initial value 0.
	 */
	public void init(){
		//set our own web view client so we can customise the way we process content
		setHorizontalScrollBarEnabled(true);
		setVerticalScrollBarEnabled(true);
		setWebChromeClient(new WebChromeClient());
		//enable javascript
	    getSettings().setJavaScriptEnabled(true);
	    // Overview mode plus wide viewport start pages zoomed out to fit the view's width.
	    getSettings().setLoadWithOverviewMode(true);
	    getSettings().setUseWideViewPort(true);
	    //set web view client (needs a reference to the context) to handle links
	    PFWebViewClient pfwClient = new PFWebViewClient(getContext());
	    pfwClient.setGotoMode(gotoMode);
		setWebViewClient(pfwClient);
	}

}
