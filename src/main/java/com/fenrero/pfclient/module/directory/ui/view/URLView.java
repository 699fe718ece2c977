/*
 * Shows a link property as its host name and opens it on tap. The constructor fixes the stored
 * value into url_to_open, adding a scheme if needed, and both the label and doTouchAction use that
 * fixed string. A tap first logs an analytics event with the url as its label. It then picks a
 * target by the url's ending: videos go to an outside viewer, PDFs to PDFHandler, and anything
 * else to an in-app web view fragment pushed onto the back stack.
 */
package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.politician2.ui.fragment.URLWebViewFragment;
import com.fenrero.pfclient.util.PDFHandler;

import java.net.URI;

public class URLView extends ContentPropertyView {
	private String url_to_open;
	
	public URLView(Context context, Property property) {
		super(context, property);
		this.setContent(R.layout.dirprop_url);
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doTouchAction();
			}
		});
		
		TextView urlText = (TextView) findViewById(R.id.dirprop_url_text);
		
		this.url_to_open = (String) getProperty().getValue();
		
		if(!url_to_open.startsWith("http://") && !url_to_open.startsWith("https://")) {
			url_to_open = "http://"+url_to_open;
		}

		
		// URI.create throws IllegalArgumentException for text that is not a valid URI, such as
		// text with spaces, and nothing here catches it.
		URI url_uri = URI.create(url_to_open);
		
		// show the host only, with an ellipsis if there is a path behind it
		String displayText = url_uri.getHost() + ( (url_uri.getPath() != null) && !url_uri.getPath().isEmpty() && !url_uri.getPath().equals("/") ? "/..." : "") ;
		urlText.setText(displayText);
		
	}
	
	public void doTouchAction() {

		EasyTracker.getInstance(getContext()).send(MapBuilder
			    .createEvent("act_dir_entry",    // Event category
			                 "sub_dir_entry_goto_url",  // Event action
			                 url_to_open,   // Event label
			                 null)            // Event value
			    .build()
			);

		// The match is on the end of the whole string, so a .pdf link followed by a query string
		// goes to the web view.
		if(url_to_open.endsWith(".mp4") || url_to_open.endsWith(".3gp")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url_to_open), "video/*");
			getContext().startActivity(intent);    
		}
		else if(url_to_open.endsWith(".pdf")) {

			PDFHandler ph = new PDFHandler();
			
			// The PDF and web view branches both need this view to be hosted in a
			// DrawerBaseActivity; otherwise the cast throws.
			ph.download(url_to_open,(DrawerBaseActivity) getContext());
		} else {
			Bundle fragArgs = new Bundle();
			fragArgs.putString("com.fenrero.pfclient.bundle.TARGET", url_to_open);
			fragArgs.putBoolean("com.fenrero.pfclient.bundle.HIDE_SHARING",true);
			URLWebViewFragment wFrag = new URLWebViewFragment();
			wFrag.setArguments(fragArgs);
			wFrag.setActionBarTitle(getProperty().getLabel());
			
			//get the root activity of this view
			DrawerBaseActivity root_activity = (DrawerBaseActivity) this.getContext();
			root_activity.showFragmentWithBackstack(wFrag);
		}
	}
}
