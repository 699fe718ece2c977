/*
 * Shows one of several named web pages in a PFWebView and lets the user switch between them from a
 * "more" menu item. Titles and URLs arrive as parallel lists in the arguments. The chosen index is
 * saved in the default SharedPreferences under a hash of the URL list, so each distinct list
 * remembers its own choice across visits. Rotation follows the CAN_ROTATE argument while resumed
 * and returns to portrait on pause. Back presses walk the web history before popping the fragment
 * back stack. A chrome client asks before granting location and swaps between a progress bar and
 * the page while loading.
 */
package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.ui.PFWebView;
import com.fenrero.pfclient.util.SHAUtil;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class NamedURLFragment extends BaseFragment implements DrawerBaseActivity.FragmentKeyPress {

	/**
	 * Parallel to urls: titles.get(i) names the page at urls.get(i).
	 */
	private ArrayList<String> titles;
	private ArrayList<String> urls;
	/**
	 * Inflated in onCreateView and used by onOptionsItemSelected for the list view inside the
	 * switch dialog.
	 */
	private LinearLayout menuLayout;
	private boolean canRotate;
	private ListView listView;
	private CheckedListAdapter arrayAdapter;
	private PFWebView web_content;
	/**
	 * Preference key for the saved index. It stays null if SHA-1 is unavailable.
	 */
	private String checked_hash;
	private ProgressBar loadingProgressBar;
	private String initial_url;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		titles = new ArrayList<String>();
		urls = new ArrayList<String>();
		canRotate = false;
		Bundle curArguments = this.getArguments();
		if (curArguments != null) {
			canRotate = curArguments.getBoolean("com.fenrero.pfclient.bundle.CAN_ROTATE");
			// When arguments exist, the empty lists are replaced by the lists from the bundle.
			titles = curArguments.getStringArrayList("com.fenrero.pfclient.bundle.TARGET");
			urls = curArguments.getStringArrayList("com.fenrero.pfclient.bundle.URL_STRING");
		}
		try {
			// The selected entry is stored per URL list, keyed by a hash of it
			checked_hash = SHAUtil.convertToBase64SHA1(urls.toString());
		} catch (NoSuchAlgorithmException e) { }
		// Sensor orientation is set here, and onResume narrows it to portrait when canRotate is
		// false.
		super.getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (canRotate) {
			super.getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			super.getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pins the activity back to portrait on pause, whatever canRotate was.
		super.getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout layout1 = (RelativeLayout) inflater.inflate(
				R.layout.fragment_namedurl, null);
		web_content = (PFWebView) layout1
				.findViewById(R.id.fragment_namedurl_webview);
		web_content.setWebChromeClient(new GeoClient());
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());
		// Index saved by the switch dialog. It defaults to 0, the first entry, when this list has
		// no saved choice yet.
		int checked = sp.getInt(checked_hash, 0);

		// The saved page and its title load only when a non-empty URL list is present.
		if (urls != null && urls.size() > 0 && urls.size() >= checked) {
			initial_url = urls.get(checked);
			menuLayout = (LinearLayout) inflater.inflate(
					R.layout.listview_menu, null);
			
			loadingProgressBar = (ProgressBar) layout1.findViewById(R.id.progressbar_named_url);
			
			web_content.loadUrl(initial_url);
			this.setActionBarTitle(titles.get(checked));
		}
		return layout1;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_multiple_rss_feeds, menu);
		MenuItem item = menu.findItem(R.id.menu_more);
		// Makes menu_more visible, because this fragment uses it to open the page switcher.
		item.setVisible(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int curItemId = item.getItemId();
		boolean handled = false;

		if (curItemId == R.id.menu_more) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			listView = (ListView) menuLayout.findViewById(R.id.my_menu_listview);
			// The adapter gets checked_hash, which is the same preference key the dialog's click
			// handler writes below.
			arrayAdapter = new CheckedListAdapter(getActivity(), titles, checked_hash);
			listView.setAdapter(arrayAdapter);
			arrayAdapter.setNotifyOnChange(true);
			String cancelString = getActivity().getApplicationContext()
					.getResources().getString(R.string.stock_cancel);
			builder.setNegativeButton(cancelString,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			
			builder.setAdapter(arrayAdapter,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int pos) {
							// Saves the tapped position, then loads that page and title. For
							// example, pos 2 loads urls.get(2) with titles.get(2), and
							// onCreateView starts on that page next time.
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt(checked_hash, pos).apply(); 
							editor.commit();
							web_content.loadUrl(urls.get(pos));
							getActivity().getActionBar().setTitle(titles.get(pos));
						}
					});
			builder.show();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;

	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		boolean toReturn = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (web_content.canGoBack()) {
					web_content.goBack();
					toReturn = true;
				} else {
					FragmentManager fm = getActivity().getFragmentManager();
					fm.popBackStackImmediate();
					toReturn = false;
				}
				break;
			}
		}
		return toReturn;
	}
	
	// Asks the user before granting geolocation requests and shows page load progress
	public class GeoClient extends WebChromeClient {
	    @Override
	    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
	          super.onGeolocationPermissionsShowPrompt(origin, callback);
	          // Denies at once when detached, because no dialog can be shown without an activity.
	          if (getActivity() == null) {
	        	  // The last argument, false, means the decision is not retained, so the origin is
	        	  // asked again on its next request.
	        	  callback.invoke(origin, false, false);
	        	  return;
	          }
	          new AlertDialog.Builder(getActivity())
	          		.setMessage(origin + " would like to use your location.")
	          		.setPositiveButton(android.R.string.ok,
	          				new DialogInterface.OnClickListener() {
	          					@Override
	          					public void onClick(DialogInterface dialog, int which) {
	          						callback.invoke(origin, true, false);
	          					}
	          				})
	          		.setNegativeButton(android.R.string.cancel,
	          				new DialogInterface.OnClickListener() {
	          					@Override
	          					public void onClick(DialogInterface dialog, int which) {
	          						callback.invoke(origin, false, false);
	          					}
	          				})
	          		.setOnCancelListener(new DialogInterface.OnCancelListener() {
	          					@Override
	          					public void onCancel(DialogInterface dialog) {
	          						callback.invoke(origin, false, false);
	          					}
	          				})
	          		.show();
	    }

	    @Override
	    public void onProgressChanged(WebView view, int progress) {
	        super.onProgressChanged(view, progress);
	        
	        loadingProgressBar.setProgress(progress);
	        
	        if (progress == 100) {
	        	loadingProgressBar.setVisibility(View.GONE);
	        	web_content.setVisibility(View.VISIBLE);
	        } else {
	        	loadingProgressBar.setVisibility(View.VISIBLE);
	        	web_content.setVisibility(View.GONE);
	        }
	    }
	}
}
