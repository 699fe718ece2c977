/*
 * Shows a push notification's message and, if the user taps OK, opens the notification's target
 * string as a URI in whichever app handles ACTION_VIEW for it. handle stores the activity and
 * notification in fields that the OK listener reads when clicked.
 */
package com.fenrero.pfclient.core.data.handlers;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.pushnotification.ExtrasObject;

public class ExternalURLHandler extends PushNotificationDelegator.PushNotificationHandler {

    private DrawerBaseActivity activity;
    private ExtrasObject object;

    @Override
    public void handle(DrawerBaseActivity activity, ExtrasObject object) {
        this.activity = activity;
        this.object = object;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // There is no setCancelable(false) here, so Back also closes the dialog with no action.
        builder.setMessage(object.m);
        final String okTxt = activity.getResources().getString(R.string.stock_ok);

        builder.setPositiveButton(okTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String url = ExternalURLHandler.this.object.t;
                // A null or empty target skips the intent, so OK just closes the dialog.
                if(url != null && !url.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Uri.parse does not check the text, so whether anything opens depends on
                    // which installed app claims the resulting URI.
                    intent.setData(Uri.parse(url));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this URI, so nothing is opened.
                    }
                }
            }
        });
        final String cancelTxt = activity.getResources().getString(R.string.stock_cancel);

        builder.setNegativeButton(cancelTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
