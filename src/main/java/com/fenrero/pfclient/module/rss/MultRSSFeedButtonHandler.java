package com.fenrero.pfclient.module.rss;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.rss.data.FeedTargetObject;
import com.fenrero.pfclient.module.rss.data.RSSFeed;
import com.fenrero.pfclient.module.rss.data.RSSItem;
import com.fenrero.pfclient.module.rss.data.RSSReader;
import com.fenrero.pfclient.module.rss.ui.fragment.MultRSSFeedFragment;
import com.fenrero.pfclient.util.NetworkUtils;
import com.fenrero.pfclient.util.SHAUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/*
 * This handler for multiple RSS feeds accepts input in a JSON format and creates a
 * fragment to display the feeds.  
 * This module constructs lists of titles and urls, one for each 
 * feed.  It extracts the style from the button target, and
 * retrieves and parses the chosen feed (at first the first one) with the
 * AsyncTask.execute() method.
 */

public class MultRSSFeedButtonHandler extends AsyncTask<String, Void, ArrayList<RSSItem>>
		implements
			ButtonDelegator.BaseButtonHandler {
	
	private ArrayList<RSSItem> rssItems;
	private ArrayList<String> titles;
	private ArrayList<String> urls;
	private ArrayList<String> orders;
	private String style;
	private boolean io_flag = false;
	private boolean mal_url_flag = false;
	private ProgressDialog pd;
	private Context context;

	@Override
	public BaseFragment getFragment(CMSButton button, Context ctx) {

		// Offline yields no fragment at all, and nothing is shown to the user here.
		if (!NetworkUtils.isOnline(ctx))
			return null;

		// All CMSButtons for the feeds module have a target in JSON format
		String target = button.getTarget();
		// Build an array of pointers, one per tab, to each feed
		titles = new ArrayList<String>();
		urls = new ArrayList<String>();
		orders = new ArrayList<String>();
		try {
			// Parse inbound JSON - core
			JSONObject json = new JSONObject(target);
			new FeedTargetObject(json);
			style = json.getString("style");
			// Retrieve all feeds
			JSONArray arr = json.getJSONArray("feeds");
			// Grab each element and put them into an array
			if (arr.length() > 0) {
				// Each entry needs both "feed" and "label". If either is missing, a JSONException
				// jumps to the comma fallback, which first empties the lists.
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					String feed = obj.getString("feed");
					String label = obj.getString("label");
					// Add to list
					urls.add(feed);
					titles.add(label);
					String order = obj.optString("order");
					orders.add(order = (order == null) ? "newestfirst" : order);
					
				}
				// Only the feed chosen last in MultRSSFeedFragment's menu (stored under the hash
				// of the URL list), else the first one, is retrieved
				int checked = PreferenceManager.getDefaultSharedPreferences(ctx)
						.getInt(SHAUtil.convertToBase64SHA1(urls.toString()), 0);
				rssItems = (ArrayList) this.execute(urls.get(checked)).get();
				// rssItems was filled by a blocking get(), so the calling thread waits for the
				// download. A missing "order" key gives "" from optString, which leaves the
				// feed in reader order. "newestfirst" sorts by the reverse of RSSItem's natural
				// order; any other value sorts ascending.
				if(orders.get(checked) != null && !orders.get(checked).isEmpty()){			
					if(orders.get(checked).equals("newestfirst")){		
						Collections.sort(rssItems, Collections.reverseOrder());	
					}else{
						Collections.sort(rssItems);
					}
				}
			}

		} catch (JSONException  e) {

			// In this path no feed is fetched and orders stays empty. For example, "A,u1,B" gives
			// titles [A, B] and urls [u1].
			e.printStackTrace();
			titles.clear();
			urls.clear();
			orders.clear();
			// Fall back to a comma-separated target, i.e.,
			// 'label','feed','label','feed'
			String onetarget[] = target.split(",");
			// Even labels - odd urls
			for (int i = 0; i < onetarget.length; i++) {
				if (i % 2 == 0) {
					titles.add(onetarget[i]);
				} else {
					urls.add(onetarget[i]);
				}
			}

		}catch (InterruptedException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
		// An empty "feeds" array leaves titles empty; as offline, no fragment is made then.
		if (titles.isEmpty())
			return null;
		// Attach a bundle to parent activity for 
		// retrieval by the Fragment's onCreate()
		Bundle args = new Bundle();
		// Parcelable array list
		args.putParcelableArrayList("com.fenrero.pfclient.bundle.FEED", rssItems);		
		// String array list
		args.putStringArrayList("com.fenrero.pfclient.bundle.FEEDS0", titles);
		args.putStringArrayList("com.fenrero.pfclient.bundle.FEEDS1", urls);
		args.putStringArrayList("orders", orders);
		// Both flags were written by doInBackground. They are visible here because get() waits for
		// that run to finish.
		args.putBoolean("io_flag", io_flag);
		args.putBoolean("mal_url_flag", mal_url_flag);
		args.putString("feed_style", style);
		
		MultRSSFeedFragment rssFeedFragment = new MultRSSFeedFragment();
		
		rssFeedFragment.setArguments(args);
		rssFeedFragment.setActionBarTitle(titles.get(0));
		

		return rssFeedFragment;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the calling thread before doInBackground; it opens no dialog.
		super.onPreExecute();
	}
	
	/**
	 * Loads its values from the given JSON object through JSONBackedObject.
	 */
	public static class FeedsTargetObject extends JSONBackedObject {
		public FeedsTargetObject(JSONObject jObj) {
			super.loadValues(jObj);
		}

	}

	@Override
	protected ArrayList<RSSItem> doInBackground(String... params) {
		RSSFeed feed;
		ArrayList<RSSItem> rssItems;
		// Reset on each run so a previous failure does not leak into this result.
		io_flag = false;
		mal_url_flag = false;

		try {
			// construct RSS feed from urL
			URL url = new URL(params[0]);
			
            feed = RSSReader.read(url);

			rssItems = feed.getRSSItems(); // get rssitems from feed
		} catch (MalformedURLException m) {

			Log.e("MalException", m.toString());
			mal_url_flag = true;
			rssItems = new ArrayList<RSSItem>();

		} catch (SAXException s) {

			s.printStackTrace();
			// Parse errors are reported with the same flag as a malformed URL.
			mal_url_flag = true;
			rssItems = new ArrayList<RSSItem>();

		}  catch (IOException e) {

			Log.e("IOException", e.toString());
			io_flag = true;
			rssItems = new ArrayList<RSSItem>();
			
		}

		// Never null: every caught failure yields an empty list.
		return rssItems;
	}

	@Override
	protected void onPostExecute(ArrayList<RSSItem> result) {
		super.onPostExecute(result);
	}

	
}
