/*
 * Shows one RSS item from a parcelable list passed in the arguments; its position starts from the
 * "index" argument and is kept across saved state. setupDetailView fills the date, title and HTML
 * description. The up and down menu items call it again after stepping index by one and invalidate
 * the menu, so that onPrepareOptionsMenu enables or greys the arrows for the new position. Tapping
 * the title opens the item's link in a URLWebViewFragment unless link_not_clickable is set, and
 * the Shareable methods hand the current link to the share dialog.
 */
package com.fenrero.pfclient.module.rss.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.URLWebViewFragment;
import com.fenrero.pfclient.module.rss.data.RSSItem;
import com.fenrero.pfclient.util.sharing.ShareManager;
import com.fenrero.pfclient.util.sharing.ShareProvider;
import com.fenrero.pfclient.util.sharing.Shareable;

import java.util.ArrayList;

/**
 * Shows a single full-length RSS or News Feed item.
 */
public class RSSDetailFragment extends BaseFragment implements Shareable{

    private ShareProvider shareProvider;
    private String link;
    private String title;
    private String date;
    private String description;
    private TextView dateView;
    private TextView titleView;
    private WebView descView;
    private ArrayList<RSSItem> rssItems;
    /**
     * -1 means no position has been taken yet, so onCreateView reads it from the arguments; once
     * set, it is kept when the view is rebuilt.
     */
    private int index = -1;
    private LinearLayout rootLayout;
    private boolean link_not_clickable=false; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

       // Used by the share menu item, which skips the dialog when this is null.
       shareProvider =  ShareManager.getShareProvider(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated fragment reopens on the item the user moved to, not the one
        // given in the arguments.
        outState.putInt("index", index);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View toReturn = null;

        // Inflated without a parent; without arguments the views are still looked up, but null is
        // returned, so nothing is shown.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_rss_details, null);
        // Init View for the layouts
        dateView = (TextView)rootLayout.findViewById(R.id.rss_details_date);
        titleView = (TextView)rootLayout.findViewById(R.id.rss_details_title);
        descView = (WebView)rootLayout.findViewById(R.id.rss_details_desc);
        Bundle curArguments = getArguments();
        if(curArguments != null) {
            rssItems = curArguments.getParcelableArrayList("com.fenrero.pfclient.bundle.FEED");
            // A missing "index" reads as 0. It must lie inside rssItems, or get() throws. A view
            // made again on returning from the back stack keeps the item moved to.
            if (index < 0) index = curArguments.getInt("index");
            if (savedInstanceState != null) {
                // Saved state overrides the arguments; when it lacks the key, the current index is
                // kept.
                index = savedInstanceState.getInt("index", index);
            }
            link_not_clickable = curArguments.getBoolean("link_not_clickable");
            setupDetailView(rssItems.get(index));
            toReturn = rootLayout;
        }
        return toReturn;
    }
    // Fill the views with the given item
    private void setupDetailView(RSSItem article){

        // link and title are held in fields because the click listener and gotoFeedLink read them
        // at click time, after up or down may have replaced them.
        link = article.getLink();
        title = article.getTitle();
        date = article.getPubDate();
        setActionBarTitle(title);
        description = article.getDescription();
        dateView.setText(date);
        titleView.setText(Html.fromHtml(title));
        // With links disabled, the title's compound drawables are removed and no click listener is
        // attached.
        if(link_not_clickable){
            titleView.setCompoundDrawables(null,null,null,null);
        }else{
            titleView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    gotoFeedLink(link);
                    
                }
            });
        }

        if(description.equals("")) {
            description = getString(R.string.rss_null_description);
        }

        descView.setVerticalScrollBarEnabled(true);
        descView.getSettings().setLoadWithOverviewMode(true);
        descView.getSettings().setUseWideViewPort(false);                           
        // With a null base URL the HTML loads as about:blank, so relative links and images in the
        // description do not resolve against the feed's site.
        descView.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);

    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared and inflated again on each prepare, so the arrows always reflect the
        // current index; alpha 130 greys a disabled icon and 255 shows it fully.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_rss_details,menu);
        MenuItem up=menu.findItem(R.id.menu_item_up);
        MenuItem down=menu.findItem(R.id.menu_item_down);
        // For 5 items, index 4 enables only up, 1 to 3 enable both, and 0 enables only down; a
        // single item at index 0 disables both.
        if (index>0){
            if (index==rssItems.size()-1){
                up.setEnabled(true);
                up.getIcon().setAlpha(255);
                down.setEnabled(false);
                down.getIcon().setAlpha(130);
            }else{
                up.setEnabled(true);
                up.getIcon().setAlpha(255);
                down.setEnabled(true);
                down.getIcon().setAlpha(255);
            }
        }else if (index==0){
            boolean hasNext = index < rssItems.size() - 1;
            up.setEnabled(false);
            up.getIcon().setAlpha(130);
            down.setEnabled(hasNext);
            down.getIcon().setAlpha(hasNext ? 255 : 130);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle the action bar item clicks
        int curItemId = item.getItemId();
        boolean handled = false;

        if (curItemId == R.id.menu_item_share) {
            if (shareProvider != null) {
                shareProvider.showShareDialog(this, this.getActivity());
            }
            handled = true;

        } else if (curItemId == R.id.menu_item_up) {
            // Move up the list
            setupDetailView(rssItems.get(--index));
            // Makes onPrepareOptionsMenu run again, which disables the arrow at either end, so the
            // next step keeps index inside rssItems.
            getActivity().invalidateOptionsMenu();
            handled = true;
        } else if (curItemId == R.id.menu_item_down) {
            // Move down the list
            setupDetailView(rssItems.get(++index));
            getActivity().invalidateOptionsMenu();
            handled = true;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
    
    /**
     * Pushes the web view onto the back stack, titled with the current item's title, so Back
     * returns here; the host activity must be a DrawerBaseActivity or the cast throws.
     */
    public void gotoFeedLink(String l){
        Bundle pFragArgs=new Bundle();
        pFragArgs.putString("com.fenrero.pfclient.bundle.TARGET",l);
        BaseFragment pFrag=new URLWebViewFragment();
        pFrag.setArguments(pFragArgs);
        pFrag.setActionBarTitle(title);
        DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
        parentActivity.showFragmentWithBackstack(pFrag);
        }

    @Override
    public String getSubject() {
        return "Check this out";
    }

    @Override
    public String getMessage() {
        String chkString=getActivity().getResources().getString(R.string.stock_check_this_out);
        return chkString;
    }

    @Override
    public String getLink() {
        return link;
    }

    /**
     * Only the link is shared; no image is offered, which is why getImage returns null.
     */
    @Override
    public boolean isShareableImage() {
        return false;
    }

    @Override
    public Bitmap getImage(Context c) {
        return null;
    }
}
