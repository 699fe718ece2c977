/*
 * Turns a push notification into a confirm dialog that can open a directory category. handle shows
 * the message and, on OK, parses the notification's target string as JSON into a
 * CategoryTargetClass. It then compares the local directory data version with the target's
 * version. When local data is older, promptForDownload offers an update task whose completion
 * calls showCategory; otherwise showCategory runs at once. The activity and notification are kept
 * in fields by handle, so handle must run before either helper.
 */
package com.fenrero.pfclient.core.data.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.directory.data.DB;
import com.fenrero.pfclient.module.directory.data.Directory;
import com.fenrero.pfclient.module.directory.exec.DirectoryManager;
import com.fenrero.pfclient.module.directory2.exec.Directory2Delegator;
import com.fenrero.pfclient.module.pushnotification.ExtrasObject;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryCategoryHandler extends PushNotificationDelegator.PushNotificationHandler {

    /**
     * Both fields are set only by handle and are read later by the dialog callbacks and the
     * helpers.
     */
    private DrawerBaseActivity activity;
    private ExtrasObject object;

    @Override
    public void handle(DrawerBaseActivity activity, ExtrasObject object) {
        this.activity = activity;
        this.object = object;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Non-cancelable, so the dialog closes only through OK or Cancel.
        builder.setCancelable(false);
        builder.setMessage(object.m);
        final String okTxt = activity.getResources().getString(R.string.stock_ok);

        builder.setPositiveButton(okTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String t_raw = DirectoryCategoryHandler.this.object.t;
                try {
                    // A parse failure of the target string, or a non-numeric id or version, is
                    // swallowed by the catches below, so OK then just closes the dialog with no
                    // navigation.
                    JSONObject t_obj = new JSONObject(t_raw);
                    CategoryTargetClass eTar = new CategoryTargetClass(t_obj);
                    // An id left at the default "-1" yields -1 and skips everything; 0 and above
                    // count as a target.
                    if(eTar.getEntryId() > -1) {
                        // Check against the available data versions
                        DB db = new DB(activity);
                        Directory dir_info = db.getDirectoryData();
                        PLog.t(String.format("Current version of DB is %s and target version is %s", dir_info.data_version, eTar.d_v));
                        // Example: stored data_version 3 with d_v "5" gives 3 < 5, so the update
                        // prompt appears; d_v "3" gives equal versions and the category opens
                        // directly.
                        if(dir_info.data_version < eTar.getDirectoryVersion()) // not updated, prompt the user to download
                            promptForDownload();
                        else // is updated, just direct the user to that page
                            showCategory();
                    }
                } catch (JSONException e) {
                } catch (NumberFormatException e) {}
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

    /**
     * Asks whether to update the local database, and unlike the first dialog this one can be
     * dismissed with Back. OK starts a DBUpdateAsyncTask with an empty URL array, and its
     * onPostExecute override calls showCategory after the superclass handling, so navigation waits
     * until the update finishes.
     */
    private void promptForDownload() {
        if(activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Update existing database?");
            final String okTxt = activity.getResources().getString(R.string.stock_ok);
            builder.setPositiveButton(okTxt, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    if (activity != null) {
                        DirectoryManager.DBUpdateAsyncTask dtask = new DirectoryManager.DBUpdateAsyncTask(activity) {
                            @Override
                            protected void onPostExecute(Long aLong) {
                                super.onPostExecute(aLong);
                                showCategory();
                            }
                        };
                        dtask.execute(new URL[0]);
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

    /**
     * Parses the stored target string again rather than reusing the object from the OK handler,
     * then passes the entry id to Directory2Delegator; a JSON error here means nothing is shown.
     */
    private void showCategory() {
        String t_raw = object.t;
        try {
            JSONObject t_obj = new JSONObject(t_raw);
            CategoryTargetClass eTar = new CategoryTargetClass(t_obj);
            Directory2Delegator.showCategoryForId(eTar.getEntryId(), activity);
        } catch (JSONException e) {}
    }

    /**
     * Holds the target's string fields, each defaulting to "-1", filled from JSON by loadValues;
     * the getters convert with Integer.valueOf, which throws NumberFormatException on non-numeric
     * text.
     */
    public static class CategoryTargetClass extends JSONBackedObject {
        public String d_id = "-1";
        public String d_v = "-1";
        public String id = "-1";

        public CategoryTargetClass(JSONObject jObj) {
            super.loadValues(jObj);
        }

        public int getDirectoryId() {
            return Integer.valueOf(d_id);
        }

        public int getDirectoryVersion() {
            return Integer.valueOf(d_v);
        }

        public int getEntryId() {
            return Integer.valueOf(id);
        }
    }
}
