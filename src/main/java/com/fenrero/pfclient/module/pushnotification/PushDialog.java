/*
 * Builds and shows modal alert dialogs for a received PushMessage. showMessageDialog shows the
 * message text with a single OK button that only dismisses the dialog. showExternalURLDialog shows
 * the same text but also opens the message's target string as a URL through an ACTION_VIEW intent
 * when OK is pressed, while Cancel just dismisses.
 */
package com.fenrero.pfclient.module.pushnotification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenrero.pfclient.R;

@SuppressWarnings("unused")

public class PushDialog
{
	public static void showDialog(PushMessage message, Context context)
	{
	}
	
	public static void showMessageDialog(final PushMessage message, final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message.getMessage());

		builder.setPositiveButton(R.string.stock_okay, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// User clicked OK button
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static void showExternalURLDialog(final PushMessage message, final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message.getMessage());

		builder.setPositiveButton(R.string.stock_okay, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// The target string is parsed as it stands, and whichever activity handles
				// ACTION_VIEW for that URI is started from the dialog's context.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.t)));
			}
		});

		builder.setNegativeButton(R.string.stock_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// User cancelled the dialog
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
