/*
 * Renders a property's HTML string in a WebView that cannot be scrolled, zoomed or touched and
 * does not run script. When the client info supplies a global CSS string, the HTML is wrapped in a
 * full document carrying that style. Otherwise the HTML is loaded unchanged.
 */
package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;

/**
 * Represents the view for a Property that will render an HTML field.
 */
public class HTMLView extends ContentPropertyView {

	public HTMLView(Context context, Property property) {
		super(context, property);
		
		setContent(R.layout.dirprop_html);
		String value = (String) getProperty().getValue();

        WebView wView = (WebView)findViewById(R.id.dirprop_html_webview);
        // Scrollbars are hidden because the touch handler below keeps the content from scrolling
        // anyway.
        wView.setVerticalScrollBarEnabled(false);
        wView.setHorizontalScrollBarEnabled(false);
        // Script in the property's HTML is not run, and the content cannot be scrolled or
        // zoomed.
        wView.getSettings().setJavaScriptEnabled(false);
        wView.getSettings().setSupportZoom(false);
        wView.getSettings().setBuiltInZoomControls(false);
        wView.getSettings().setLoadWithOverviewMode(false);
        wView.getSettings().setUseWideViewPort(false);

		wView.setWebViewClient(new HTMLWebViewClient(getContext()));

        //consume all touches so the content can't be scrolled
        wView.setOnTouchListener(new View.OnTouchListener() {
            // Returning true consumes every touch event, so the WebView never scrolls, zooms or
            // follows taps on links.
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

		//get our global css
		String mod_html;
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getContext());
		// Client info is read from the JSON manager on every construction of this view.
		String global_style = cio.android_entry_rtb_css_style;
		
		if (global_style != null && !global_style.isEmpty()) {
			// Example: style "p{color:red}" and value "<p>Hi</p>" place the style in a style tag
			// in the head and "<p>Hi</p>" in the body.
			mod_html = String.format("<html><head><style type=\"text/css\">%s</style></head><title></title><body>%s</body></html>", global_style, value);
			// value is reused as the history URL argument, so clearing it passes null, as the
			// other branch does.
			value = null;	
			// The base URL points at the app's web_images asset folder, so relative image paths in
			// the HTML resolve there.
			wView.loadDataWithBaseURL("file:///android_asset/web_images/",mod_html,"text/html", "utf-8", value);
		} else {
			wView.loadDataWithBaseURL("file:///android_asset/web_images/",value,"text/html", "utf-8", null);
		}
	}
	
	/**
	 * Overrides no WebViewClient methods; setting any WebViewClient makes the WebView load URLs
	 * itself instead of handing them to another app.
	 */
	private class HTMLWebViewClient extends WebViewClient {
		private Context parent;
		public HTMLWebViewClient(Context parent) {
			this.parent = parent;
		}
	}

}
