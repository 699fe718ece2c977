package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.util.URLHandler;
import com.fenrero.pfclient.util.sharing.ShareManager;
import com.fenrero.pfclient.util.sharing.ShareProvider;
import com.fenrero.pfclient.util.sharing.Shareable;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A fragment that hosts a web view with the url parameter passed as argument.
 * 
 */
public class URLWebViewFragment extends BaseFragment implements
		DrawerBaseActivity.FragmentKeyPress, Shareable {

	private ShareProvider shareProvider;

	/** The contents of the webpage. */
	private WebView web_content;
	
	private ProgressBar loadingProgressBar;

	/** The initial url to load. */
	private String initial_url;
	/** If this web fragment should show a refresh button. */
	private boolean show_refresh;
	/** If this web fragment can rotate to landscape mode */
	private boolean canRotate;
	/** If this web fragment should hide sharing options. */
	private boolean hide_sharing;

	public void handleClick(Context appContext, CMSButton cBtn) {
		// Trigger the button
		
		BaseFragment tFragment = ButtonDelegator.fragmentForButton(cBtn,
				appContext);

		if (tFragment != null) {

			String title = cBtn.getLabel();
			tFragment.setActionBarTitle(title);

			// Save Event
			EasyTracker et = EasyTracker.getInstance(appContext);
			et.send(MapBuilder.createEvent(
					"act_button",
					"sub_button_pushed", title,
					null).build());

			// Call the activity
			DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
			parentActivity.showFragmentWithPop(tFragment);

		}
	}

	public URLWebViewFragment() {
	}

	/**
	 * Creates the url web view fragment from the given url.
	 * 
	 * @param url
	 *            the url to load.
	 */
	public URLWebViewFragment(String url) {
		initial_url = url;
	}

	/**
	 * Sets whether or not to show the refresh button.
	 * 
	 * @param show_refresh
	 *            if the fragment should show the refresh button.
	 */
	public void setShowRefresh(boolean show_refresh) {
		this.show_refresh = show_refresh;
	}

	/**
	 * Sets if this webview fragment should hide the sharing options.
	 * 
	 * @param hide_sharing
	 *            if this webview fragment should hide the sharing options.
	 */
	public void setHideSharing(boolean hide_sharing) {
		this.hide_sharing = hide_sharing;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setHasOptionsMenu(true);
		this.canRotate = false;
		this.shareProvider = ShareManager.getShareProvider(getActivity());

		// Let the orientation follow the sensor.
		super.getActivity().setRequestedOrientation(
				android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);

	}

	@Override
	public void onResume() {
		super.onResume();

		if (canRotate) {
			super.getActivity().setRequestedOrientation(
					android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			super.getActivity().setRequestedOrientation(
					android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		web_content.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Reset to portrait orientation.
		super.getActivity().setRequestedOrientation(
				android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		web_content.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle curArguments = getArguments();

		// Initialize the web content from passed arguments.
		if (curArguments != null) {

			initial_url = curArguments
					.getString("com.fenrero.pfclient.bundle.TARGET");
			canRotate = curArguments
					.getBoolean("com.fenrero.pfclient.bundle.CAN_ROTATE");
			hide_sharing = curArguments
					.getBoolean("com.fenrero.pfclient.bundle.HIDE_SHARING");
		}

		// Load the layout
		RelativeLayout pLayout = (RelativeLayout) inflater.inflate(
				R.layout.fragment_webview, null);

		// Fetch the webview
		web_content = (WebView) pLayout
				.findViewById(R.id.fragment_urlwebview_webview);

		// Fetch the progress bar
		loadingProgressBar = (ProgressBar) pLayout.findViewById(R.id.progressbar_webview);
		
		// Configure the web view with custom setup options and use our
		// WebViewClient
		web_content.setHorizontalScrollBarEnabled(true);
		web_content.setVerticalScrollBarEnabled(true);
		web_content.getSettings().setJavaScriptEnabled(true);
		web_content.getSettings().setDomStorageEnabled(true);
		web_content.getSettings().setSupportZoom(true);
		web_content.getSettings().setBuiltInZoomControls(true);
		web_content.getSettings().setLoadWithOverviewMode(true);
		web_content.getSettings().setUseWideViewPort(true);

		// Here we set custom value for User Agent
		web_content.getSettings().setUserAgentString(
				String.format("%s %s", web_content.getSettings()
						.getUserAgentString(), "PFWebview"));

		// Give the webview focus
		web_content.requestFocus(View.FOCUS_DOWN);

		// Use our own client so loaded urls can be handled by the app
		web_content.setWebViewClient(new URLWebViewClient(getActivity()));

		// Request focus on touch, without consuming the event
		web_content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		// Log console messages from the webview
		web_content.setWebChromeClient(new WebChromeClient() {
			public boolean onConsoleMessage(ConsoleMessage cm) {

				String fstring = "Console message : \"%s\" with severity \"%s\"";
				String finalString = String.format(fstring, cm.message(),
						cm.messageLevel().toString());

				PLog.t(finalString);
				return super.onConsoleMessage(cm);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				
				loadingProgressBar.setProgress(newProgress);
				
				if (newProgress == 100) {
					loadingProgressBar.setVisibility(View.GONE);
				} else {
					loadingProgressBar.setVisibility(View.VISIBLE);
				}
			}

		});

		// Load the initial url
		web_content.loadUrl(initial_url);

		// Inform that we want refreshed options menu at this point
		getActivity().invalidateOptionsMenu();

		return pLayout;
	}

	/**
	 * A class extends WebViewClient which can be used to detect 'loading' events.
	 *
	 */
	private class URLWebViewClient extends WebViewClient {

		// The context the webview is launched from
		private Context parent;

		public URLWebViewClient(Context parent) {
			this.parent = parent;
		}

		/**
		 * On new url being loaded in this webView
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			boolean toReturn = false;

			PLog.ft("loading new url: %s", url);

			// Try to handle the url with the pf client. Either URLHandler dealt with it or it
			// loaded it in this view, so the WebView must not load it again.
			if (parent instanceof DrawerBaseActivity) {
				DrawerBaseActivity activity = (DrawerBaseActivity) parent;
				URLHandler.handleOrExisting(url, activity, view);
				toReturn = true;
			}

			// Otherwise just load the url in the webview
			if (!toReturn)
				toReturn = super.shouldOverrideUrlLoading(view, url);

			return toReturn;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		/**
		 * On a SSL error, send dialog to user asking whether to continue to the
		 * unsecure webpage or not.
		 */
		@Override
		public void onReceivedSslError(final WebView view,
				final SslErrorHandler handler, SslError error) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());

			String msgString = parent.getResources().getString(R.string.error_webview_security_credentials);
			builder.setMessage(msgString);

			String ngtString = getActivity().getResources().getString(R.string.stock_no);
			builder.setNegativeButton(ngtString,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int id) {
							handler.cancel();
							
							URLWebViewFragment.this.doBack();
						}
					});

			String psvString = getActivity().getResources().getString(R.string.stock_yes);
			builder.setPositiveButton(psvString,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							handler.proceed();
						}
					});

			builder.show();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Clear the current menu options
		menu.clear();

		// Add on the new menu options
		this.getActivity().getMenuInflater()
				.inflate(R.menu.fragment_urlwebview, menu);

		// Add more based on what should be shown.
		MenuItem share = menu.findItem(R.id.menu_item_share);
		if (share != null) {
			share.setVisible(!hide_sharing);
		}

		MenuItem refresh = menu.findItem(R.id.menu_item_refresh);
		if (refresh != null)
			refresh.setVisible(this.show_refresh);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean toReturn = true;

		int curItemId = item.getItemId();

		if (curItemId == R.id.menu_item_refresh) {

			// Reload the web page
			web_content.reload();

		} else if (curItemId == R.id.menu_item_share) {
			// Show the share dialog
			showSharePrompt();
		} else {
			toReturn = super.onOptionsItemSelected(item);
		}

		return toReturn;
	}

	private void showSharePrompt() {
		if (shareProvider != null) {
			shareProvider.showShareDialog(this, getActivity());
		}
	}

	/**
	 * Forces a back move for the webview, or navigates back through the
	 * activity.
	 * 
	 * @return true if back worked on this webfragment. false otherwise.
	 */
	public boolean doBack() {
		boolean toReturn = false;

		// If the page can go back, do that, otherwise pop
		// off of the webview and onto the previous fragment.
		String curUrl = web_content.getUrl();
		if (curUrl != null && !curUrl.isEmpty()) {

			try {
				URI uri = new URI(web_content.getUrl());
				if (web_content.canGoBack()
						&& !("youtube.com".equals(uri.getHost()) || "m.youtube.com"
								.equals(uri.getHost()))) {

					// We are back in the stack, so go back
					web_content.goBack();
					toReturn = true;

				} else if (getActivity() != null) {

					// Pop this fragment off the activity.
					DrawerBaseActivity dba = (DrawerBaseActivity) getActivity();
					dba.popFragment();
					toReturn = false;
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();

				// Move back in the activities stack because of this
				// uri exception.

				FragmentManager fm = getActivity().getFragmentManager();
				fm.popBackStackImmediate();

				toReturn = false;
			}
		} else {
			FragmentManager fm = getActivity().getFragmentManager();
			fm.popBackStackImmediate();
			toReturn = false;
		}

		return toReturn;

	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		boolean toReturn = false;

		// If key down and back button
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				toReturn = doBack();
			}

		}

		return toReturn;
	}

	/***** SHAREABLE INTERFACE *****/

	@Override
	public String getSubject() {
		return "Check this out";
	}

	@Override
	public String getMessage() {
		return getActivity().getResources().getString(R.string.stock_check_this_out);
	}

	@Override
	public String getLink() {
		return web_content.getUrl();
	}

	@Override
	public boolean isShareableImage() {
		return false;
	}

	@Override
	public Bitmap getImage(Context c) {
		return null;
	}

}
