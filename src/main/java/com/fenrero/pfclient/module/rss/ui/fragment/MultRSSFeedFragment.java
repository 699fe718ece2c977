/*
 * Shows the items of one RSS feed chosen from several, in one of several styles: a classic list or
 * table rows of cells built in code. Titles, urls and per-feed sort orders arrive in the fragment
 * arguments, sometimes with items already loaded. onResume reads the selected feed index from the
 * default shared preferences, under a SHA-1 key of the url list, then either loads that feed with
 * MultRSSFeedAsyncTask or shows the items it was given. The options menu opens a dialog that
 * stores a new index, reloads, sorts and redraws. onCreateView must run before onResume, because
 * showItems uses the views it creates.
 */
package com.fenrero.pfclient.module.rss.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.CheckedListAdapter;
import com.fenrero.pfclient.module.politician2.ui.fragment.URLWebViewFragment;
import com.fenrero.pfclient.module.rss.data.RSSFeed;
import com.fenrero.pfclient.module.rss.data.RSSItem;
import com.fenrero.pfclient.module.rss.data.RSSReader;
import com.fenrero.pfclient.util.SHAUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.SAXException;

/**
 * The RSS feed for multiple feeds fragment. Where a user can load different rss feed.
 */
public class MultRSSFeedFragment extends BaseFragment {

    private ArrayList<String> titles; //feed titles
    /**
     * Feed urls, indexed like titles; the text of this list is hashed to form the preference key
     * for the selected feed.
     */
    private ArrayList<String> urls; 
    /**
     * Null means nothing has been loaded yet, which makes onResume start a network load instead of
     * drawing.
     */
    private ArrayList<RSSItem> rssItems;//items of the current feed
    /**
     * Indexed like urls but may be shorter; an index past its end leaves that feed unsorted.
     */
    private ArrayList<String> orders; //sort order per feed
    /**
     * Set in onResume, so it is still null in any code that runs before the first resume.
     */
    private String checked_hash; //preference key under which the selected feed index is stored
    private RSSFeedListAdapter adapter;
    /**
     * Only assigned when the style is classic or null; the table styles leave it null.
     */
    private ListView lv; //list view for the rss fedd
    private ListView listView; //menu listview
    private ScrollView scrollView;
    /**
     * Only assigned for the table styles; showItems empties and refills it on each redraw.
     */
    private TableLayout table;
    private LinearLayout menuLayout;
    private CheckedListAdapter arrayAdapter;
    /**
     * Set by the feed loader when reading fails with an IOException, and cleared after its toast
     * has been shown.
     */
    private boolean io_flag = false;
    /**
     * Set by the feed loader for a malformed url or an XML parse error.
     */
    private boolean mal_url_flag = false;
    /**
     * Set by the image download when an image cannot be fetched or shown; setFullImageOrWidth
     * resets it for each item.
     */
    private boolean server_error = false;
    /**
     * A null or "classic" value gives the list; "text_only" and "image_at_top" go to
     * setImageAtTopOrTextOnly; any other value goes to setFullImageOrWidth.
     */
    private String style; //display style of the feed

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Tell the fragment manager that we want to get OptionsItem callbacks.
        setHasOptionsMenu(true);

        // Empty defaults, used when the fragment was created without arguments.
        titles = new ArrayList<String>();
        urls = new ArrayList<String>();
        rssItems = new ArrayList<RSSItem>();
        orders = new ArrayList<String>();

        Bundle curArguments = getArguments();
        // Any list key missing from the bundle leaves its field null and replaces the empty
        // default. A missing boolean reads as false.
        if (curArguments != null) {
            // When items are passed in, onResume shows them directly and does not load anything
            // from the network.
            rssItems = curArguments.getParcelableArrayList("com.fenrero.pfclient.bundle.FEED");
            titles = curArguments.getStringArrayList("com.fenrero.pfclient.bundle.FEEDS0");
            urls = curArguments.getStringArrayList("com.fenrero.pfclient.bundle.FEEDS1");
            orders = curArguments.getStringArrayList("orders");
            io_flag = curArguments.getBoolean("io_flag");
            mal_url_flag = curArguments.getBoolean("mal_url_flag");
            style = curArguments.getString("feed_style");
        }
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated once and kept, so the options dialog can take its list view from it each time
        // it is opened.
        menuLayout = (LinearLayout) inflater.inflate(R.layout.listview_menu, null);

