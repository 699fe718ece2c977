/*
 * Builds the settings screen as a list of rows and wires each row to the action it runs when
 * touched. onCreateView loads the client JSON through JSONManager, uses the ClientInfoObject flags
 * to decide which optional rows exist, and adds rows to a list in a fixed order before handing
 * them to an ActionedListAdapter as an array. Rows are instances of four nested ActionedEntry
 * types that differ in layout and in how a touch reaches doAction(). Most row actions log an
 * analytics event, then open a fragment, start an email, store or share intent, rerun startup, or
 * save a toggle through SettingsManager. emailShare and twitterShare carry out the two choices of
 * the tell-a-friend dialog.
 */
package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrero.pfclient.PFApplication;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.StartupManager;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.ui.ActionedListAdapter;
import com.fenrero.pfclient.core.ui.ActionedListAdapter.ActionedEntry;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.ButtonManager;
import com.fenrero.pfclient.module.politician2.data.CBDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.data.JSONManager;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;
import com.fenrero.pfclient.module.politician2.ui.view.CustomTouchListener;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.util.geofence.GeoRegionService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A fragment that segués into other pages, or makes some other
 * adjustment to the state of the app or OS.
 */
public class SettingsFragment extends BaseFragment implements StartupManager.Startupable {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Load ClientInfoObject (CIO)
        JSONObject jObj = JSONManager.getJSON(getActivity());
        // The same jObj feeds both this ClientInfoObject, whose flags gate the optional rows
        // below, and ButtonManager, so rows and buttons come from one load of the configuration.
        ClientInfoObject cio = new ClientInfoObject(jObj);

        // Rows are added to the entries list below in the order they are handed to the adapter:
        // about, CMS buttons, feedback, rate, tell a friend, update, push, beacons, beacon debug,
        // then the three version text rows.
        LinearLayout toReturn = (LinearLayout) inflater.inflate(R.layout.fragment_settings,
                null);

        // ListView - container for entries
        ListView lView = (ListView) toReturn.findViewById(R.id.fragment_settings_entries);

        // Create ActionedEntries
        ArrayList<ActionedEntry> entries = new ArrayList<ActionedEntry>();

