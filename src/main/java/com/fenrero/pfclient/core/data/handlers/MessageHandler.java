/*
 * Shows a push notification's message text in a dialog with a single OK button and no further
 * action.
 */
package com.fenrero.pfclient.core.data.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.pushnotification.ExtrasObject;

public class MessageHandler extends PushNotificationDelegator.PushNotificationHandler {

    @Override
    public void handle(DrawerBaseActivity activity, ExtrasObject object) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Non-cancelable, so the neutral OK button is the only way to close it.
        builder.setCancelable(false);
        builder.setMessage(object.m);
        final String okTxt = activity.getResources().getString(R.string.stock_ok);

        builder.setNeutralButton(okTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
