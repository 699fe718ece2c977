/*
 * Routes a URL either to an Android intent or in-app action, or back to the caller for display.
 * The private handle method tries its rules in a fixed order: host first, then scheme, then the
 * path's file extension. The first match wins, and handle returns true when it consumed the link.
 * Each public handleOr method calls handle first and, only when it returns false, shows the URL
 * its own way: in a given WebView, in a new URLWebViewFragment shown as origin or on the back
 * stack, or through an external VIEW intent. Their result is therefore true only when that
 * fallback was used.
 */
package com.fenrero.pfclient.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.politician2.ui.fragment.URLWebViewFragment;

import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class URLHandler {
	/**
	 * Applies heuristics to a URL to determine if an Intent can be handled to
	 * remove the need for loading this in a WebView
	 * 
	 * @param url
	 * @param parent
	 * @return whether this link has been handled by an internal mechanism
	 */
	private static boolean handle(String url, Activity parent) {
		// Relative or odd URLs can give a null host or scheme, hence the null checks. Branch order
		// matters: a play.google.com link ending in .pdf is taken by the host rule, not the PDF
		// rule.
		Uri uri = Uri.parse(url);
		if (uri.getHost() != null && uri.getHost().equals("gotobutton")) {
			uri.getLastPathSegment();

			return true;
		} else if (uri.getScheme() != null && uri.getScheme().equals("market")) {
			// The market link is opened only if some activity resolves it, but the branch returns
			// true either way, so the link is consumed even when nothing opens.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.setData(uri);
			PackageManager manager = parent.getPackageManager();
			List<ResolveInfo> infos = manager
					.queryIntentActivities(intent, 0);

			if (infos.size() > 0) {
				parent.startActivity(intent);
			}

			return true;
			
		} else if (uri.getHost() != null && uri.getHost().equals("play.google.com")) {

			// The package name is read from the "id" query parameter, wherever it appears in the
			// query. A link without one is not handled here.
			String packageName = uri.getQueryParameter("id");
			if (packageName == null || packageName.length() == 0) {
				return false;
			}
			Intent intent = parent.getPackageManager().getLaunchIntentForPackage(packageName);
			if(intent != null) {
			    parent.startActivity( intent );
			} else{
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				marketIntent.setData(Uri.parse("market://details?id=" + packageName));
				parent.startActivity(marketIntent);
			}
			return true;
		} else if (uri.getScheme() != null && uri.getScheme().equals("twitter")) {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(uri);

			try {
				PackageManager manager = parent.getPackageManager();
				List<ResolveInfo> infos = manager
						.queryIntentActivities(intent, 0);

				if (infos.size() > 0) {
					parent.startActivity(intent);
				}
			} catch (ActivityNotFoundException anf) {
				// The dialog uses the parent activity as context; the OK button has no listener,
				// so pressing it only dismisses the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(parent);
				builder.setMessage(R.string.error_twitter_app_not_installed);
				String posStr = parent.getResources().getString(
						R.string.stock_ok);
				builder.setPositiveButton(posStr, null);
				builder.show();
			}
			return true;
		} else if (uri.getScheme() != null && uri.getScheme().equals("mailto")) {
			// The whole URL is parsed, its recipient becomes a plain mailto: data URI, and body
			// and subject travel as extras; CC is wrapped in an array because EXTRA_CC takes a
			// String array.
			MailTo mt = MailTo.parse(url);
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", mt.getTo(), null));
			emailIntent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
			if (mt.getCc() != null) {
				emailIntent.putExtra(Intent.EXTRA_CC, new String[] { mt.getCc() });
			}
			String eml = parent.getResources().getString(
					R.string.stock_email);
			Intent chooser = Intent.createChooser(emailIntent, eml);
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			parent.startActivity(chooser);
			return true;
		} else if (uri.getScheme() != null && uri.getScheme().equals("tel")) {
			// ACTION_DIAL only fills in the number in a dialer and does not place the call; both
			// outcomes return true, with a toast when no dialer exists.
			Intent i = new Intent(Intent.ACTION_DIAL,uri);
			PackageManager manager = parent.getPackageManager();
            List<ResolveInfo> infos= manager.queryIntentActivities(i, 0);
            if(infos.size()>0){
            	parent.startActivity(i);
            	return true;
            }
            else{
            	String tel = parent.getResources().getString(
						R.string.stock_error_no_telephone);
				Toast.makeText(parent,tel,Toast.LENGTH_LONG ).show();
				return true;
            }
		} else if (uri.getScheme() != null && uri.getScheme().equals("goto")) {

		} else if ("pdf".equals(FilenameUtils.getExtension(uri.getPath()))) {

			// The extension comes from the path only, so a query string does not affect it:
			// /doc/a.pdf?x=1 gives "pdf". The match is case-sensitive, so a.PDF falls through.
			PDFHandler handler = new PDFHandler();

			handler.download(url, parent);

			return true;

		} else if ("mp4".equals(FilenameUtils.getExtension(uri.getPath()))) {

			// With no video player installed, the ActivityNotFoundException makes handle return
			// false, so the caller's fallback shows the URL instead.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "video/*");
			try {
				parent.startActivity(intent);
			} catch (ActivityNotFoundException anf) {
				return false;
			}

			return true;

		} else if ("3gp".equals(FilenameUtils.getExtension(uri.getPath()))) {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "video/*");
			try {
				parent.startActivity(intent);
			} catch (ActivityNotFoundException anf) {
				return false;
			}

			return true;

		} else
			return false;
		// Reached only from the empty goto branch, since every other branch returns on its own;
		// goto links therefore go to the caller's fallback.
		return false;
	}

	/**
	 * Returns true when the URL was loaded into the given WebView, false when handle consumed it.
	 */
	public static boolean handleOrExisting(String url,
			DrawerBaseActivity activity, WebView webView) {
		boolean toReturn = false;
		if (!handle(url, activity)) {
			webView.loadUrl(url);
			toReturn = true;
		}
		return toReturn;
	}

	/**
	 * The sharing and refresh flags are set on the fragment before it is shown as the origin
	 * screen.
	 */
	public static boolean handleOrOrigin(String url,
			DrawerBaseActivity activity, boolean hideSharing, boolean showRefresh) {
		boolean toReturn = false;
		if (!handle(url, activity)) {
			URLWebViewFragment fragment = new URLWebViewFragment(url);
			fragment.setHideSharing(hideSharing);
			fragment.setShowRefresh(showRefresh);
			activity.showFragmentAsOrigin(fragment);
			toReturn = true;
		}
		return toReturn;
	}
	
	/**
	 * The VIEW intent is started without checking that any activity resolves it.
	 */
	public static boolean handleOrExternal(String url,
			DrawerBaseActivity activity) {
		boolean toReturn = false;
		if (!handle(url, activity)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
			toReturn = true;
		}
		return toReturn;
	}

	public static boolean handleOrNew(String url, DrawerBaseActivity activity) {
		boolean toReturn = false;
		if (!handle(url, activity)) {
			URLWebViewFragment fragment = new URLWebViewFragment(url);
			activity.showFragmentWithBackstack(fragment);
			toReturn = true;
		}
		return toReturn;
	}

	/**
	 * Same as the two-argument overload, except that sharing and refresh flags are applied to the
	 * fragment first.
	 */
	public static boolean handleOrNew(String url, DrawerBaseActivity activity,
			boolean hideSharing, boolean showRefresh) {
		boolean toReturn = false;
		if (!handle(url, activity)) {
			URLWebViewFragment fragment = new URLWebViewFragment(url);
			fragment.setHideSharing(hideSharing);
			fragment.setShowRefresh(showRefresh);
			activity.showFragmentWithBackstack(fragment);
			toReturn = true;
		}
		return toReturn;
	}
}