        // 'About' row
        if (cio.settings_show_info_about_app) {
            String about_label = getString(R.string.settings_label_about);
            // A simple button row; its doAction runs when CustomTouchListener passes on a touch
            // from the row view.
            ActionedEntry about_entry = new SettingsSimpleButtonView(about_label) {
                @Override
                public void doAction() {

                    EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent("act_settings", "sub_about", "", null).build());

                    InfoAboutAppFragment frag = new InfoAboutAppFragment();
                    // The cast requires the host activity to be a DrawerBaseActivity; any other
                    // host throws ClassCastException when the row is touched.
                    DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
                    parentActivity.showFragmentWithBackstack(frag);
                }
            };
            entries.add(about_entry);
        }

        // CMSButton path for the Settings area
        List<CMSButton> setButtons = ButtonManager.getButtonsListForSettings(getActivity(), jObj);
        // One row per button returned for the settings area, in the order of the returned list; an
        // empty list adds no rows.
        for (CMSButton b : setButtons) {
            ActionedEntry btn_entry = new SettingsCMSButtonView(b) {
                @Override
                public void doAction() {
                    // getButton() returns the button this row was built from, so each row opens
                    // its own fragment. A type without a fragment (url, email, directory...) goes
                    // to CBDelegator, as a drawer pick does.
                    BaseFragment frag = ButtonDelegator.fragmentForButton(getButton(), getActivity());
                    DrawerBaseActivity parent = (DrawerBaseActivity) getActivity();
                    if (frag == null) {
                        new CBDelegator().handle(parent, getButton(), true);
                    } else {
                        parent.showFragmentWithBackstack(frag);
                    }
                }
            };
            entries.add(btn_entry);
        }

        // 'Feedback' row
        if (cio.settings_show_app_feedback) {
            String feedback_label = getString(R.string.settings_label_feedback);
            ActionedEntry feedback_entry = new SettingsSimpleButtonView(feedback_label) {
                @Override
                public void doAction() {
                    // The support address is taken from a ClientInfoObject built at tap time, not
                    // from the cio read in onCreateView.
                    EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent("act_settings", "sub_feedback", "", null).build());

                    // Get email address from ClientInfoObject
                    ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getActivity());
                    String address = cio.support_email_address;

                    // If there is no email, fall back to the default support address
                    if (address.isEmpty()) {
                        address = "support@feedback.example";
                    }

                    // Compose subject information
                    String app_name = getResources().getString(R.string.app_name);
                    String subject = "Application Feedback: " + app_name;

                    // Get the content version
                    String content_version = getResources().getString(R.string.app_version);

                    // Get the pushregistrationID
                    String pushID = getActivity().getSharedPreferences("GoogleCloudMessaging",
                            Context.MODE_PRIVATE).getString("identifier", "not_found");

                    // Compose body
                    String body = "";
                    body += "[System Info] \n";
                    body += "OS Version: " + Build.VERSION.RELEASE + " (APK " + Build.VERSION.SDK_INT + ") \n";
                    body += "App Name: " + app_name + "\n";
                    body += "Content Version: " + content_version + "\n";
                    // If the package lookup throws, the App Version line is skipped and the rest
                    // of the body is still built.
                    try {
                        body += "App Version: " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + " \n";
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    body += "Manufacturer: " + Build.MANUFACTURER + " \n";
                    body += "Model: " + Build.MODEL + " \n";
                    // The comparison ignores case, so a stored value of "NOT_FOUND" also omits the
                    // App ID line.
                    if (!pushID.equalsIgnoreCase("not_found")) {
                        body += "App ID: " + pushID + " \n";
                    }
                    body += "\n";
                    body += "[Questions or Comments] \n";

                    // A SENDTO intent on a mailto URI with the address prefilled, so only mail
                    // apps should match; subject and body travel as extras.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", address, null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, body);

                    String emlString = getActivity().getResources().getString(R.string.stock_email);
                    Intent chooser = Intent.createChooser(emailIntent, emlString);
                    // FLAG_ACTIVITY_NEW_TASK lets the chooser start in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(chooser);
                }
            };
            entries.add(feedback_entry);
        }

        // 'Rate this app' row
        String packageName = getActivity().getPackageName();
        // The row is shown only when the package name does not end in ".aa" and the configuration
        // does not set remove_settings_rate_this_app.
        if (packageName != null && !packageName.endsWith(".aa")
                && !cio.remove_settings_rate_this_app) {
            String rate_label = getString(R.string.settings_label_rate_app);
            ActionedEntry rate_entry = new SettingsSimpleButtonView(rate_label) {
                @Override
                public void doAction() {
                    EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent("act_settings", "sub_rate_this_app", "", null).build());

                    // Always launch the Play Store version
                    ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getActivity());
                    // The store link comes from lp_link_android; a null or empty value makes the
                    // tap do nothing.
                    String playStore = cio.lp_link_android;
                    if (playStore != null && !playStore.equals("")) {

                        Uri uri = Uri.parse(playStore);
                        String query = uri.getQuery();
                        // A link without a query string has no id to extract, so the tap ends
                        // here.
                        if (query == null)
                            return;
                        // The id runs from the end of the query or the first '&', whichever comes
                        // first.
                        int size = query.length();
                        if (query.contains("&"))
                            size = query.indexOf("&");
                        // Skips the first three characters of the query, assumed to be "id="; for
                        // query "id=com.x.y&hl=en", size is 10 and the result is "com.x.y".
                        String packageName = query.substring(3, size);

                        // Opens the market: scheme details page for the extracted id; if no app
                        // handles it, the failure is only logged.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            PLog.t("SettingsFragment:: no activity handles the market link");
                        }
                    }
                }
            };
            entries.add(rate_entry);
        }

        if (cio.settings_tell_a_friend_enabled) {
            // A configured label overrides the stock one; null or empty falls back to the string
            // resource.
            String friend_label = cio.settings_tell_a_friend_label;
            if (friend_label == null || friend_label.isEmpty()) {
                friend_label = getString(R.string.settings_label_tell_a_friend);
            }
            ActionedEntry friend_entry = new SettingsSimpleButtonView(friend_label) {
                @Override
                public void doAction() {

                    // Read at tap time so disable_twitter_sharing reflects the configuration when
                    // the dialog opens.
                    final ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getActivity());

                    EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent("act_settings", "sub_tell_a_friend", "", null).build());

                    final String appName = getActivity().getApplicationContext()
                            .getResources()
                            .getString(R.string.app_name);
                    final String optEmail = getActivity().getApplicationContext()
                            .getResources()
                            .getString(R.string.stock_email);
                    final String optTwitter = getActivity().getApplicationContext()
                            .getResources()
                            .getString(R.string.stock_twitter);
                    ArrayList<String> sharingOptions = new ArrayList<String>();
                    // Email is always option 0; Twitter is added as option 1 only when sharing to
                    // it is not disabled, so the dialog shows one or two choices.
                    sharingOptions.add(optEmail);
                    if (cio.disable_twitter_sharing == false)
                        sharingOptions.add(optTwitter);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            getActivity(),
                            android.R.layout.simple_list_item_1,
                            sharingOptions);

                    String btnNegative = getActivity().getApplicationContext()
                            .getResources()
                            .getString(R.string.stock_cancel);
                    builder.setNegativeButton(btnNegative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The dialog lists the options through the adapter; a pick dismisses it and
                    // calls back with the list position.
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int pos) {
                            // Pick the store link matching the build's store target
                            ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getActivity());
                            String playStore = null;
                            // The store link depends on the store_target resource: amazon_app uses
                            // amazon_app_store_url, google_play uses android_app_url, and any
                            // other value leaves playStore null.
                            String storeType = getActivity().getResources().getString(R.string.store_target);
                            if (storeType.equals("amazon_app")) {
                                playStore = cio.amazon_app_store_url;
                            } else if (storeType.equals("google_play")) {
                                playStore = cio.android_app_url;
                            }
                            // Positions match the order of sharingOptions built above: 0 is email,
                            // 1 is Twitter.
                            if (pos == 0) {
                                emailShare(appName, playStore);
                            } else if (pos == 1) {
                                twitterShare(appName, playStore);
                            }
                        }
                    });
                    builder.show();
                }
            };
            entries.add(friend_entry);
        }

        // Check for Update
        String update_label = getString(R.string.settings_label_update);
        ActionedEntry update_entry = new SettingsSimpleButtonView(update_label) {
            @Override
            public void doAction() {
                // initiate update
                StartupManager sm = new StartupManager(SettingsFragment.this);
                sm.startup(getActivity().getApplicationContext());

                // The toast is shown as soon as startup() returns, without waiting for
                // onStartupFinished, which does nothing here.
                Toast.makeText(getActivity(),
                        getActivity().getResources().getString(
                                R.string.update_succeeded),
                        Toast.LENGTH_LONG).show();
            }
        };
        entries.add(update_entry);

        // Enable push notifications
        String push_label = getString(R.string.settings_label_push);
        // The push preference defaults to true when it has never been saved, so the toggle starts
        // checked on first run.
        boolean push_state = SettingsManager.getBoolean(getActivity(),
                "key_receive_push_enabled",
                true);
        ActionedEntry push_entry = new SettingsToggleOptionView(push_label, push_state) {
            @Override
            public void doAction() {
                PLog.t("SettingsFragment::SettingsToggleOptionView:: push_entry :: doAction");

                EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent("act_settings", "sub_enable_push", "", null).build());

                // isChecked() already holds the new state because the toggle's click handler flips
                // it before calling doAction.
                boolean cur_checked = isChecked();
                SettingsManager.setBoolean(getActivity(), "key_receive_push_enabled", cur_checked);

                // Toggle Geofence monitoring
                boolean is_geo_configured = GeoRegionService.isConfigured(getActivity());
                // Geofence monitoring follows the push setting only when GeoRegionService reports
                // it is configured.
                if (is_geo_configured) {
                    GeoRegionService.toggleGeoEnabled(getActivity(), isChecked());
                }
            }
        };
        entries.add(push_entry);

        // Enable beacon notifications
        // Always enable beacons option if beacons enabled in the apk
        if (((PFApplication) getActivity().getApplication()).appHasBeacons()) {
            String beacons_label = getString(R.string.settings_label_beacons);
            boolean beacons_state = SettingsManager.getBoolean(getActivity(),
                    "key_monitor_beacons_enabled",
                    true);
            ActionedEntry beacon_entry = new SettingsToggleOptionView(beacons_label, beacons_state) {
                @Override
                public void doAction() {
                    PLog.t("SettingsFragment::SettingsToggleOptionView:: beacon_entry :: doAction");

                    EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent("act_settings", "sub_enable_beacons", "", null).build());

                    // Toggle the state of monitor beacons enabled
                    boolean cur_checked = isChecked();
                    SettingsManager.setBoolean(getActivity(), "key_monitor_beacons_enabled", cur_checked);

                    // Toggle the Service state
                    PFApplication app = (PFApplication) getActivity().getApplication();
                    // Besides saving the preference, the application is told to start or stop
                    // beacon monitoring to match the new state.
                    if (cur_checked) {
                        app.turnBeaconsOnFromSettings();
                    } else {
                        app.turnBeaconsOffFromSettings();
                    }
                }
            };
            entries.add(beacon_entry);
        }

        // The beacon debug row is shown only when beacon_android_debug_enable is set in the
        // configuration.
        if (cio.beacon_android_debug_enable) {
            // Show a button to display the beacon debug view
            String beacon_debug_label = getString(R.string.settings_label_beacon_debug);
            ActionedEntry beacon_debug_entry = new SettingsSimpleButtonView(beacon_debug_label) {
                @Override
                public void doAction() {

                    EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent("act_settings", "sub_beacon_debug", "", null).build());

                    BeaconDebugFragment frag = new BeaconDebugFragment();
                    DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
                    parentActivity.showFragmentWithBackstack(frag);
                }
            };
            entries.add(beacon_debug_entry);
        }

        // Geofence debug toggle; created but not added to the list
        String geofence_debug_label = getString(R.string.settings_label_geofence_debug);
        new SettingsToggleOptionView(geofence_debug_label, false) {
            @Override
            public void doAction() {

            }
        };

        // Get the content version
        String content_version = getActivity().getResources().getString(
                R.string.settings_label_content_version)
                + " : " + getString(R.string.app_version);
        // A read-only row combining the content version label and the app_version resource.
        entries.add(new SettingsShowTextView(content_version));

        // Get the current App Version
        try {
            String lbl = getActivity().getResources().getString(
                    R.string.settings_label_app_version);
            // String.valueOf turns a null versionName into the text "null" rather than throwing.
            String val = String.valueOf(getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionName);
            String software_version = String.format("%s : %s", lbl, val);
            // If the package lookup fails, the row is simply not added.
            entries.add(new SettingsShowTextView(software_version));
        } catch (NameNotFoundException e) {}

        // Get the current version code
        try {
            String lbl = getActivity().getResources().getString(
                    R.string.settings_label_version_code);
            String val = String.valueOf(getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionCode);
            String version_code = String.format("%s : %s", lbl, val);
            // Same pattern as the app version row, but showing the numeric versionCode.
            entries.add(new SettingsShowTextView(version_code));
        } catch (NameNotFoundException e) { }

        // Add the entries
        ActionedEntry[] entry_array = new ActionedEntry[entries.size()];
        // The list becomes an array because ActionedListAdapter is built from an ActionedEntry
        // array.
        entries.toArray(entry_array);
        ActionedListAdapter ala = new ActionedListAdapter(entry_array, inflater);
        lView.setAdapter(ala);

        return toReturn;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Base for label-only rows whose action is supplied by an anonymous subclass overriding
     * doAction().
     */
    private static abstract class SettingsSimpleButtonView implements ActionedEntry {
        private String text;

        /**
         * This button/entry is a simple text label.  When touched,
         * the doAction() code is executed.
         *
         * @param text The text label for this button.
         */
        public SettingsSimpleButtonView(String text) {
            this.text = text;
        }

        @Override
        public View makeView(LayoutInflater inflater) {
            LinearLayout toReturn = (LinearLayout) inflater.inflate(
                    R.layout.view_settings_showtext, null);

            if (toReturn != null) {
                TextView tView = (TextView) toReturn
                        .findViewById(R.id.view_settings_showtext_textview);
                tView.setText(text);
            }

            // Touches on the whole row view go through CustomTouchListener, which calls back into
            // this entry's doAction().
            toReturn.setOnTouchListener(new CustomTouchListener(new CustomTouchListener.TouchCaller() {
                @Override
                public void doAction() { SettingsSimpleButtonView.this.doAction(); }
            }));

            return toReturn;
        }
    }

    /**
     * Row built from a CMSButton; it keeps the button so doAction() in the subclass can reach it
     * through getButton().
     */
    private static abstract class SettingsCMSButtonView implements ActionedEntry {
        private CMSButton btn;

        /**
         * This button/entry shows the label of a CMSButton.  When touched,
         * the doAction() code is executed.
         *
         * @param btn The button whose label is shown.
         */
        public SettingsCMSButtonView(CMSButton btn) {
            this.btn = btn;
        }

        public CMSButton getButton() {
            return btn;
        }

        @Override
        public View makeView(LayoutInflater inflater) {
            LinearLayout toReturn = (LinearLayout) inflater.inflate(
                    R.layout.view_settings_showtext, null);

            if (toReturn != null) {
                TextView tView = (TextView) toReturn
                        .findViewById(R.id.view_settings_showtext_textview);
                // The row text is the button's own label, not a string resource.
                tView.setText(btn.getLabel());
            }

            toReturn.setOnTouchListener(new CustomTouchListener(new CustomTouchListener.TouchCaller() {
                @Override
                public void doAction() {
                    SettingsCMSButtonView.this.doAction();
                }
            }));

            return toReturn;
        }
    }


    /**
     * Row with a CheckedTextView whose checked flag is kept in this entry, so doAction() in a
     * subclass can read it through isChecked().
     */
    private static abstract class SettingsToggleOptionView implements ActionedEntry {
        private String text;
        private boolean checked;

        /**
         * This entry can be toggled, and displays a label.
         * When the entry is touched, doAction() is called.
         *
         * @param text The label to display.
         * @param checked The initial state of the option.
         */
        public SettingsToggleOptionView(String text, boolean checked) {
            this.text = text;
            this.checked = checked;
        }

        public boolean isChecked() {
            return this.checked;
        }

        @Override
        public View makeView(LayoutInflater inflater) {
            LinearLayout toReturn = (LinearLayout) inflater.inflate(
                    R.layout.view_settings_toggle, null);

            if (toReturn != null) {
                CheckedTextView tView = (CheckedTextView) toReturn
                        .findViewById(R.id.view_settings_toggle_checkedtext);
                tView.setText(text);
                // The view starts from the value given to the constructor, which the callers read
                // from SettingsManager.
                tView.setChecked(this.checked);
                // Toggle on clicked.
                tView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Update the state of 'checked' before doing anything
                        checked = !((CheckedTextView) v).isChecked(); // toggle the state
                        ((CheckedTextView) v).setChecked(checked);
                        // doAction runs after the field and the view are both updated, so
                        // isChecked() returns the new state.
                        doAction();
                    }
                });

            }

            return toReturn;
        }
    }

    /**
     * Read-only text row; doAction() is empty and no touch listener is attached.
     */
    private static class SettingsShowTextView implements ActionedEntry {
        private String text;

        /**
         * This entry is only a visible/text label, with no actions attached.
         *
         * @param text The label for this entry.
         */
        public SettingsShowTextView(String text) {
            this.text = text;
        }

        @Override
        public void doAction() {

        }

        @Override
        public View makeView(LayoutInflater inflater) {
            LinearLayout toReturn = (LinearLayout) inflater.inflate(
                    R.layout.view_settings_showtext, null);

            if (toReturn != null) {
                TextView tView = (TextView) toReturn
                        .findViewById(R.id.view_settings_showtext_textview);
                tView.setText(text);
            }

            return toReturn;
        }
    }

    @Override
    public void onStartupFinished() {
        //Nothing to do here
    }


    /**
     * Email branch of tell-a-friend; the recipient is left empty so the user picks it in the mail
     * app.
     */
    private void emailShare(String appName, String store) {

        ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getActivity());

        // Compose message and subject
        String address = "";
        String subject = "";
        // The subject stays empty unless tell-a-friend configuration gives a non-empty one.
        if (cio.settings_tell_a_friend_subject != null
                && !cio.settings_tell_a_friend_subject.isEmpty()) {
            subject = cio.settings_tell_a_friend_subject;
        }

        // The tell_a_friend string is formatted with the app name and the store link, in that
        // order.
        String body = getActivity().getApplicationContext()
                .getResources()
                .getString(R.string.tell_a_friend, appName, store);

        String ttlChooser = getActivity().getApplicationContext()
                .getResources()
                .getString(R.string.stock_email);
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", address, null));
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, body);
        EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent("act_share", "sub_tell_a_friend_on_email", "Tell a friend via Email action initiated", null).build());
        Intent i = Intent.createChooser(email, ttlChooser);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Twitter branch of tell-a-friend: targets the installed Twitter app if present, otherwise
     * opens the tweet web intent in a browser.
     */
    private void twitterShare(String appName, String store) {

        String message = getActivity().getApplicationContext()
                .getResources()
                .getString(R.string.tell_a_friend, appName, store);

        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.putExtra(Intent.EXTRA_TEXT, message);
        tweetIntent.setType("text/plain");

        // Lists every activity that accepts a plain-text SEND intent, to search for the Twitter
        // app among them.
        @SuppressWarnings("deprecation")
        List<ResolveInfo> resolvedInfoList = getActivity().getPackageManager().queryIntentActivities(
                tweetIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        boolean resolved = false;
        for (ResolveInfo resolveInfo : resolvedInfoList) {
            // The first matching package wins; setting its class name makes the intent explicit so
            // no chooser is shown.
            if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                tweetIntent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name);
                resolved = true;
                break;
            }
        }
        // The analytics event is sent only on this branch, when the Twitter app was found.
        if (resolved) {
            EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent("act_share", "sub_tell_a_friend_on_twitter", "Tell a friend via Twitter action initiated", null).build());
            startActivity(tweetIntent);
        } else {
            // The message goes into a query parameter, so it must be encoded
            String url = String.format("http://www.twitter.com/intent/tweet?url=%s&text=%s", "", Uri.encode(message));
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }
}
