/*
 * Stores and reads small pieces of app state in Android SharedPreferences, using one private
 * preferences file per concern: beacon notification days, the secret-word skip day, map overlays
 * and the selected path, general settings, image timestamps and metadata, cached-image metadata,
 * favourites and contest progress. Every method is static and opens its file by name on each call,
 * so the only state shared between calls is what has been written to disk. Day-based checks store
 * today's date as a day/month/year string and later compare it with today's string. Lists and
 * records that need structure (disabled overlays, contest data, image metadata) are kept as JSON
 * text and rebuilt on each read. Writes use commit(), so each change is saved before the method
 * returns.
 */
package com.fenrero.pfclient.module.politician2.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsManager {
    /**
     * Names of the separate SharedPreferences files; keys in different files never collide, so the
     * same key string can mean different things in each file.
     */
    private static final String PREF_IMAGES = "pref_images";
    private static final String PREF_SECRET = "pref_secret";
    private static final String PREF_MAPS = "pref_maps";
    private static final String PREF_CACHE = "pref_cache";
    private static final String PREF_SETTINGS = "pref_settings";

    /**
     * The contest file holds a single entry under CONTESTS, whose value is a JSON object that maps
     * each contest key to its ContestSetting.
     */
    public static final String PREF_CONTESTS = "pref_contest";
    public static final String CONTESTS = "contests";

    public static final String PREF_FAVOURITES = "pref_favourites";
    public static final String PREF_BEACON_LOG = "pref_beacon_log";

    public static final String LAST_NOTIFICATION_TIMESTAMP = "last_notification_timestamp";

    /**
     * Stored in the maps file (PREF_MAPS) by setSelectedDistrict and read back by
     * getSelectedDistrict.
     */
    public static final String SELECTED_PATH = "selected_path";
    private static final String SECRET_SKIP_DAY = "secret_skip_day";
    public static final String MAP_CREATED = "map_created";
    /**
     * Its value equals the literal key that the overlay methods below use in the maps file.
     */
    public static final String OVERLAYS_DISABLED = "overlays_disabled";

    public static final String RUN_COUNT = "key_run_count";

    public static final String SLI_PROMPT_COUNT = "sli_prompt_count";
    public static final String GEOFENCE_NOTIF_ENABLED = "key_geofence_notifs";
    public static final String MONITOR_BEACONS_ENABLED = "key_monitor_beacons_enabled";
    public static final String RECEIVE_PUSH_ENABLED = "key_receive_push_enabled";

    public static final String SHOWN_INTRO_VIDEO = "shown_intro_video";

    public static final String LAST_TIMESTAMP = "key_last_timestamp";
    public static final String DIRECTORY_VERSION = "key_directory_version";

    public static final String ANDROID_SECONDARY_SPLASH = "android_secondary_splash";

    /**
     * Removes every beacon's recorded day at once, so wasBeaconNotificationShownToday returns
     * false for all ids until they are set again.
     */
    public synchronized static void clearBeaconNotifications(Context appContext) {
        SharedPreferences settings = appContext.getSharedPreferences(PREF_BEACON_LOG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Returns true only when the id is non-empty and its stored day string equals today's string;
     * a missing id, an empty id or a day from any earlier date gives false.
     */
    public synchronized static boolean wasBeaconNotificationShownToday(Context appContext, String id) {
        boolean toReturn = false;

        SharedPreferences settings = appContext.getSharedPreferences(PREF_BEACON_LOG, Context.MODE_PRIVATE);
        if (id != null && !id.isEmpty()) {
            String dateSet = settings.getString(id, null);
            if (dateSet != null && !dateSet.isEmpty()) {
                Date today = new Date();

                // The comparison is done on formatted strings in the device's default time zone,
                // so "today" rolls over at local midnight rather than after 24 hours have passed.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                String todayString = sdf.format(today);
                if (todayString.equals(dateSet)) {
                    toReturn = true;
                }
            }
        }

        return toReturn;
    }

    /**
     * Records today's day string under the id, replacing any older day; the format must stay the
     * same as the one in wasBeaconNotificationShownToday or the strings will never match.
     */
    public synchronized static void setBeaconNotificationShownToday(Context appContext, String id) {
        SharedPreferences settings = appContext.getSharedPreferences(PREF_BEACON_LOG, Context.MODE_PRIVATE);

        Date today = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String todayString = sdf.format(today);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(id,todayString);
        editor.commit();
    }

    /**
     * Same day-string check as the beacon log, but against the single SECRET_SKIP_DAY key in the
     * secret file; an absent or empty value means no skip.
     */
    public static boolean isSecretWordDaySkip(Context appContext) {
        boolean toReturn = false;

        SharedPreferences settings = appContext.getSharedPreferences(PREF_SECRET, Context.MODE_PRIVATE);
        String skipDay = settings.getString(SECRET_SKIP_DAY,null);
        if (skipDay != null && !skipDay.isEmpty()) {
            Date today = new Date();

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String todayString = sdf.format(today);

            if (todayString.equals(skipDay)) {
                toReturn = true;
            }
        }

        return toReturn;
    }

    public static void setSecretWordDaySkip(Context appContext) {
        SharedPreferences settings = appContext.getSharedPreferences(PREF_SECRET, Context.MODE_PRIVATE);

        Date today = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String todayString = sdf.format(today);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SECRET_SKIP_DAY,todayString);
        editor.commit();
    }

    /**
     * Writes an empty string instead of removing the key; isSecretWordDaySkip treats the empty
     * value the same as an absent one.
     */
    public static void clearSecretWordDaySkip(Context appContext) {
        SharedPreferences settings = appContext.getSharedPreferences(PREF_SECRET, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SECRET_SKIP_DAY,"");
        editor.commit();
    }

    /**
     * Returns the disabled overlay keys in their stored order, or null when the stored text cannot
     * be parsed as a JSON array.
     */
    public static String[] getDisabledOverlays(Context appContext) {
        SharedPreferences settings = appContext.getSharedPreferences(PREF_MAPS, Context.MODE_PRIVATE);
        String stored_raw = settings.getString("overlays_disabled", "");

        String[] toReturn = null;
        JSONArray stored_json = null;

        try {
            // When nothing has been stored the default "" is not valid JSON, so parsing throws and
            // the method returns null, not an empty array; callers must handle null.
            stored_json = new JSONArray(stored_raw);
            ArrayList<String> contents = new ArrayList<String>();
            for (int i=0; i<stored_json.length(); i++) {
                String cur_string = stored_json.getString(i);
                contents.add(cur_string);
            }

            toReturn = new String[contents.size()];
            contents.toArray(toReturn);
        } catch (JSONException e) {
            PLog.t("JSONException : " + e.toString());
        }

        return toReturn;
    }

    /**
     * Adds the key to the stored JSON array only if it is not already present, so the list never
     * holds duplicates, and always writes the array back afterwards.
     */
    public static void addDisabledOverlay(Context appContext, String key) {
        SharedPreferences settings = appContext.getSharedPreferences(PREF_MAPS, Context.MODE_PRIVATE);
        String stored_raw = settings.getString("overlays_disabled", "");

        // Starts as an empty array, so that an unset preference yields a one-element array such as
        // ["k"] once the key is added.
        JSONArray stored_json = new JSONArray();
        boolean absent = true;
        try {
            // Nothing stored yet: start from the empty array
            if (!stored_raw.isEmpty()) {
                stored_json = new JSONArray(stored_raw);
            }

            // Stops scanning at the first match; for a stored ["a","b"] and key "b" absent becomes
            // false on the second element and nothing is appended.
            for (int i=0; i<stored_json.length() && absent; i++) {
                String cur_string = stored_json.getString(i);
                if (key.equals(cur_string)) {
                    absent = false;
                }
            }

            if (absent) {
                stored_json.put(key);
            }
        }  catch (JSONException e) {
            PLog.t("JSONException : " + e.toString());
        }

        SharedPreferences.Editor map_editor = settings.edit();
        map_editor.putString("overlays_disabled", stored_json.toString());
        map_editor.commit();
    }

    /**
     * Linear scan of the stored array that stops at the first match; unset or unreadable data is
     * logged and treated as not disabled.
     */
    public static boolean isOverlayDisabled(Context appContext, String key) {
        boolean isDisabled = false;

        SharedPreferences settings = appContext.getSharedPreferences(PREF_MAPS, Context.MODE_PRIVATE);
        String stored_raw = settings.getString("overlays_disabled", "");
        try {
            JSONArray stored_json = new JSONArray(stored_raw);
            for (int i=0; i<stored_json.length() && !isDisabled; i++) {
                String cur_string = stored_json.getString(i);
                if (key.equals(cur_string)) {
                    isDisabled = true;
                }
            }
        } catch (JSONException e) {
            PLog.t("JSONException : " + e.toString());
        }

        return isDisabled;
    }

    /**
     * Rebuilds the array without any element equal to key, so every copy is dropped; for
     * ["a","b","a"] and key "a" the saved list is ["b"].
     */
    public static void removeDisabledOverlay(Context appContext, String key) {
        SharedPreferences settings = appContext.getSharedPreferences(PREF_MAPS, Context.MODE_PRIVATE);
        String stored_raw = settings.getString("overlays_disabled", "");

        try {
            JSONArray saving_json = new JSONArray();
            // When nothing is stored, parsing "" throws before the write, so the preference stays
            // unset and only a log line is produced.
            JSONArray stored_json = new JSONArray(stored_raw);
            for (int i=0; i<stored_json.length(); i++) {
                String cur_string = stored_json.getString(i);
                if (!key.equals(cur_string)) {
                    saving_json.put(cur_string);
                }
            }

            SharedPreferences.Editor map_editor = settings.edit();
            map_editor.putString("overlays_disabled", saving_json.toString());
            map_editor.commit();
        } catch (JSONException e) {
            PLog.t("JSONException : " + e.toString());
        }

    }

    /**
     * The only getter here that tolerates a null context, returning null in that case as well as
     * when no path has been saved.
     */
    public static String getSelectedDistrict(Context appContext) {
        String toReturn = null;
        if (appContext != null) {
            SharedPreferences settings = appContext.getSharedPreferences(PREF_MAPS, Context.MODE_PRIVATE);

            if (settings != null) {
                toReturn = settings.getString(SELECTED_PATH,null);
            }
        }
        return toReturn;
    }

    public static void setSelectedDistrict(Context appContext, String path_name) {
        SharedPreferences settings = appContext.getSharedPreferences(PREF_MAPS, Context.MODE_PRIVATE);

        SharedPreferences.Editor settings_editor = settings.edit();
        settings_editor.putString(SELECTED_PATH, path_name);
        settings_editor.commit();
    }

    /**
     * The generic getters and setters below all use the PREF_SETTINGS file, so a key read with
     * getInt must have been written with setInt or a matching int value.
     */
    public static int getInt(Context appContext, String key, int defValue) {
        SharedPreferences settingsPref = appContext.getSharedPreferences(PREF_SETTINGS, Context.MODE_PRIVATE);

        int toReturn = settingsPref.getInt(key, defValue);

        return toReturn;
    }

    /**
     * The Activity overloads just forward its application context, so both forms read and write
     * the same file.
     */
    public static String getString(Activity activity, String key, String defValue) {
        return getString(activity.getApplicationContext(), key, defValue);
    }

    public static String getString(Context appContext, String key, String defValue) {
        SharedPreferences settingsPref = appContext.getSharedPreferences(PREF_SETTINGS, Context.MODE_PRIVATE);
        String toReturn = settingsPref.getString(key, defValue);

        return toReturn;
    }

    public static boolean getBoolean(Activity activity, String key, boolean defValue) {
        return getBoolean(activity.getApplicationContext(), key, defValue);
    }

    public static boolean getBoolean(Context appContext, String key, boolean defValue) {
        SharedPreferences settingsPref = appContext.getSharedPreferences(PREF_SETTINGS, Context.MODE_PRIVATE);
        boolean toReturn = settingsPref.getBoolean(key, defValue);

        return toReturn;
    }

    public static void setInt(Activity activity, String key, int value) {
        setInt(activity.getApplicationContext(), key, value);
    }

    public static void setInt(Context appContext, String key, int value) {
        SharedPreferences settings = appContext.getSharedPreferences(PREF_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor settings_editor = settings.edit();
        settings_editor.putInt(key, value);
        settings_editor.commit();
    }

    public static void setBoolean(Context appContext, String key, boolean value) {
        SharedPreferences settings = appContext.getSharedPreferences(PREF_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor settings_editor = settings.edit();
        settings_editor.putBoolean(key, value);
        settings_editor.commit();
    }

    public static int getTimestamp(Activity activity, String key) {
        return getTimestamp(activity.getApplicationContext(), key);
    }

    /**
     * Image timestamps share the PREF_IMAGES file with CMS image JSON; -1 is returned when the key
     * has never been set.
     */
    public static int getTimestamp(Context appContext, String key) {
        int toReturn = -1;

        SharedPreferences settings = appContext.getSharedPreferences(PREF_IMAGES, Context.MODE_PRIVATE);
        toReturn = settings.getInt(key, -1);

        return toReturn;
    }

    /**
     * Reads the debug flag from the client info object built by
     * ClientInfoObject.initFromJSONManager on every call, so there is no cached copy to
     * invalidate.
     */
    public static boolean isGeoDebugEnabled(Context appContext) {
        ClientInfoObject cio = ClientInfoObject.initFromJSONManager(appContext);

        boolean toReturn = cio.geo_enable_debug;
        return toReturn;
    }

    /**
     * A favourite is recorded by the presence of its key alone; the stored boolean value is never
     * read.
     */
    public static boolean isFavourite(Context appContext, String entityID) {
        SharedPreferences fav_prefs = appContext.getSharedPreferences(PREF_FAVOURITES, Context.MODE_PRIVATE);
        return fav_prefs.contains(entityID);
    }

    /**
     * Returns all keys in the favourites file in whatever order getAll's map gives them, so
     * callers should not rely on any ordering.
     */
    public static String[] allFavourites(Context appContext) {
        SharedPreferences fav_prefs = appContext.getSharedPreferences(PREF_FAVOURITES, Context.MODE_PRIVATE);
        Map<String,?> allFavs = fav_prefs.getAll();
        Set<String> all_keys = allFavs.keySet();
        String[] key_array = all_keys.toArray(new String[all_keys.size()]);
        return key_array;
    }

    public static void clearAllFavourites(Context appContext) {
        SharedPreferences fav_prefs = appContext.getSharedPreferences(PREF_FAVOURITES, Context.MODE_PRIVATE);
        SharedPreferences.Editor fav_prefs_editor = fav_prefs.edit();
        fav_prefs_editor.clear();
        fav_prefs_editor.commit();
    }

    public static void favourite(Context appContext, String entityID) {
        SharedPreferences fav_prefs = appContext.getSharedPreferences(PREF_FAVOURITES, Context.MODE_PRIVATE);
        SharedPreferences.Editor fav_prefs_editor = fav_prefs.edit();
        // Always stores true; writing the same id twice leaves a single entry.
        fav_prefs_editor.putBoolean(entityID, true);
        fav_prefs_editor.commit();
    }

    /**
     * Removing an id that was never favourited has no effect on the stored set.
     */
    public static void unfavourite(Context appContext, String entityID) {
        SharedPreferences fav_prefs = appContext.getSharedPreferences(PREF_FAVOURITES, Context.MODE_PRIVATE);
        SharedPreferences.Editor fav_prefs_editor = fav_prefs.edit();
        fav_prefs_editor.remove(entityID);
        fav_prefs_editor.commit();
    }

    public static void setTimestamp(Activity activity, String key, int value) {
        setTimestamp(activity.getApplicationContext(), key, value);
    }

    public static void setTimestamp(Context appContext, String key, int value) {
        SharedPreferences image_prefs = appContext.getSharedPreferences(PREF_IMAGES, Context.MODE_PRIVATE);
        SharedPreferences.Editor image_prefs_editor = image_prefs.edit();
        image_prefs_editor.putInt(key, value);
        image_prefs_editor.commit();
    }

    public static void setJSONForCMSImage(Activity activity, String key, JSONObject value) {
        setJSONForCMSImage(activity.getApplicationContext(), key, value);
    }

    /**
     * Stores the object as JSON text under the key in PREF_IMAGES; getJSONForCMSImage parses it
     * back into a new object.
     */
    public static void setJSONForCMSImage(Context appContext, String key, JSONObject value) {
        String json_string = value.toString();

        SharedPreferences image_prefs = appContext.getSharedPreferences(PREF_IMAGES, Context.MODE_PRIVATE);
        SharedPreferences.Editor image_prefs_editor = image_prefs.edit();
        image_prefs_editor.putString(key, json_string);
        image_prefs_editor.commit();
    }

    /**
     * A JSONObject that holds one contest's prompt count and entered flag, so it can be stored
     * directly as a value inside the contest dictionary.
     */
    public static class ContestSetting extends JSONObject {
        public static final String CONTEST_PROMPT_COUNT = "contest_prompt_count";
        public static final String CONTEST_ENTERED = "contest_entered";

        /**
         * Copies the source by serialising and reparsing it, so later changes to either object do
         * not affect the other.
         */
        public ContestSetting(JSONObject jObj) throws JSONException {
            super(jObj.toString());
        }

        /**
         * Both puts use fixed non-null keys and plain values, so the empty catch blocks only guard
         * the checked exception that put declares.
         */
        public ContestSetting(int count, boolean entered) {
            try {
                put(CONTEST_PROMPT_COUNT, count);
            } catch (JSONException e) {

            }
            try {
                put(CONTEST_ENTERED, entered);
            } catch (JSONException e) {

            }
        }

        /**
         * Falls back to a fresh record with count 0 and entered false when the source cannot be
         * copied.
         */
        public static ContestSetting instanceOf(JSONObject jObj) {
            ContestSetting setting;
            try {
                setting = new ContestSetting(jObj);
            } catch (JSONException e) {
                setting = new ContestSetting(0, false);
            }

            return setting;
        }

        /**
         * optInt and optBoolean return 0 and false when a field is missing or of the wrong type,
         * so partial records still read as defaults.
         */
        public int getPromptCount() {
            return optInt(CONTEST_PROMPT_COUNT);
        }

        public boolean getEntered() {
            return optBoolean(CONTEST_ENTERED);
        }

        public void setPromptCount(int count) throws JSONException {
            put(CONTEST_PROMPT_COUNT, count);
        }

        public void setEntered(boolean entered) throws JSONException {
            put(CONTEST_ENTERED, entered);
        }
    }

    /**
     * Read-modify-write of the whole contest dictionary: loads it, replaces the entry for key,
     * then saves the full JSON text again.
     */
    public static void setContestData(Context context, String key, ContestSetting setting) {
        SharedPreferences settingsPref = context.getSharedPreferences(PREF_CONTESTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor contest_prefs_editor = settingsPref.edit();

        //JSON object; [key:(JSONobject)]
        String contestString = settingsPref.getString(CONTESTS, null);
        JSONObject contestDict = new JSONObject();
        if (contestString != null) {
            try {
                // If the stored text fails to parse, contestDict stays empty, so the next save
                // keeps only the entry being written and drops every other contest.
                contestDict = new JSONObject(contestString);
            } catch (JSONException e) {

            }
        }

        try {
            // Example: with {"a":{...}} stored, saving key "b" yields {"a":{...},"b":{...}};
            // saving "a" again replaces only that entry.
            contestDict.put(key, setting);

            String updatedDictString = contestDict.toString();
            contest_prefs_editor.putString(CONTESTS, updatedDictString);
            contest_prefs_editor.commit();
        } catch (JSONException e) {

        }
    }

    public static ContestSetting getContestData(Activity activity, String key) {
        return getContestData(activity.getApplicationContext(), key);
    }

    /**
     * Always returns a usable object, with count 0 and entered false when the file, the key or the
     * entry is missing or unreadable.
     */
    public static ContestSetting getContestData(Context context, String key) {
        ContestSetting toReturn = new ContestSetting(0, false);

        SharedPreferences settingsPref = context.getSharedPreferences(PREF_CONTESTS, Context.MODE_PRIVATE);
        String contestString = settingsPref.getString(CONTESTS, null);
        if (contestString != null) {
            JSONObject contestDict = new JSONObject();
            try {
                contestDict = new JSONObject(contestString);
            } catch (JSONException e) {

            }

            JSONObject contestJSON = contestDict.optJSONObject(key);
            if (contestJSON != null) {
                try {
                    // The result is a copy of the stored entry, so any change made through its
                    // setters is kept only after passing it to setContestData.
                    toReturn = new ContestSetting(contestJSON);
                } catch (JSONException e) {

                }
            }
        }
        return toReturn;
    }

    public static JSONObject getJSONForCMSImage(Activity activity, String key) {
        return getJSONForCMSImage(activity.getApplicationContext(), key);
    }

    /**
     * Returns null both when the key was never set (the default "" fails to parse) and when the
     * stored text is not a valid JSON object.
     */
    public static JSONObject getJSONForCMSImage(Context appContext, String key) {
        JSONObject toReturn = null;

        SharedPreferences settings = appContext.getSharedPreferences(PREF_IMAGES, Context.MODE_PRIVATE);
        String json_string = settings.getString(key, "");

        try {
            toReturn = new JSONObject(json_string);
        } catch (JSONException e) {
            // New or damaged image metadata
        }

        return toReturn;
    }

    public static JSONObject getJSONForCachedImage(Activity activity, String key) {
        return getJSONForCachedImage(activity.getApplicationContext(), key);
    }

    /**
     * Works like getJSONForCMSImage but reads the separate PREF_CACHE file, so cached-image and
     * CMS-image metadata under the same key do not overwrite each other.
     */
    public static JSONObject getJSONForCachedImage(Context context, String key) {
        JSONObject toReturn = null;

        SharedPreferences settings = context.getSharedPreferences(PREF_CACHE, Context.MODE_PRIVATE);
        String json_string = settings.getString(key, "");
        try {
            toReturn = new JSONObject(json_string);
        } catch (JSONException e) {
            // New or damaged image metadata
        }

        return toReturn;
    }

    public static void setJSONForCachedImage(Activity activity, String key, JSONObject value) {
        setJSONForCachedImage(activity.getApplicationContext(), key, value);
    }

    /**
     * Replaces any earlier value for the key in PREF_CACHE with the object's JSON text, which
     * getJSONForCachedImage parses back on read.
     */
    public static void setJSONForCachedImage(Context context, String key, JSONObject value) {
        String json_value = value.toString();

        SharedPreferences cache_prefs = context.getSharedPreferences(PREF_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor cache_prefs_editor = cache_prefs.edit();
        cache_prefs_editor.putString(key, json_value);
        cache_prefs_editor.commit();
    }
}
