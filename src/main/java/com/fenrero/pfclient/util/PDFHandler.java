/*
 * Downloads PDF documents for an activity. The PDFObject overload runs PDFHMACAsyncTask when the
 * object carries a usable remote document, and otherwise hands its URL to the String overload.
 * That overload shows a confirmation dialog whose checkbox-like text toggles dlNotify; on
 * confirmation the file is queued with the system DownloadManager into the public Downloads folder
 * and, if dlNotify is set, a broadcast receiver opens it with a PDF viewer once that download
 * completes.
 */
package com.fenrero.pfclient.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.pdf.data.PDFHMACAsyncTask;
import com.fenrero.pfclient.module.pdf.data.PDFObject;
import com.fenrero.pfclient.module.pdf.data.RemoteDocObject;

public class PDFHandler {
	// Global variables
	private long dl_id = -1;
	/**
	 * Kept on the instance, so a toggle made in one dialog still holds for later downloads through
	 * the same handler.
	 */
	private boolean dlNotify = true;

	public void doAuthFetch() {
	}
	
	public void view() {
		
	}
	
	public void download(final PDFObject pObj, final Activity activity) {
		boolean systemDL = false;
		final String url = pObj.url;
		if(pObj.remotedoc != null) {
			final RemoteDocObject rdObj = pObj.remotedoc;
			if(rdObj != null && rdObj.isUsable()) {
				final PDFHMACAsyncTask dlTask = new PDFHMACAsyncTask(rdObj, activity);
				dlTask.execute();
			} else {
				systemDL = true;
			}
		} else {
			systemDL = true;
		}
		
		// A remote document that is absent or unusable falls back to the plain URL, and a null or
		// empty URL means nothing is downloaded.
		if(systemDL) {
			if(url != null && !url.isEmpty()) download(url, activity);
		}
	}
	
	public void download(String location, final Activity a) {
		final Uri uri = Uri.parse(location);
		AlertDialog.Builder ad = new AlertDialog.Builder(a);
		ad.setTitle(a.getResources().getString(R.string.pdf_dialog_title));
		
		LayoutInflater inflater = a.getLayoutInflater();
		LinearLayout cstmDialog = (LinearLayout)inflater.inflate(R.layout.dialog_pdf_download, null);
		
		TextView notifyMsg = (TextView)cstmDialog.findViewById(R.id.dialog_pdf_download_message);
		String dMessage = a.getResources().getString(R.string.pdf_dialog_message);
		// The pdf_dialog_message string is formatted with the last path segment of the URL, e.g.
		// report.pdf for a URL ending in /docs/report.pdf.
		String fMessage = String.format(dMessage, uri.getLastPathSegment());
		notifyMsg.setText(fMessage);
		
		TextView notifyChk = (TextView)cstmDialog.findViewById(R.id.dialog_pdf_download_notify_check);
		String ntfString = a.getResources().getString(R.string.pdf_prompt_view);
		notifyChk.setText(ntfString);
		notifyChk.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_on_background, 0, 0, 0);
		notifyChk.setCompoundDrawablePadding(10);
		
		notifyChk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the drawable between checked and unchecked and flips dlNotify; the
				// download reads the flag only when the dialog is confirmed.
				if(dlNotify == true) {
					((TextView)v).setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_off_background, 0, 0, 0);
					dlNotify = false;
				} else {
					((TextView)v).setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_on_background, 0, 0, 0);
					dlNotify = true;
				}
			}
		});
		
		ad.setView(cstmDialog);
		
		ad.setPositiveButton(a.getResources().getString(R.string.pdf_dialog_yes), new DialogInterface.OnClickListener() {
			@Override
	        public void onClick(DialogInterface dialog, int which) {
				// Queue the file with the system download manager
				DownloadManager.Request request = new DownloadManager.Request(uri);
				// The last path segment serves both as the notification title and as the file name
				// under Downloads, and the host as the description.
				String fileName = uri.getLastPathSegment();
				request.setTitle(fileName);
				String description = uri.getHost();
				request.setDescription(description);
				// Media scanning and the completion notification are requested only on API level
				// 11 and above.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		            request.allowScanningByMediaScanner();
		            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		        }
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
				// A one-element array lets the receiver, created before the id exists, read the id
				// that is assigned after enqueue.
				final long[] receiverId = {-1};
				if(dlNotify) {
					IntentFilter dlFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
					BroadcastReceiver dlReceiver = new BroadcastReceiver() {
			            @Override
						public void onReceive(Context context, Intent intent) {
			                // A missing extra reads as 0 and the receiver's id starts at -1, so
			                // nothing matches before an enqueue. Each receiver opens only its own
			                // download and is then unregistered.
			                Long downloadId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
			                if(downloadId.longValue() == receiverId[0]) {
			                	// Unregistered on its first match, so each receiver handles one
			                	// completed download.
			                	a.unregisterReceiver(this);
			                	DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
				                Uri fileUri = manager.getUriForDownloadedFile(downloadId);
				                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				                viewIntent.setDataAndType(fileUri, "application/pdf");
				                String messageString = context.getApplicationContext().getResources().getString(R.string.pdf_prompt_message);
				                Intent pickIntent = Intent.createChooser(viewIntent, messageString);
				                // The chooser is started only when at least one installed activity
				                // can view the file as application/pdf.
				                boolean isIntentSafe = context.getPackageManager().queryIntentActivities(viewIntent, 0).size() > 0;
				                if(isIntentSafe) context.startActivity(pickIntent);
			                }
			            }
			        };
					// Registered before enqueue. onReceive runs on the main thread only after this
					// click handler returns, so the receiver's id already holds the new id.
					a.registerReceiver(dlReceiver, dlFilter);
				} 
				DownloadManager manager = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
				dl_id = manager.enqueue(request);
				receiverId[0] = dl_id;
				String toastMessage = a.getResources().getString(R.string.pdf_toast_message);
				int toastDuration = Toast.LENGTH_SHORT;
				Toast pdfToast = Toast.makeText(a, toastMessage, toastDuration);
				pdfToast.show();
			}
		});
		
		ad.setNegativeButton(a.getResources().getString(R.string.pdf_dialog_no), new DialogInterface.OnClickListener() {
			@Override
	        public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});			
		
		ad.show();
	}
	
	
}
