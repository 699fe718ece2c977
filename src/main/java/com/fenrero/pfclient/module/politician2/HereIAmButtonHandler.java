/*
 * Offers a share dialog that sends the device's current location to Facebook, the Twitter app or
 * an email chooser, and never supplies a fragment of its own. getFragment shows the dialog only
 * when online, otherwise a toast, and stores the button target for the email text. Each share path
 * first calls getLocationLink, which builds a maps link from GPSTracker coordinates and waits on
 * BitlyAndroidAsyncTask, run on that link, for the string that is shared.
 */
package com.fenrero.pfclient.module.politician2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.util.BitlyAndroidAsyncTask;
import com.fenrero.pfclient.util.NetworkUtils;
import com.fenrero.pfclient.util.location.GPSTracker;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public  class HereIAmButtonHandler implements ButtonDelegator.BaseButtonHandler
{
	/**
	 * Button target from the latest getFragment call, read later by checkInEmail when the user
	 * picks email; an empty value adds no target paragraph.
	 */
	private String target;

	@Override
	public BaseFragment getFragment(CMSButton b, final Context c) 
	{
		if(NetworkUtils.isOnline(c))
		{
			this.target = b.getTarget();
			String emailString = c.getApplicationContext().getResources().getString(R.string.stock_email);
			String twitterString = c.getApplicationContext().getResources().getString(R.string.stock_twitter);
			// The order here must match the positions tested in the click listener below: 0 is
			// Facebook, 1 is Twitter, anything else is email.
			String[] sharingOptions = new String[] 
			{
				"Facebook",
				twitterString,
				emailString
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>
			(c, android.R.layout.simple_selectable_list_item, sharingOptions);

			builder.setTitle(c.getString(R.string.stock_share));

			String cancelString = c.getApplicationContext().getResources().getString(R.string.stock_cancel);
			builder.setNegativeButton(cancelString, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				} 
			});

			// Picking a row dismisses the dialog and passes that row's index as pos.
			builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int pos) 
				{					
					if(pos == 0)
					{
						facebookShare(c);
					}
					else if(pos == 1)
					{
						onTweetClick(c);
					}
					else
					{
						checkInEmail(c);
					}
				}
			});

			builder.show();
		}
		else
		{
			Toast.makeText(c, c.getString(R.string.error_no_internet_cms_button), Toast.LENGTH_LONG).show();
		}

		// Returns null on both paths, because the work happens in the dialog and the caller gets
		// no fragment to show.
		return null;
	}

	private final void checkInEmail(Context c)
	{
		String address = "";
		String subject = "Check In!";
		String message = "";

		// Can be the empty string when the lookup in getLocationLink fails, and then the message
		// ends with " - ".
		String whereIAm = getLocationLink(c);

		if(!target.equals(""))
		{
			message += "<p>" + target + "</p>";
		}
		message += "<p>" + "Here is where I am right now" + " - " + whereIAm + "</p>";
		// SENDTO with a mailto URI limits the chooser to email apps, and the empty address leaves
		// the recipient to the user.
		Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto",address, null));
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		
		// Html.fromHtml turns the paragraphs into styled text, so the mail app shows paragraph
		// breaks rather than raw tags.
		email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
		
		String ttlStr = c.getResources().getString(R.string.stock_email);
		Intent i = Intent.createChooser(email, ttlStr);
		// NEW_TASK lets the chooser start from a Context that may not be an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		c.startActivity(i);
	}
	
	/**
	 * Runs BitlyAndroidAsyncTask on the maps link and returns its result cast to String; on
	 * interruption or a task exception the trace is printed and the empty string is returned, so
	 * every caller must accept an empty link.
	 */
	private String getLocationLink(Context c)
	{
		GPSTracker gps = new GPSTracker(c);
		
		// Locale.US keeps '.' as the decimal separator so the coordinates stay valid in the URL
		String googleMapLink = String.format(Locale.US, "http://maps.google.com/maps?q=%f,%f", gps.getLatitude(), gps.getLongitude());
		
		BitlyAndroidAsyncTask baat = new BitlyAndroidAsyncTask();
		
		String whereIAm = "";
		try 
		{
			// get() waits on the calling thread, so the share action pauses until the task
			// finishes.
			whereIAm = (String) baat.execute(googleMapLink).get();
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		} 
		catch (ExecutionException e) 
		{
			e.printStackTrace();
		}
		
		return whereIAm;
	}

	/**
	 * Shares the location text only through an installed app whose package starts with
	 * com.twitter.android; with none found it shows a toast instead of a general share sheet.
	 */
	private final void onTweetClick(Context c) 
	{
		String whereIAm = getLocationLink(c);

		String message = "Here is where I am right now - " + whereIAm;

		final Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		tweetIntent.putExtra(Intent.EXTRA_TEXT, message);
		tweetIntent.setType("text/plain");

		final PackageManager packManager = c.getPackageManager();
		// MATCH_DEFAULT_ONLY keeps to activities that accept the implicit SEND intent by default.
		final List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent,  
				PackageManager.MATCH_DEFAULT_ONLY);

		boolean resolved = false;
		for(final ResolveInfo resolveInfo : resolvedInfoList)
		{
			if(resolveInfo.activityInfo.packageName.startsWith("com.twitter.android"))
			{
				// Setting the class makes the intent explicit, so startActivity goes straight to
				// the matched activity with no chooser.
				tweetIntent.setClassName(
						resolveInfo.activityInfo.packageName, 
						resolveInfo.activityInfo.name );
				resolved = true;
				break;
			}
		}
		if(resolved)
		{
			c.startActivity(tweetIntent);
		}
		else
		{
			Toast.makeText(c, "Twitter app isn't found", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Sends only the location link as plain text to the first activity whose lowercased package
	 * starts with com.facebook.katana; otherwise it shows the sharing-unavailable toast.
	 */
	private void facebookShare(Context c)
	{
		String urlToShare = getLocationLink(c);
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, urlToShare);

		// See if official Facebook app is found
		boolean facebookAppFound = false;
		List<ResolveInfo> matches = c.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo info : matches) 
		{
			if (info.activityInfo.packageName.toLowerCase(Locale.ENGLISH).startsWith("com.facebook.katana")) 
			{
				// NEW_TASK is needed because the intent is started from the application context
				// below, not from an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setPackage(info.activityInfo.packageName);
				facebookAppFound = true;
				break;
			}
		}

		if (facebookAppFound) 
		{
			c.getApplicationContext().startActivity(intent);
		} 
		else 
		{
			String errorFacebook = c.getApplicationContext().getResources().getString(R.string.error_facebook_sharing_unavailable);
			Toast.makeText(c, errorFacebook, Toast.LENGTH_LONG).show();
		}
	}	
}
