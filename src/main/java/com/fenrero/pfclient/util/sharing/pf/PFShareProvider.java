/*
 * Shows a dialog that lists share targets and sends the shared content through Android intents.
 * The constructor enables Facebook and Twitter unless the client info disables them.
 * showShareDialog builds one ShareService for each enabled target, plus email, plus saving when
 * the content is an image, and stores them in services. A click then calls that service's doShare
 * with the activity. Image shares go through savebitmap, which writes a single PNG at a fixed
 * external path. Text shares pass the link through BitlyAndroidAsyncTask first: email waits for
 * the task's callback, while Twitter blocks on get().
 */
package com.fenrero.pfclient.util.sharing.pf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.widget.Toast;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.util.BitlyAndroidAsyncTask;
import com.fenrero.pfclient.util.sharing.ShareProvider;
import com.fenrero.pfclient.util.sharing.Shareable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class PFShareProvider extends ShareProvider {

	/**
	 * Rebuilt on every showShareDialog call; the click listener indexes into it, so its order has
	 * to match the titles in the dialog.
	 */
	public ShareService services[];
	/**
	 * Base name of the PNG that savebitmap writes; every image share reuses and replaces this one
	 * file.
	 */
	public static final String FILENAME = "PF2138023470";
	
	/**
	 * Only Twitter and Facebook are enabled here, and showShareDialog has no Google Plus entry at
	 * all.
	 */
	public PFShareProvider(Context context) {
		super(context);
		
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(context);
		
		if(!cio.disable_twitter_sharing){
			setTwitterAllowed(true);
		}
		if(!cio.disable_facebook_sharing){
			setFacebookAllowed(true);
		}
	}

	/**
	 * Entries are added in a fixed order: Facebook, Twitter, email, then save. For example, with
	 * Twitter disabled and a text Shareable, the dialog lists Facebook and email.
	 */
	public void showShareDialog(final Shareable s, final Activity a) {
		List<ShareService> serviceList = new ArrayList<ShareService>();
		if (mayFacebook()) {
			serviceList.add(getFacebookShare());
		}
		if (mayTwitter()) {
			serviceList.add(getTwitterShare());
		}
		serviceList.add(getEmailShare());

		if (s.isShareableImage()) {
			serviceList.add(getSaveService());
		}

		// The list is copied into the field so the listener, which runs after this method has
		// returned, can map the clicked index back to a service.
		services = new ShareService[serviceList.size()];
		serviceList.toArray(services);

		String[] providerTitles = new String[services.length];
		for (int i = 0; i < services.length; i++) {
			// ShareService.toString returns its title, so the labels come from string resources.
			providerTitles[i] = services[i].toString();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(a);
		builder.setTitle("");
		builder.setItems(providerTitles,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (services.length > 0 && which <= services.length) {
					ShareService curService = services[which];
					// The activity passed in here becomes the Context used by doShare.
					curService.doShare(s,a);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Inserts the Shareable's bitmap into the device's MediaStore images with an empty title and
	 * description.
	 */
	private ShareService getSaveService() {
		String title = context.getResources().getString(R.string.share_save_as_photo);
		ShareService toReturn = new ShareService(title) {


			public void doShare(Shareable s, Context c) {
				Bitmap bmp = s.getImage(c);
				MediaStore.Images.Media.insertImage(c.getContentResolver(),bmp, "", "");
			}
		};
		return toReturn;
	}

	/**
	 * Sends either the image file or, for text, the raw link with ACTION_SEND. It restricts the
	 * intent to a package whose name starts with com.facebook.katana and shows a toast when no
	 * such activity matches.
	 */
	private ShareService getFacebookShare() {
		String title = context.getResources().getString(R.string.stock_facebook);
		ShareService toReturn = new ShareService(title) {

			public void doShare(Shareable s, Context c) {
				Intent facebook;
				if (s.isShareableImage()) {
					Bitmap bmp = s.getImage(c);
					File imgFile = savebitmap(bmp);
					// savebitmap returns null on failure, and the share then ends without any
					// message.
					if (imgFile == null) {
						return;
					}
					Uri u = Uri.fromFile(imgFile);
					facebook = new Intent(Intent.ACTION_SEND);
					facebook.setType("image/png");
					facebook.putExtra(Intent.EXTRA_STREAM, u);
				} else {
					String urlToShare = s.getLink();
					facebook = new Intent(Intent.ACTION_SEND);
					facebook.setType("text/plain");
					facebook.putExtra(Intent.EXTRA_TEXT, urlToShare);

				}

				boolean facebookAppFound = false;
				List<ResolveInfo> matches = c.getPackageManager().queryIntentActivities(facebook, 0);
				for (ResolveInfo info : matches) {
					// Lower-casing with a fixed locale keeps the prefix match independent of the
					// device language.
					if (info.activityInfo.packageName.toLowerCase(Locale.ENGLISH).startsWith("com.facebook.katana")) {
						// NEW_TASK is needed because the intent is started from the application
						// context, which is not an activity.
						facebook.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						facebook.setPackage(info.activityInfo.packageName);
						facebookAppFound = true;
						break;
					}
				}


				if (facebookAppFound) {
					c.getApplicationContext().startActivity(facebook);
				} else {
					String errorFacebook = c.getApplicationContext().getResources()
							.getString(R.string.error_facebook_sharing_unavailable);
					Toast.makeText(c, errorFacebook, Toast.LENGTH_LONG).show();
				}

			}

		};
		return toReturn;

	}

	private ShareService getEmailShare() {
		String title = context.getResources().getString(R.string.stock_email);
		ShareService toReturn = new ShareService(title) {

			public void doShare(Shareable s, Context c) {

				// Kept in a final local so the anonymous task's callback can reach the context.
				final Context fnlC = c;
				final String emailString = c.getApplicationContext().getResources().getString(R.string.stock_email);
				final String message = s.getMessage();
				final String subject = s.getSubject();
				// Image case: the mail carries the RFC 822 type with the file attached, the
				// message is parsed as HTML, and the link is not included.
				if (s.isShareableImage()) {
					Bitmap bmp = s.getImage(c);
					File imgFile = savebitmap(bmp);
					if (imgFile == null) {
						return;
					}
					Uri u = Uri.fromFile(imgFile);


					Intent email = new Intent(Intent.ACTION_SEND);

					email.setType("message/rfc822");
					email.putExtra(Intent.EXTRA_SUBJECT, subject);
					email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
					email.putExtra(Intent.EXTRA_STREAM, u);
					Intent i = Intent.createChooser(email, emailString);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					c.startActivity(i);
				} else {

						// Text case: the chooser opens only in onPostExecute, with the task's
						// result appended to the message. For example, message "See this" and
						// result R give "See this: R".
						BitlyAndroidAsyncTask baat = new BitlyAndroidAsyncTask() {
							protected void onPostExecute(String result) {
								super.onPostExecute(result);

								// With ACTION_SENDTO, a mailto URI with an empty address limits
								// the choice to mail apps, and the user fills in the recipient.
								Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
								email.putExtra(Intent.EXTRA_SUBJECT, subject);
								email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message + ": " + result));
								Intent i = Intent.createChooser(email, emailString);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								fnlC.startActivity(i);
							}
						};

						String link = s.getLink();
						if (s != null) {
							// The task runs in the background; onPostExecute opens the mail
							// chooser.
							baat.execute(link);
						}
				}

			}

		};
		return toReturn;
	}

	/**
	 * Writes bmp as a PNG to a fixed path on external storage, deleting any earlier file first.
	 * The quality value 100 has no effect on lossless PNG. Errors are logged and null is returned.
	 */
	private static File savebitmap(Bitmap bmp) {
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		File toReturn = new File(extStorageDirectory, FILENAME+".png");
		if(toReturn!=null && toReturn.exists()){
			toReturn.delete();
			toReturn = new File(extStorageDirectory, FILENAME+".png");
		}
		OutputStream outStream = null;

		try {
			outStream = new FileOutputStream(toReturn);
			// If compress returns false, the result is also null, yet the stream is still flushed
			// and closed.
			if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream)) {
				toReturn = null;
			}
			outStream.flush();
		} catch (Exception e) {

			PLog.t("Exception : " + e);
			toReturn = null;
		} finally {
			// The stream is closed on both the success and failure paths; a failure while closing
			// is logged but leaves the returned file unchanged.
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception e) {
					PLog.t("Exception : " + e);
				}
			}
		}
		return toReturn;
	}

	/**
	 * The tweet text is the check_this_out string, a colon, and the task's result. Fetching that
	 * result blocks the calling thread until the task finishes.
	 */
	private ShareService getTwitterShare() {
		String title = context.getResources().getString(R.string.stock_twitter);
		ShareService toReturn = new ShareService(title) {

			public void doShare(Shareable s, Context c) {

				String errorTwitter = c.getApplicationContext().getResources().getString(R.string.error_twitter_app_not_installed);
				String message = c.getApplicationContext().getResources().getString(R.string.check_this_out);
				String link = "";
				if(!s.isShareableImage()) {
					try {

						BitlyAndroidAsyncTask baat = new BitlyAndroidAsyncTask();

						// If get() is interrupted or fails, link stays empty, so the text ends in
						// ": ", for example "Check: ".
						link = baat.execute(s.getLink()).get();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}

				}
				Intent tweetIntent;
				if (s.isShareableImage()) {
					Bitmap bmp = s.getImage(c);
					File imgFile = savebitmap(bmp);
					if (imgFile == null) {
						return;
					}
					Uri u = Uri.fromFile(imgFile);
					tweetIntent = new Intent(Intent.ACTION_SEND);
					tweetIntent.putExtra(Intent.EXTRA_STREAM, u);
					tweetIntent.setType("image/png");
				} else {
					tweetIntent = new Intent(Intent.ACTION_SEND);
					tweetIntent.putExtra(Intent.EXTRA_TEXT, message+ ": " + link);
					tweetIntent.setType("text/plain");
				}

				PackageManager packManager = c.getPackageManager();
				packManager.getInstalledPackages(0);

				// MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which
				// startActivity requires.
				List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent,PackageManager.MATCH_DEFAULT_ONLY);

				boolean resolved = false;
				for (ResolveInfo resolveInfo : resolvedInfoList) {
					// The !resolved check keeps the first activity whose package has this
					// case-sensitive prefix; the loop still runs to the end.
					if (!resolved && resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
						tweetIntent.setClassName(
								resolveInfo.activityInfo.packageName,
								resolveInfo.activityInfo.name);
						resolved = true;
					}
				}
				if (resolved) {
					// Started from c, the activity that showShareDialog passed in, so no NEW_TASK
					// flag is added.
					c.startActivity(tweetIntent);
				} else {
					Toast.makeText(c, errorTwitter, Toast.LENGTH_LONG).show();
				}
			}

		};
		return toReturn;

	}

	/**
	 * A titled share action: toString supplies the dialog label, and doShare receives the
	 * Shareable and the activity that showed the dialog.
	 */
	public static abstract class ShareService {
		public String shareTitle;

		public ShareService(String shareTitle) {
			super();
			this.shareTitle = shareTitle;
		}

		public abstract void doShare(Shareable s, Context c);

		public String toString() {
			return shareTitle;
		};
	
}
}
