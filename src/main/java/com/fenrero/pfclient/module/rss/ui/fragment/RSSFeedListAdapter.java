/*
 * Fills one row per feed item for the classic list, showing the date, the title with its lines
 * trimmed and joined, and a plain-text snippet of the HTML description unless client settings hide
 * it. Row views are recycled through a ViewHolder kept in each view's tag. Lookups and fixed
 * colors are therefore done once per inflated row, and binding only sets text and visibility.
 */
package com.fenrero.pfclient.module.rss.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.rss.data.RSSItem;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.jsoup.Jsoup;

public class RSSFeedListAdapter extends ArrayAdapter<RSSItem> {
    /**
     * Holds the three labels of one row, stored as the row view's tag.
     */
    private static class ViewHolder {
        TextView date;
        TextView title;
        TextView detail;
    }
    
    /**
     * Example: "Title\n   part two" becomes "Titlepart two", with no space put between the joined
     * lines.
     */
    public String trim( String s ) {
		 BufferedReader reader =
		        new BufferedReader( new StringReader( s ) );
		    StringBuffer result = new StringBuffer();
		    String line;
		    try {
				while( ( line = reader.readLine() ) != null ) {
				    result.append( line.trim() );
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		    return result.toString();
	}
    
    private Context context;
    public RSSFeedListAdapter(Context context, ArrayList<RSSItem> posts){
        // Resource id 0 is unused because getView inflates its own row layout; the adapter works
        // on the posts list it is given.
        super(context, 0, posts);
        this.context = context;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // Get the data item for this position
        RSSItem item = (RSSItem) getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        
        // A row is inflated only when there is no recycled view, and the colors and bold title set
        // here carry over to every reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.view_rssfeed_item, null);
            viewHolder.date = (TextView) convertView.findViewById(R.id.postDateLabel);
            viewHolder.title = (TextView) convertView.findViewById(R.id.postTitleLabel);
            viewHolder.detail = (TextView) convertView.findViewById(R.id.postDetail);
            viewHolder.date.setTextColor(Color.GRAY);
            viewHolder.title.setTextColor(Color.BLACK);
            viewHolder.title.setTypeface(null, Typeface.BOLD);
            viewHolder.detail.setTextColor(Color.GRAY);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Settings are read on each bind, so a changed snippet setting shows when rows are bound
        // again.
        ClientInfoObject clientInfo = ClientInfoObject.initFromJSONManager(context);
        // Populate the data into the template view using the data object
        if(item.getPubDate() != null){
            viewHolder.date.setText(item.getPubDate());
        } else {
            // Empty strings clear text left in a recycled row.
            viewHolder.date.setText("");
        }
        if(item.getTitle() != null){
            viewHolder.title.setText(trim(item.getTitle()));
        } else {
            viewHolder.title.setText("");
        }
        boolean hide_description = clientInfo.rss_remove_snippet;
        if(hide_description){
        	// Visibility is set in both ways because a recycled row may have been hidden before.
        	viewHolder.detail.setVisibility(View.GONE);
        } else if(item.getDescription() != null){
        	viewHolder.detail.setVisibility(View.VISIBLE);
        	// Jsoup strips tags and decodes entities, so "<p>Hi &amp; bye</p>" shows as "Hi &
        	// bye".
        	viewHolder.detail.setText(Jsoup.parse(item.getDescription()).text());
        } else {
        	viewHolder.detail.setText("");
        }
        // Return the completed view to render on screen
        return convertView;
    }
}
