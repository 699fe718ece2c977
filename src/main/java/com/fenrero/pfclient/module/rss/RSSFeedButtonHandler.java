/*
 * Turns a CMS button whose target is either a JSON object or a bare feed URL into an
 * RSSFeedFragment holding that feed's items. getFragment runs this AsyncTask with the URL and
 * waits on get(), so the caller blocks while doInBackground downloads and parses the feed through
 * RSSReader. Afterwards it reads the io_flag and mal_url_flag fields that doInBackground set and
 * copies them into the fragment's arguments. onPreExecute shows a non-cancelable spinner built
 * from the context stored by getFragment, and onPostExecute dismisses it. An AsyncTask instance
 * can be executed only once, so each handler instance builds at most one fragment.
 */
package com.fenrero.pfclient.module.rss;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.rss.data.FeedTargetObject;
import com.fenrero.pfclient.module.rss.data.RSSFeed;
import com.fenrero.pfclient.module.rss.data.RSSItem;
import com.fenrero.pfclient.module.rss.data.RSSReader;
import com.fenrero.pfclient.module.rss.ui.fragment.RSSFeedFragment;
import com.fenrero.pfclient.util.NetworkUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * 
 * Asynchronous download of rss feed by button
 * and parsing to fragment.
 */

public class RSSFeedButtonHandler extends AsyncTask<String, Void, ArrayList<RSSItem>> implements ButtonDelegator.BaseButtonHandler {

    private ArrayList<RSSItem> rssItems;
    /**
     * Both flags are written by doInBackground and copied into the fragment bundle by getFragment
     * once get() returns; after a successful download both stay false.
     */
    private boolean io_flag = false; //Use to check if IOException occured
    private boolean mal_url_flag = false; //Use to check if the URL was malformed or the feed unparsable
    ProgressDialog pd;
    Context context;

    @Override
    public BaseFragment getFragment(CMSButton button, Context ctx) {
        if (!NetworkUtils.isOnline(ctx)) {
            Toast.makeText(ctx, ctx.getString(R.string.error_no_internet_cms_button), Toast.LENGTH_LONG).show();
            return null;
        }
        // Stored before execute() because onPreExecute, which runs inside execute(), builds the
        // ProgressDialog from this context.
        this.context = ctx;
        // Starts empty so that a JSON target without a "feed" key still yields a fragment, with no
        // items and both error flags false.
        this.rssItems = new ArrayList<RSSItem>();
        try {
            // Using json format for alternate target
            FeedTargetObject fto = new FeedTargetObject(button.getTarget());
            String url = fto.feed;

            if(url != null){
                // get() blocks until doInBackground returns; an interruption or failure falls to
                // the last catch blocks and the method returns null.
                this.rssItems = this.execute(url).get();
            }


            // order news feed
            if(fto.order != null && !fto.order.isEmpty()){
                // "newestfirst" sorts by the reverse of RSSItem's natural order, any other
                // non-empty value sorts ascending, and a null or empty order keeps the order the
                // reader returned.
                if(fto.order.equals("newestfirst")){
                    Collections.sort(this.rssItems,  Collections.reverseOrder());
                }else{
                    Collections.sort(this.rssItems);
                }
            }

            Bundle args = new Bundle();
            args.putParcelableArrayList("com.fenrero.pfclient.bundle.FEED", rssItems);
            args.putString("feed_style", fto.style);
            args.putBoolean("io_flag", io_flag);
            args.putBoolean("link_not_clickable", fto.link_not_clickable);
            args.putBoolean("mal_url_flag", mal_url_flag);
            RSSFeedFragment rssFeedFragment = new RSSFeedFragment();
            rssFeedFragment.setArguments(args);
            return rssFeedFragment;
        } catch (JSONException e) {
            // otherwise the target is the feed URL itself
            String url = button.getTarget();
            try {
                this.rssItems = this.execute(url).get();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                return null;
            } catch (ExecutionException e1) {
                e1.printStackTrace();
                return null;
            }
            // Uses classic style by default
            Bundle args = new Bundle();
            args.putParcelableArrayList("com.fenrero.pfclient.bundle.FEED", rssItems);
            args.putString("feed_style", "classic");
            args.putBoolean("io_flag", io_flag);
            args.putBoolean("link_not_clickable", false); // clickable
            args.putBoolean("mal_url_flag", mal_url_flag);
            RSSFeedFragment rssFeedFragment = new RSSFeedFragment();
            
            rssFeedFragment.setArguments(args);
            
            return rssFeedFragment;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new ProgressDialog(this.context);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
    }

    @Override
    protected ArrayList<RSSItem> doInBackground(String... params) {
        // Reset at the start of each run so the flags describe only this download.
        io_flag = false;
        mal_url_flag = false;
        RSSFeed feed = null;
        ArrayList<RSSItem> rssItems = null;
        try {
            // construct RSS feed from urL
            URL url = new URL(params[0]);
            feed=RSSReader.read(url);
            rssItems = feed.getRSSItems(); // get rssitems from feed
        } catch (MalformedURLException e) {

            // MalformedURLException extends IOException, so its clause must precede the
            // IOException one. It and a SAXException from parsing both set mal_url_flag, while
            // other I/O errors set io_flag, and every failure returns an empty list rather than
            // null.
            e.printStackTrace();
            mal_url_flag = true;
            rssItems = new ArrayList<RSSItem>();

        } catch (SAXException e) {
            e.printStackTrace();
            mal_url_flag = true;
            rssItems = new ArrayList<RSSItem>();

        }  catch (IOException e) {
            e.printStackTrace();
            io_flag = true;
            rssItems = new ArrayList<RSSItem>();
        }

        return rssItems;
    }

    @Override
    protected void onPostExecute(ArrayList<RSSItem> result) {
        super.onPostExecute(result);

        // CLOSE PROGRESS SPINNER
        pd.dismiss();
    }

}