        // Shows the first feed's title for now; onResume replaces it with the title of the stored
        // selection.
        setActionBarTitle(titles.get(0));
        if (style == null || style.equals("classic")) {
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_rssfeed, null);
            lv = (ListView) layout.findViewById(R.id.rssfeed_listview);
            // Reports an error that was passed in the arguments. io_flag is cleared once its toast
            // is shown, so the next view creation does not show it again.
            if (io_flag) {
                String internetErrString = getActivity().getApplicationContext().getResources().getString(R.string.rss_error_no_internet);
                Toast.makeText(getActivity(), internetErrString, Toast.LENGTH_LONG).show();
                io_flag = false;
            } else if (mal_url_flag) {
                String dataErrString = getActivity().getApplicationContext().getResources().getString(R.string.rss_error_bad_data);
                Toast.makeText(getActivity(), dataErrString, Toast.LENGTH_LONG).show();
            }
            return layout;
        }

        // These two styles share their layout with every other non-classic style; only showItems
        // decides how the cells are built.
        if (style.equals("text_only") || style.equals("image_at_top")) {
            scrollView = (ScrollView) inflater.inflate(R.layout.fragment_rss_image_at_top, null);
            table = (TableLayout) scrollView.findViewById(R.id.rss_table_layout);
            if (io_flag) {
                String internetErrString = getActivity().getApplicationContext().getResources().getString(R.string.rss_error_no_internet);
                Toast.makeText(getActivity(), internetErrString, Toast.LENGTH_LONG).show();
                io_flag = false;
            } else if (mal_url_flag) {
                String dataErrString = getActivity().getApplicationContext().getResources().getString(R.string.rss_error_bad_data);
                Toast.makeText(getActivity(), dataErrString, Toast.LENGTH_LONG).show();
            }
            return scrollView;
        } else {
            scrollView = (ScrollView) inflater.inflate(R.layout.fragment_rss_image_at_top, null);
            table = (TableLayout) scrollView.findViewById(R.id.rss_table_layout);
            if (io_flag) {
                String internetErrString = getActivity().getApplicationContext().getResources().getString(R.string.rss_error_no_internet);
                Toast.makeText(getActivity(), internetErrString, Toast.LENGTH_LONG).show();
                io_flag = false;
            } else if (mal_url_flag) {
                String dataErrString = getActivity().getApplicationContext().getResources().getString(R.string.rss_error_bad_data);
                Toast.makeText(getActivity(), dataErrString, Toast.LENGTH_LONG).show();
            }
            return scrollView;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {

        super.onResume();

        // Rehash the urls
        try {
            checked_hash = SHAUtil.convertToBase64SHA1(urls.toString());
        } catch (NoSuchAlgorithmException e) {
            // We will just accept what's returned.
        }

        // Get the preferences
        SharedPreferences sp = PreferenceManager
            .getDefaultSharedPreferences(getActivity().getApplicationContext());

        // With nothing stored, the default of 0 selects the first feed; any stored value must be
        // smaller than titles.size().
        int checked = sp.getInt(checked_hash, 0);
        getActivity().getActionBar().setTitle(titles.get(checked));

        // Grab the RSS feed items
        if (rssItems == null) {
            // After this load finishes, rssItems is no longer null, so a later resume redraws the
            // same items without fetching them again.
            new MultRSSFeedAsyncTask().execute(urls.get(checked));
        } else {
            showItems();
        }
    }

    /**
     * The classic list is refreshed from rssItems. For the table styles the old cells are removed
     * so the rebuilt rows replace them instead of being appended.
     */
    private void showItems() {
        if (style == null || style.equals("classic")) {
            updateList();
        } else {
            table.removeAllViews();
            // These two styles share one builder, which chooses between image and description for
            // each item.
            if (style.equals("text_only") || style.equals("image_at_top")) {
                setImageAtTopOrTextOnly();
            } else {
                setFullImageOrWidth();
            }
        }
    }

    /**
     * Display the feed items as cells with the title laid over the image,
     * either in full width or in the full image layout.
     */
    private void setFullImageOrWidth() {

        // The row being filled; each time a row is complete it is added to the table and a fresh
        // row with the same padding and params takes its place.
        TableRow row = new TableRow(getActivity());
        row.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        row.setPadding(0, 0, 0, 10);
        // In full_image, a large and a small cell share a row in a 0.7 to 0.3 split, and three
        // cells with weight 1 share a row equally.
        TableRow.LayoutParams fullParams = new TableRow.LayoutParams();
        fullParams.weight = 1;
        TableRow.LayoutParams smallParams = new TableRow.LayoutParams();
        smallParams.weight = 0.3f;
        TableRow.LayoutParams largeParams = new TableRow.LayoutParams();
        largeParams.weight = 0.7f;

        for (int i = 0; i < rssItems.size(); i++) {
            // Cleared for each item so a failure from an earlier item's download does not carry
            // over.
            server_error = false;
            final RSSItem item = rssItems.get(i);

            String title = item.getTitle();
            String imageUrl = item.getImageSrc();

            RelativeLayout cell = new RelativeLayout(getActivity());
            cell.setLayoutParams(
                new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView image = new ImageView(getActivity());
            TextView text = new TextView(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            text.setPadding(10, 5, 10, 5);
            text.setText(title);
            text.setMaxLines(3);
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setTextColor(Color.WHITE);
            text.setTypeface(null, Typeface.BOLD);
            text.setLayoutParams(params);
            text.setTextSize(18);

            if (imageUrl != null) {
                final TextView label = text;
                // The image is not awaited here. When it fails, the image is hidden and only the
                // title is shown, in dark grey because there is no dark image behind it.
                new ImageDownloaderTask(image) {
                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);
                        if (bitmap == null) {
                            label.setTextColor(Color.DKGRAY);
                            label.setShadowLayer(0, 0, 0, 0);
                            label.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                }.execute(imageUrl);

                // The image is one third of the screen height, for example 640 px on a 1920 px
                // tall screen, and is stretched to fill it.
                int height = getResources().getDisplayMetrics().heightPixels / 3;
                image.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                image.setScaleType(ImageView.ScaleType.FIT_XY);

                cell.addView(image);

                // A black shadow and a black background at alpha 85 of 255, about one third
                // opacity, keep the white title readable over the image.
                text.setShadowLayer(2, -1, 1, Color.BLACK);
                text.setBackgroundColor(Color.argb(85, 0, 0, 0));

                cell.addView(text);
            } else {
                // Without an image only the title is shown, in dark grey because there is no
                // dark image behind it.
                text.setTextColor(Color.DKGRAY);
                cell.addView(text);
            }

            // A click opens the item's link in a web view fragment on the back stack, with the
            // item's title as the bar title.
            cell.setClickable(true);
            cell.setFocusable(true);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.requestFocus();
                    v.setBackgroundResource(android.R.drawable.list_selector_background);
                    BaseFragment frag = new URLWebViewFragment();
                    Bundle args = new Bundle();
                    args.putString("com.fenrero.pfclient.bundle.TARGET", item.getLink());
                    args.putBoolean("com.fenrero.pfclient.bundle.HIDE_SHARING", true);
                    args.putBoolean("com.fenrero.pfclient.bundle.CAN_ROTATE", false);
                    frag.setArguments(args);
                    frag.setActionBarTitle(title);
                    DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
                    parentActivity.showFragmentWithBackstack(frag);
                }
            });

            // In full_width each cell fills a row of its own. Cells are only placed for full_width
            // and full_image, so any other value adds none.
            if (style.equals("full_width")) {
                row.addView(cell);
                table.addView(row);

                row = new TableRow(getActivity());
                row.setPadding(0, 0, 0, 10);
                row.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (style.equals("full_image")) {

                // Insets the image and the overlaid title by the same 10 px, so the title band
                // lines up with the picture.
                image.setPadding(10, 5, 10, 5);
                params.leftMargin = 10;
                params.rightMargin = 10;
                text.setLayoutParams(params);

                // The pattern repeats every 8 items: rows of large plus small (0, 1), three equal
                // cells (2, 3, 4), large plus small (5, 6), and one full cell (7). For example,
                // item 9 gives 9 % 8 = 1, a small cell that closes the row started by item 8.
                switch (i % 8) {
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
                        row.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
                        row.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
                        row.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        break;
                    case 7:
                        cell.setLayoutParams(fullParams);
                        row.addView(cell);
                        table.addView(row);

                        row = new TableRow(getActivity());
                        row.setPadding(0, 0, 0, 10);
                        row.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        break;
                }
            }
        }

        // Add the last, partly filled row
        if (row.getChildCount() > 0) {
            // With 11 items, item 10 (10 % 8 = 2) is left open in its row and is added here. With
            // 10 items, item 9 already closed its row, which is empty at this point.
            table.addView(row);
        }
    }

    /**
     * Display the feed items with the image at the top, or as text only
     * with the description.
     */
    private void setImageAtTopOrTextOnly() {

        TableRow row = new TableRow(getActivity());

        row.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        row.setPadding(5, 15, 5, 15);
        TableRow.LayoutParams fullParams = new TableRow.LayoutParams();
        fullParams.weight = 1;
        TableRow.LayoutParams smallParams = new TableRow.LayoutParams();
        smallParams.weight = 0.3f;
        TableRow.LayoutParams largeParams = new TableRow.LayoutParams();
        largeParams.weight = 0.7f;

        PLog.log("test", "size: " + rssItems.size());
        // dynamic creation of UI
        for (int i = 0; i < rssItems.size(); i++) {

            // Position in the same repeating 8-item row pattern that full_image uses.
            final int which = i % 8;
            final RSSItem item = rssItems.get(i);

            String title = item.getTitle();
            String imageUrl = item.getImageSrc();
            String pubDate = item.getPubDate();

            LinearLayout linear = new LinearLayout(getActivity());
            linear.setOrientation(LinearLayout.VERTICAL);
            // These params are replaced by one of the weighted TableRow params in the switch
            // below.
            linear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TextView titleView = new TextView(getActivity());

            titleView.setPadding(10, 5, 10, 5);
            titleView.setText(title);
            titleView.setMaxLines(3);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            // The title has a fixed height of 200 px, with up to three lines and an ellipsis at
            // the end.
            titleView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 200));
            titleView.setTextColor(Color.DKGRAY);

            ImageView image = new ImageView(getActivity());

            /**
             * Unless the style is text only and if the item has an image,
             * download and display the image; otherwise show the description.
             */
            if (!style.equals("text_only") && imageUrl != null) {
                new ImageDownloaderTask(image).execute(imageUrl);

                // Fixed 500 px image height; the image fills the cell's width.
                image.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
                image.setPadding(10, 5, 10, 5);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                // Lets the image show the cell's pressed and focused state when the cell is
                // clicked.
                image.setDuplicateParentStateEnabled(true);

                linear.addView(image);
                linear.addView(titleView);
            } else {
                // Taken when the style is text_only or the item has no image; the description gets
                // up to five lines in a fixed 400 px height.
                String description = item.getDescription();

                TextView desc = new TextView(getActivity());
                desc.setPadding(10, 5, 10, 5);
                desc.setText(description);
                desc.setMaxLines(5);
                desc.setEllipsize(TextUtils.TruncateAt.END);
                desc.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 400));
                desc.setTextColor(Color.GRAY);

                linear.addView(titleView);
                linear.addView(desc);
            }

            // The publication date goes under the title, or under the description, in every case.
            TextView date = new TextView(getActivity());
            date.setPadding(10, 5, 10, 5);
            date.setText(pubDate);
            date.setTypeface(null, Typeface.BOLD);

            linear.addView(date);
            linear.setClickable(true);
            linear.setFocusable(true);

            // Opens the item's link in a web view fragment. Unlike the other styles, no title is
            // set on that fragment.
            linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.requestFocus();
                    v.setBackgroundResource(android.R.drawable.list_selector_background);
                    BaseFragment frag = new URLWebViewFragment();
                    Bundle args = new Bundle();
                    args.putString("com.fenrero.pfclient.bundle.TARGET", item.getLink());
                    args.putBoolean("com.fenrero.pfclient.bundle.HIDE_SHARING", true);
                    args.putBoolean("com.fenrero.pfclient.bundle.CAN_ROTATE", false);
                    frag.setArguments(args);
                    DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
                    parentActivity.showFragmentWithBackstack(frag);
                }
            });
            // Same grouping as in setFullImageOrWidth: a large and small pair, three equal cells,
            // another pair, then one full cell. Rows created after the first get neither padding
            // nor explicit layout params.
            switch (which) {
                case 0:
                    linear.setLayoutParams(largeParams);
                    row.addView(linear);
                    break;
                case 1:
                    linear.setLayoutParams(smallParams);
                    row.addView(linear);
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
    }

    /**
     * Puts a new adapter over the current rssItems on every call and rereads the stored index for
     * the title. It needs lv from the classic layout and the checked_hash set in onResume.
     */
    public void updateList() {

        lv.setAdapter(new RSSFeedListAdapter(getActivity(), rssItems));
        lv.setOnItemClickListener(new RSSFeedItemClickListener());

        SharedPreferences sp = PreferenceManager
            .getDefaultSharedPreferences(getActivity().getApplicationContext());

        int checked = sp.getInt(checked_hash, 0);

        setActionBarTitle(titles.get(checked));
    }

    /** {@inheritDoc} */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.fragment_multiple_rss_feeds, menu);
        // The menu_more item is always made visible; it opens the feed picker handled below.
        menu.findItem(R.id.menu_more).setVisible(true);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int curItemId = item.getItemId();

        boolean handled;
        // Builds a dialog that lists all feed titles and uses the shared menu layout's list view.
        if (curItemId == R.id.menu_more) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Configure listview
            listView = (ListView) menuLayout.findViewById(R.id.my_menu_listview);
            // The adapter gets the same preference key that holds the stored selection.
            arrayAdapter = new CheckedListAdapter(getActivity(), titles, checked_hash);
            listView.setAdapter(arrayAdapter);
            arrayAdapter.setNotifyOnChange(true);

            // Configure builder
            String cancelString = getActivity().getApplicationContext().getResources().getString(R.string.stock_cancel);
            builder.setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // pos indexes titles, urls and orders together.
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int pos) {

                    SharedPreferences sp = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());

                    SharedPreferences.Editor editor = sp.edit();
                    // Stores the choice under the url-list key, so the next onResume and
                    // updateList read this feed.
                    editor.putInt(checked_hash, pos).apply();
                    editor.commit();
                    dialog.dismiss();

                    // The list is emptied first. Once doInBackground has stored the new feed's
                    // items, they are sorted and the view is rebuilt from rssItems.
                    rssItems = new ArrayList<RSSItem>();
                    // The subclass sorts before calling the base onPostExecute, so the rebuilt
                    // views show the sorted order.
                    new MultRSSFeedAsyncTask() {
                        @Override
                        protected void onPostExecute(Void result) {
                            // orders is indexed like urls. "newestfirst" reverses RSSItem's
                            // natural ordering. Any other non-empty value keeps the natural
                            // ordering, and null, empty or missing (a comma target has no orders)
                            // leaves the list unsorted.
                            if (pos < orders.size() && orders.get(pos) != null && !orders.get(pos).isEmpty()) {

                                if (orders.get(pos).equals("newestfirst")) {
                                    Collections.sort(rssItems, Collections.reverseOrder());
                                } else {
                                    Collections.sort(rssItems);
                                }
                            }
                            // The base method rebuilds the views from rssItems and dismisses the
                            // spinner; the error toasts follow after that.
                            super.onPostExecute(result);

                            if (io_flag) {
                                String internetErrString = getActivity().getApplicationContext().getResources().getString(R.string.rss_error_no_internet);
                                Toast.makeText(getActivity(), internetErrString, Toast.LENGTH_LONG).show();
                                io_flag = false;
                            } else if (mal_url_flag) {
                                String dataErrString = getActivity().getApplicationContext().getResources().getString(R.string.rss_error_bad_data);
                                Toast.makeText(getActivity(), dataErrString, Toast.LENGTH_LONG).show();
                            }
                        }
                    }.execute(urls.get(pos));

                    // The title changes right away, before the new feed has finished loading.
                    getActivity().getActionBar().setTitle(titles.get(pos));

                }
            });

            builder.show();

            handled = true;
        } else {

            // Every other menu item goes to the base fragment's handling.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Clean up the input String (trim every line and remove the line breaks)
     * 
     * @param input
     */
    public String trim(String input) {
        // Joins the trimmed lines with no separator; for example "  a \n b " becomes "ab", and
        // empty input gives "".
        String lineSeparator = null;
        BufferedReader reader = new BufferedReader(new StringReader(input));
        StringBuffer result = new StringBuffer();
        try {
            while ((lineSeparator = reader.readLine()) != null)
                result.append(lineSeparator.trim());
        } catch (IOException e) {
            // The method declares no checked exception, so any read error is rethrown unchecked.
            throw new RuntimeException(e);
        }
        return result.toString();
    }

    /**
     * Called when an RSS feed item is selected. Shows the detail fragment
     * for the feed items, starting at the selected position.
     * 
     * @param item The RSSItem that was selected.
     * @param pos The position of the selected item.
     */
    public void gotoFeedLink(RSSItem item, int pos) {

        // The detail fragment receives the whole current list and the clicked index, not only the
        // clicked item.
        Bundle pFragArgs = new Bundle();
        pFragArgs.putParcelableArrayList("com.fenrero.pfclient.bundle.FEED", rssItems);
        pFragArgs.putInt("index", pos);

        BaseFragment pFrag = new RSSDetailFragment();
        pFrag.setArguments(pFragArgs);
        DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
        parentActivity.showFragmentWithBackstack(pFrag);
    }

    /**
     * Loads one feed url given to execute(), stores its items in rssItems and redraws. A
     * non-cancelable spinner blocks input while it runs.
     */
    private class MultRSSFeedAsyncTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is shown on the UI thread before the load starts and stays up until
            // onPostExecute.
            pd = new ProgressDialog(getActivity());
            pd.setCancelable(false);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Both flags are reset at the start of each load, so only this load's failure is
            // reported.
            io_flag = false;
            mal_url_flag = false;
            try {
                URL url = new URL(params[0]);

                RSSFeed feed = RSSReader.read(url);

                // Written on the background thread and read in onPostExecute on the UI thread,
                // after doInBackground has returned.
                rssItems = feed.getRSSItems();

            } catch (MalformedURLException e) {
                // On a failure the list becomes empty, so the redraw clears the old items, and the
                // flag picks the toast. A bad url or XML parse error sets mal_url_flag; any other
                // IOException sets io_flag.
                mal_url_flag = true;
                rssItems = new ArrayList<RSSItem>();
            } catch (SAXException e) {
                mal_url_flag = true;
                rssItems = new ArrayList<RSSItem>();
            } catch (IOException e) {
                io_flag = true;
                rssItems = new ArrayList<RSSItem>();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The redraw is skipped if the reader gave a null item list; the spinner is still
            // dismissed.
            if (rssItems != null) {
                showItems();
            }

            pd.dismiss();
        }
    }

    // AsyncTask for Loading image
    private class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Each image download shows its own non-cancelable spinner while it runs.
         */
        private ProgressDialog pd;
        /**
         * A weak reference, so the pending download does not keep the view alive; if the view is
         * gone by the end, the result is dropped.
         */
        private final WeakReference<ImageView> imageViewReference;

        public ImageDownloaderTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(getActivity());
            pd.setCancelable(false);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // params comes from the execute() call: params[0] is the url.
            return downloadBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled download is handled like a failed one.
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
                        // A failed image is removed from the layout, so it takes up no space and
                        // the cell shows only its text.
                        imageView.setVisibility(View.GONE);
                        server_error = true;
                    }
                }
            }
            pd.dismiss();
        }
    }

    /**
     * Used by the classic list; it opens the detail view at the clicked position.
     */
    public class RSSFeedItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

            // The adapter's item at this position is the RSSItem that was clicked.
            RSSItem curItem = (RSSItem) parent.getItemAtPosition(pos);

            gotoFeedLink(curItem, pos);
        }
    }

    /**
     * Fetches url with an HTTP GET and decodes the body. It returns null for any status other than
     * 200, a missing entity, any exception, or data that BitmapFactory cannot decode.
     */
    private Bitmap downloadBitmap(String url) {

        // A new client for each download, closed in the outer finally whether the call succeeds or
        // fails.
        final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        final HttpGet getRequest = new HttpGet(url);

        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            // For example, a 404 sets server_error and returns null before any body is read.
            if (statusCode != HttpStatus.SC_OK) {
                server_error = true;
                return null;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    final Bitmap bitmap = BitmapFactory
                        .decodeStream(inputStream);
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
            // Could provide a more explicit error message for IOException or
            // IllegalStateException
            getRequest.abort();
        } finally {
            if (client != null) {
                client.close();
            }
        }
        // Reached after an exception or when the response has no entity.
        return null;
    }

}
