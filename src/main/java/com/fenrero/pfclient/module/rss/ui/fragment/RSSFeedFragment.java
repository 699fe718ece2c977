/*
 * Builds the screen for a list of feed items passed in through the fragment's arguments, using the
 * layout named by the "feed_style" argument. The layouts are: a table of image or text cells in a
 * repeating eight-item pattern; a scrolling list backed by RSSFeedListAdapter; or a table of cells
 * with titles drawn over images. Tapping a table cell opens the item's link in URLWebViewFragment.
 * Tapping a list row opens RSSDetailFragment with the whole feed and the chosen index, and both
 * are pushed onto the back stack through the hosting DrawerBaseActivity. Image downloads for the
 * first table style register their progress dialogs in a shared list, so onDestroyView can close
 * any still open. Flags from the caller pick the error toast shown once the view is built.
 */
package com.fenrero.pfclient.module.rss.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.politician2.data.RemoteImageAsyncTask;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.URLWebViewFragment;
import com.fenrero.pfclient.module.politician2.ui.view.ScreenScaledImageView;
import com.fenrero.pfclient.module.rss.data.RSSItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class RSSFeedFragment extends BaseFragment{
    /**
     * Items shown by every layout. If the arguments carry no list under the feed key, this is
     * null, no view is built and onCreateView returns null.
     */
    private ArrayList<RSSItem> rssItems;
    /**
     * Assigned only for the "classic" style, and updateList depends on it; onResume calls
     * updateList only for that style.
     */
    private ListView lv;
    /**
     * Read from the arguments and cleared right after its connectivity toast, so it is read again
     * on each onCreateView that has arguments.
     */
    private boolean io_flag = false;
    /**
     * Shows the invalid-feed toast only when io_flag is false; it is not cleared after showing.
     */
    private boolean mal_url_flag =false;
    /**
     * Styles handled by onCreateView are "image_at_top", "text_only", "classic", "full_width" and
     * "full_image", and any other value goes to the last branch.
     */
    private String style;
    /**
     * Set to true by downloadBitmap and ImageDownloaderTask whenever an image load fails or yields
     * no bitmap; nothing in this class resets it.
     */
    private boolean server_error = false;
    /**
     * Only forwarded to RSSDetailFragment in gotoFeedLink.
     */
    private boolean link_not_clickable = false;
    /**
     * Progress dialogs still open. Each ImageDownloaderTask removes and dismisses its own when
     * done, and onDestroyView dismisses and clears the rest, so each dialog is dismissed once.
     */
    private ArrayList<ProgressDialog> progressDialogs = new ArrayList<ProgressDialog>();
    
    // Trim every line of the given string and join the lines without line breaks
    public String trim( String s ) {
		 BufferedReader reader =
		        new BufferedReader( new StringReader( s ) );
		    StringBuffer result = new StringBuffer();
		    String line;
		    try {
				// Example: "  Hello \n  world " yields "Helloworld", since no separator is put
				// between the joined lines.
				while( ( line = reader.readLine() ) != null ) {
				    result.append( line.trim() );
				}
			} catch (IOException e) {
				// The reader only wraps an in-memory string, so the checked exception is rethrown
				// unchecked instead of being declared.
				throw new RuntimeException(e);
			}
		    return result.toString();
	}
    
    
    // Switch to the detail view of the selected feed item
    public void gotoFeedLink(RSSItem item, int pos){
        // Pass the feed and the selected index to the detail fragment
        Bundle fragArgs = new Bundle();
        // The whole feed goes along, not just the item, and pos indexes into it; the list adapter
        // is built on this same rssItems list, so a row position matches the list index.
        fragArgs.putParcelableArrayList("com.fenrero.pfclient.bundle.FEED", rssItems);
        fragArgs.putInt("index", pos);
        fragArgs.putBoolean("link_not_clickable", link_not_clickable) ;
        BaseFragment fragment = new RSSDetailFragment();
        fragment.setArguments(fragArgs);
        
        // Switch to the detail fragment
	   Activity activity = getActivity();
	   // The host activity must be a DrawerBaseActivity; any other host makes this cast throw
	   // ClassCastException.
	   DrawerBaseActivity parentActivity = (DrawerBaseActivity) activity;
	   parentActivity.showFragmentWithBackstack(fragment);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Starts empty, and onCreateView replaces it from the arguments when they exist.
        rssItems = new ArrayList<RSSItem>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	LinearLayout layout1 = null;
    	View toReturn = null;
    	Bundle curArguments = getArguments();
        // Without arguments, rssItems stays the list from onCreate and style and the flags keep
        // their current values.
        if(curArguments != null){
        	//get the argument bundle from the caller fragment
        	rssItems = curArguments.getParcelableArrayList("com.fenrero.pfclient.bundle.FEED");
            style = curArguments.getString("feed_style");
            io_flag = curArguments.getBoolean("io_flag");
            mal_url_flag = curArguments.getBoolean("mal_url_flag");
            link_not_clickable = curArguments.getBoolean("link_not_clickable");
        }
        if (rssItems != null) {
        	// Both styles share the table below; in text_only, every cell shows the description in
        	// place of an image.
        	if(style.equals("image_at_top") || style.equals("text_only")){
	           	 View v =inflater.inflate(R.layout.fragment_rss_image_at_top, null);
	           	 TableLayout table = (TableLayout) v.findViewById(R.id.rss_table_layout);
	           	 TableRow row = new TableRow(getActivity());
				 row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
	           	 row.setPadding(5, 15, 5, 15);
	           	 TableRow.LayoutParams smallParams = new TableRow.LayoutParams(), largeParams = new TableRow.LayoutParams();
	           	 TableRow.LayoutParams  fullParams = new TableRow.LayoutParams();
	           	 // Weights split a row's width. A row holding a large and a small cell splits it
	           	 // 70/30, and a row of three full cells gives each a third.
	           	 fullParams.weight = 1;
	           	 smallParams.weight = 0.3f;
	           	 largeParams.weight = 0.7f;
	           	 LinearLayout linear =null;
	             for(int i =0; i < rssItems.size(); i++){
	                   // Position of this item in the eight-item pattern; for example item 10
	                   // gives 2.
	                   int which = i % 8;
	                   RSSItem item = rssItems.get(i);
	                   String title = item.getTitle();
	                   String imageSrc = item.getImageSrc();
	                  String pubDate = item.getPubDate();
	                  linear = new LinearLayout(getActivity());
	                  linear.setOrientation(LinearLayout.VERTICAL);
	                  linear.setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	                  TextView titleView = new TextView(getActivity());
	                  titleView.setPadding(10, 5, 10, 5);
	                  titleView.setText(title);
	                  titleView.setMaxLines(3);
	                  titleView.setEllipsize(TextUtils.TruncateAt.END);
	                  // Titles get a fixed 200-pixel-high cell with at most three lines,
	                  // ellipsized at the end.
	                  titleView.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, 200));
	                  titleView.setTextColor(Color.DKGRAY);
	                  ImageView image = new ImageView(getActivity());
	                  // Cells without an image address fall back to title plus description, so an
	                  // item with no image still shows its text.
	                  if(style.equals("text_only") || imageSrc == null){
	                	  String description = item.getDescription();
	                	  TextView desc = new TextView(getActivity());
	                	  desc.setPadding(10, 5, 10, 5);
	                	  desc.setText(description);
	                	  desc.setMaxLines(5);
	                	  desc.setEllipsize(TextUtils.TruncateAt.END);
	                	  desc.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, 400));
	                	  desc.setTextColor(Color.GRAY);
	                	  linear.addView(titleView);
	                	  linear.addView(desc);
	                  }else{
		                  // The download runs in the background and fills the image later on the
		                  // main thread, after the cell is already in the table; each task shows
		                  // its own progress dialog meanwhile.
		                  ImageDownloaderTask task = new ImageDownloaderTask(image);
		                  task.execute(imageSrc);
		                  // Full cell width and a fixed 500-pixel height; FIT_XY stretches the
		                  // bitmap to this box without keeping its aspect ratio.
		                  image.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, 500));
			          	  image.setPadding(10, 5, 10, 5);
			              image.setScaleType(ScaleType.FIT_XY);
			              // Lets the image show the pressed and focused states of the clickable
			              // cell around it.
			              image.setDuplicateParentStateEnabled(true);
			              linear.addView(image);
			              linear.addView(titleView);
	                  }
	                  TextView date = new TextView(getActivity());
	                  date.setPadding(10, 5, 10, 5);
	                  date.setText(pubDate);
	                  date.setTypeface(null, Typeface.BOLD);
	                  linear.addView(date);
	                  linear.setClickable(true);
	                  linear.setFocusable(true);
	
	                  // A final copy lets the anonymous listener capture this loop's item.
	                  final RSSItem finalItem = item;
	                  linear.setOnClickListener(new OnClickListener() {
	                      @Override
	                          public void onClick(View v) {
	                          v.requestFocus();  
	                          // Gives the tapped cell the platform list-selector background as
	                          // visible feedback before the switch.
	                          v.setBackgroundResource(android.R.drawable.list_selector_background);
	
	                          BaseFragment frag = new URLWebViewFragment();
	                          //bundle for the web view fragment
	                          Bundle args = new Bundle();
	                          // The web view gets the item's link, with sharing hidden and
	                          // rotation off; this branch sets no action bar title.
	                          args.putString("com.fenrero.pfclient.bundle.TARGET",
	                              finalItem.getLink());
	                          args.putBoolean("com.fenrero.pfclient.bundle.HIDE_SHARING", true);
	                          args.putBoolean("com.fenrero.pfclient.bundle.CAN_ROTATE", false);
	                          frag.setArguments(args); 
	
	                          //switch to the web view fragment
	                          Activity activity = getActivity();
	                          DrawerBaseActivity parentActivity = (DrawerBaseActivity) activity;
	                          parentActivity.showFragmentWithBackstack(frag);
	
	                      }
	                  });	 
	                  // cells are laid out in a pattern that repeats every eight items
	                  switch(which){
	                  // Items 0–1 share a row split 70/30, items 2–4 share a row equally, items
	                  // 5–6 split 70/30 again, and item 7 fills a row alone. For example, eleven
	                  // items give rows {0,1}, {2,3,4}, {5,6}, {7}, {8,9}, {10}.
	                  case 0:   
		                  	linear.setLayoutParams(largeParams);
	                  	row.addView(linear);
		                  break;
	                  case 1:        
		                  	linear.setLayoutParams(smallParams);
		                  	row.addView(linear);
		                    // Adding the row to the table closes it, and the new TableRow becomes
		                    // the one later cells go into.
		                    table.addView(row);
		                    row = new TableRow(getActivity());
		                  break;
	                  case 2:
		                  	linear.setLayoutParams(fullParams);
		                  	row.addView(linear);
	                      break;
	                  case 3:       
		                  	linear.setLayoutParams(fullParams);
		                  	row.addView(linear);
	                      break;
	                  case 4:
		                  	linear.setLayoutParams(fullParams);
		                  	row.addView(linear);
	                      table.addView(row);
	                      row = new TableRow(getActivity());
	                      break;
	                  case 5:              
		                  	linear.setLayoutParams(largeParams);
		                  	row.addView(linear);
		                  break;
	                  case 6:    
		                  	linear.setLayoutParams(smallParams);
		                  	   row.addView(linear);
		                   table.addView(row);
		                   row = new TableRow(getActivity());
		                  break;
	                  case 7:     
		                  linear.setLayoutParams(fullParams);
		                  row.addView(linear); 
	                       table.addView(row);
	                       row = new TableRow(getActivity());
	                       break;
	                  }
	            }
	             // Add the last, partly filled row
	             if (row.getChildCount() > 0) {
	            	 table.addView(row);
	             }
	             toReturn = v; 
         	} else if(style.equals("classic")){
        		// The classic style uses a ListView, so rows are drawn by RSSFeedListAdapter in
        		// place of hand-built cells.
        		layout1	= (LinearLayout) inflater.inflate(R.layout.fragment_rssfeed, null);
        		lv = (ListView) layout1.findViewById(R.id.rssfeed_listview);
        		RSSFeedListAdapter adapter = new RSSFeedListAdapter(getActivity(), rssItems);
        		lv.setAdapter(adapter);
        		// Row taps go through RSSFeedItemClickListener to gotoFeedLink.
        		lv.setOnItemClickListener(new RSSFeedItemClickListener());
        		toReturn =  layout1;
        	} else {
	           	 // full_width puts one cell in each row, and full_image places cells in the same
	           	 // eight-item pattern as the first table style.
	           	 View v = inflater.inflate(R.layout.fragment_rss_image_at_top, null);
	           	 TableLayout table = (TableLayout) v.findViewById(R.id.rss_table_layout);
	           	 TableRow row = new TableRow(getActivity());
	           	 row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
	           	 // The 10-pixel bottom padding spaces the rows, and each new row below gets the
	           	 // same padding and layout params so all rows match.
	           	 row.setPadding(0, 0, 0, 10);
	           	 TableRow.LayoutParams fullParams = new TableRow.LayoutParams();
	           	 fullParams.weight = 1;
	           	 TableRow.LayoutParams smallParams = new TableRow.LayoutParams();
	           	 smallParams.weight = 0.3f;
	           	 TableRow.LayoutParams largeParams = new TableRow.LayoutParams();
	           	 largeParams.weight = 0.7f;
	             for(int i = 0; i < rssItems.size(); i++){
	                  RSSItem item = rssItems.get(i);
	                  String title = item.getTitle();
	                  String imageSrc = item.getImageSrc();
	                  // A RelativeLayout lets the title be pinned to the bottom of the cell, on
	                  // top of the image.
	                  RelativeLayout cell = new RelativeLayout(getActivity());
	                  cell.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	                  ScreenScaledImageView image = new ScreenScaledImageView(getActivity());
	                  TextView titleView = new TextView(getActivity());
	                  RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	                  // With an image present, this puts the title over the image's lower edge.
	                  textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	                  titleView.setPadding(10, 5, 10, 5);
	                  titleView.setText(title);
	                  titleView.setMaxLines(3);
	                  titleView.setEllipsize(TextUtils.TruncateAt.END);
	                  titleView.setTextColor(Color.WHITE);
	                  titleView.setTypeface(null, Typeface.BOLD);
	                  titleView.setLayoutParams(textParams);
	                  titleView.setTextSize(18f);
	                  // When imageSrc is null, the cell shows only the title, drawn dark as there
	                  // is no image behind it.
	                  if(imageSrc != null){
	                	  // Loads imageSrc into image; the override runs after the base task's own
	                	  // handling, and bitmap is the task's field holding the loaded result.
	                	  RemoteImageAsyncTask remoteImageTask = new RemoteImageAsyncTask(getActivity(), imageSrc, image) {
	                		  @Override
	                		  protected void onPostExecute(Long result) {
	                			  super.onPostExecute(result);
	                			  // The image is known only now: without one, the title is drawn
	                			  // dark on its own, as in the branch below.
	                			  if (bitmap == null) {
	                				  image.setVisibility(View.GONE);
	                				  titleView.setTextColor(Color.DKGRAY);
	                				  titleView.setShadowLayer(0, 0, 0, 0);
	                				  titleView.setBackgroundColor(Color.TRANSPARENT);
	                			  }
	                		  }
	                	  };
	                	  // The image address was already given to the constructor, so no URL is
	                	  // passed here.
	                	  remoteImageTask.execute(new URL[0]);
	                	  // image takes a third of the screen height, title is drawn over it
	                	  int imgHeight = getResources().getDisplayMetrics().heightPixels / 3;
	                	  image.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, imgHeight));
	                	  cell.addView(image);
	                	  titleView.setShadowLayer(2f, -1f, 1f, Color.BLACK);
	                	  // A black shadow and a black background at alpha 85 of 255, about one
	                	  // third opaque, keep the white title readable over any image.
	                	  titleView.setBackgroundColor(Color.argb(85, 0, 0, 0));
	                	  cell.addView(titleView);
	                  }else{
	                	  titleView.setTextColor(Color.DKGRAY);
	                	  cell.addView(titleView);
	                  }
	                  cell.setClickable(true);
	                  cell.setFocusable(true);

	                  // Final copies let the anonymous listener capture this loop's title and
	                  // item.
	                  final String finalTitle = title;
	                  final RSSItem finalItem = item;
	                  cell.setOnClickListener(new OnClickListener() {
	                      @Override
	                          public void onClick(View v) {
	                          v.requestFocus();
	                          // Same selector feedback as in the first table style.
	                          v.setBackgroundResource(android.R.drawable.list_selector_background);

	                          BaseFragment frag = new URLWebViewFragment();
	                          //bundle for the web view fragment
	                          Bundle args = new Bundle();
	                          args.putString("com.fenrero.pfclient.bundle.TARGET",
	                              finalItem.getLink());
	                          args.putBoolean("com.fenrero.pfclient.bundle.HIDE_SHARING", true);
	                          args.putBoolean("com.fenrero.pfclient.bundle.CAN_ROTATE", false);
	                          frag.setArguments(args);

	                          //set the action bar title
	                          frag.setActionBarTitle(finalTitle);

	                          //switch to the web view fragment
	                          Activity activity = getActivity();
	                          DrawerBaseActivity parentActivity = (DrawerBaseActivity) activity;
	                          parentActivity.showFragmentWithBackstack(frag);
	                      }
	                  });
	                  // Each full_width cell gets a row of its own, and a fresh row with the same
	                  // padding and params is made at once.
	                  if(style.equals("full_width")){
	                	  row.addView(cell);
	                	  table.addView(row);
	                	  row = new TableRow(getActivity());
	                	  row.setPadding(0, 0, 0, 10);
	                	  row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
	                  } else if(style.equals("full_image")){
	                	  // full_image insets both image and title by 10 pixels at the sides.
	                	  image.setPadding(10, 5, 10, 5);
	                	  textParams.leftMargin = 10;
	                	  textParams.rightMargin = 10;
	                	  // Setting the params again makes the view take up the new margins.
	                	  titleView.setLayoutParams(textParams);
	                	  // cells are laid out in a pattern that repeats every eight items
	                	  switch(i % 8){
	                	  // Same row grouping as the first table style: 70/30, three equal, 70/30,
	                	  // then one alone.
	                	  case 0:
	                		  cell.setLayoutParams(largeParams);
	                		  row.addView(cell);
	                		  break;
	                	  case 1:
	                		  cell.setLayoutParams(smallParams);
	                		  row.addView(cell);
	                		  table.addView(row);
	                		  row = new TableRow(getActivity());
	                		  row.setPadding(0, 0, 0, 10);
	                		  row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
	                		  break;
	                	  case 2:
	                		  cell.setLayoutParams(fullParams);
	                		  row.addView(cell);
	                		  break;
	                	  case 3:
	                		  cell.setLayoutParams(fullParams);
	                		  row.addView(cell);
	                		  break;
	                	  case 4:
	                		  cell.setLayoutParams(fullParams);
	                		  row.addView(cell);
	                		  table.addView(row);
	                		  row = new TableRow(getActivity());
	                		  row.setPadding(0, 0, 0, 10);
	                		  row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
	                		  break;
	                	  case 5:
	                		  cell.setLayoutParams(largeParams);
	                		  row.addView(cell);
	                		  break;
	                	  case 6:
	                		  cell.setLayoutParams(smallParams);
	                		  row.addView(cell);
	                		  table.addView(row);
	                		  row = new TableRow(getActivity());
	                		  row.setPadding(0, 0, 0, 10);
	                		  row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
	                		  break;
	                	  case 7:
	                		  cell.setLayoutParams(fullParams);
	                		  row.addView(cell);
	                		  table.addView(row);
	                		  row = new TableRow(getActivity());
	                		  row.setPadding(0, 0, 0, 10);
	                		  row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
	                		  break;
	                	  }
	                  }
	             }
	             // Add the last, partly filled row
	             if (row.getChildCount() > 0) {
	            	 // Without this, items after the last completed row, such as item 10 of
	            	 // eleven, would not be shown.
	            	 table.addView(row);
	             }
	             toReturn = v;
        	}
        }
        
        // Only one toast shows: the connectivity message takes precedence over the invalid-feed
        // message.
        if(io_flag){
        	Toast.makeText(getActivity(), "Please make sure you are connected to the internet.", Toast.LENGTH_LONG).show();
        	 io_flag = false;
        } else if(mal_url_flag){
        	Toast.makeText(getActivity(), "Invalid URL or RSS Feed!", Toast.LENGTH_LONG).show();
        }  
    
        // Null when there were no items, since no branch ran.
        return toReturn; 
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	   // Only the classic list is rebuilt on resume; table layouts are built once in
    	   // onCreateView.
    	   if (rssItems != null) {
    		   if(style.equals("classic")){
    			   updateList(); 	
    		   }
    	   }
    }
    
    @Override
    public void onDestroyView() {
    	// Dialogs still showing belong to this view's activity, so they are closed with it.
    	for (ProgressDialog dialog : progressDialogs) {
    		dialog.dismiss();
    	}
    	progressDialogs.clear();
    	super.onDestroyView();
    }
    
    public void updateList() {
    	// A new adapter over the same rssItems list makes every row be bound again, re-reading the
    	// items and the snippet setting.
    	lv.setAdapter(new RSSFeedListAdapter(getActivity(), rssItems) );
    }	
    
    /**
	 * The actual AsyncTask that will asynchronously download the image.
	 */
	private class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * A weak reference so a pending download does not keep the image view alive after the
		 * fragment's view is gone; onPostExecute checks whether it was cleared.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private ProgressDialog pd;

		public ImageDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			
		}
		@Override
		protected void onPreExecute() {
		   super.onPreExecute();
		   // One non-cancelable dialog per task, registered in progressDialogs so onDestroyView
		   // can dismiss it if the view goes first.
		   pd = new ProgressDialog(getActivity());
		   pd.setCancelable(false);
		   pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		   pd.setMessage("Loading...");
		   pd.show();
		   progressDialogs.add(pd);
		}
		/**
		* Actual download method.
		*/
		@Override
		protected Bitmap doInBackground(String... params) {
			// Runs on a worker thread, and only the first address passed to execute is used.
			return downloadBitmap(params[0]);
		}

		/**
		* Once the image is downloaded, associates it to the imageView
		*/
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task is treated like a failed download.
			if (isCancelled()) {
				bitmap = null;
				server_error = true;
			}
		
			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
						
					} else {
						// A failed load hides the image, so the cell shows only title and date.
						imageView.setVisibility(View.GONE);						
						server_error = true;
					}
				}
			}		
				// Reached on every path through onPostExecute, so each dialog shown in
				// onPreExecute is dismissed, unless onDestroyView already closed it.
				if (progressDialogs.remove(pd)) {
					pd.dismiss();
				}
		}	
	}

	/**
	 * Performs a blocking GET and decodes the body. It returns null on a non-200 status, a
	 * response without a body, data that does not decode as an image, or any exception.
	 */
	private Bitmap downloadBitmap(String url) {
		// A new client per download; the outer finally closes it on every path.
		final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		final HttpGet getRequest = new HttpGet(url);

		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			// For example, a 404 returns null at once without reading the body.
			if (statusCode != HttpStatus.SC_OK) { 
				server_error = true;
				PLog.log("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url); 
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent(); 
					// decodeStream returns null when the data is not a decodable image.
					final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						return bitmap;
				} finally {
					if (inputStream != null) {
						inputStream.close();  
					}
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			server_error = true;
			// Aborting frees the connection of the failed request.
			getRequest.abort();
			PLog.log("ImageDownloader", "Error while retrieving bitmap from " + url);
		} finally {
			if (client != null) {
				client.close();
			}
		}
		return null;
	}
	

    
    public class RSSFeedItemClickListener implements AdapterView.OnItemClickListener{
        @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id){
        	// The item comes from the adapter, and pos also goes on as the index into rssItems.
        	RSSItem curItem = (RSSItem)  parent.getItemAtPosition(pos);  
            gotoFeedLink(curItem, pos);
        }
    } 
}
