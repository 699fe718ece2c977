/*
 * Shows a push notification's message and, on OK, opens the target URL inside the app in a
 * URLWebViewFragment displayed through the activity's showFragmentAsOrigin. The activity and
 * notification are saved in fields by handle and read when the listener fires.
 */
package com.fenrero.pfclient.core.data.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.politician2.ui.fragment.URLWebViewFragment;
import com.fenrero.pfclient.module.pushnotification.ExtrasObject;

public class WebappURLHandler extends PushNotificationDelegator.PushNotificationHandler {

    private DrawerBaseActivity activity;
    private ExtrasObject object;

    @Override
    public void handle(DrawerBaseActivity activity, ExtrasObject object) {
        this.activity = activity;
        this.object = object;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Cancelable by default, so Back dismisses the dialog without opening anything.
        builder.setMessage(object.m);
        final String okTxt = this.activity.getResources().getString(R.string.stock_ok);

        builder.setPositiveButton(okTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String url = WebappURLHandler.this.object.t;
                // Null or empty targets are ignored, leaving OK to just close the dialog.
                if(url != null && !url.isEmpty()) {
                    URLWebViewFragment uFrag = new URLWebViewFragment(url);
                    // The page stays inside the app, unlike ExternalURLHandler, which hands the
                    // URL to another app.
                    WebappURLHandler.this.activity.showFragmentAsOrigin(uFrag);
                }
            }
        });
        final String cancelTxt = this.activity.getResources().getString(R.string.stock_cancel);

        builder.setNegativeButton(cancelTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
