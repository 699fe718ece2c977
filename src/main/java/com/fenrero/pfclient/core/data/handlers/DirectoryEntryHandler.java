/*
 * Shows a push notification's message in a dialog and, on OK, navigates to the directory entry
 * named in the notification's JSON target. The target is parsed into an EntryTargetClass whose
 * directory version is checked against the version held by the local DB. Stale data leads to
 * promptForDownload, which runs an update task and then showEntry, while current data calls
 * showEntry straight away. handle stores the activity and notification in fields that the
 * callbacks and showEntry read afterwards.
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

public class DirectoryEntryHandler extends PushNotificationDelegator.PushNotificationHandler {

    /**
     * Set by handle; showEntry and promptForDownload read them, so calling showEntry before handle
     * would dereference a null object.
     */
    private DrawerBaseActivity activity;
    private ExtrasObject object;

    @Override
    public void handle(DrawerBaseActivity activity, ExtrasObject object) {
        this.activity = activity;
        this.object = object;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The user must pick OK or Cancel; Back and outside taps do not close it.
        builder.setCancelable(false);
        builder.setMessage(object.m);
        final String okTxt = activity.getResources().getString(R.string.stock_ok);

        builder.setPositiveButton(okTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String t_raw = DirectoryEntryHandler.this.object.t;
                try {
                    JSONObject t_obj = new JSONObject(t_raw);
                    EntryTargetClass eTar = new EntryTargetClass(t_obj);
                    // Entry id -1, the field default, means no target and OK does nothing further;
                    // a NumberFormatException from a bad id lands in the empty catch below.
                    if(eTar.getEntryId() > -1) {
                        // Check against the available data versions
                        DB db = new DB(activity);
                        Directory dir_info = db.getDirectoryData();
                        PLog.t(String.format("Current version of DB is %s and target version is %s", dir_info.data_version, eTar.d_v));
                        // Example: local data_version 7 and d_v "8" gives 7 < 8, so the user is
                        // asked to update first; d_v "7" or lower opens the entry immediately.
                        if(dir_info.data_version < eTar.getDirectoryVersion()) // not updated, prompt the user to download
                            promptForDownload();
                        else // is updated, just direct the user to that page
                            showEntry();
                    }
                } catch (JSONException e) {} catch (NumberFormatException e) {}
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
     * Second, cancelable dialog offering a database update. The task is started with no URLs, and
     * showEntry runs from onPostExecute only once the update finishes; Cancel closes it without
     * showing the entry.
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
                                showEntry();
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
     * Re-parses object.t and hands the entry id to Directory2Delegator; only JSONException is
     * caught here.
     */
    public void showEntry() {
        String t_raw = object.t;
        try {
            JSONObject t_obj = new JSONObject(t_raw);
            EntryTargetClass eTar = new EntryTargetClass(t_obj);
            Directory2Delegator.showEntryForId(eTar.getEntryId(), activity);
        } catch (JSONException e) {}
    }

    /**
     * JSON-backed target with string fields preset to "-1"; the int getters parse them with
     * Integer.valueOf, so text like "abc" throws NumberFormatException.
     */
    public static class EntryTargetClass extends JSONBackedObject {
        public String d_id = "-1";
        public String d_v = "-1";
        public String id = "-1";

        public EntryTargetClass(JSONObject jObj) {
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
