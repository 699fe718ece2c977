/*
 * Stores the current login session in a private SharedPreferences file and answers whether that
 * session is still usable. createLoginSession writes the valid flag, a timestamp in seconds, the
 * credentials and the display names in one apply. updateAuthTimestamp refreshes only the
 * timestamp, and clearLoginSession removes every key. isExpired compares the stored timestamp with
 * the auth_timeout in minutes from ClientInfoObject, and the getters read single keys with null or
 * false defaults.
 */
package com.fenrero.pfclient.core.authentication;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;

/**
 * A helping class for saving and loading user preferences with regards to the
 * authentication process.
 * 
 */
public class AuthenticationPreferences {
	/**
	 * Every method opens this same file, so clearing it affects all the keys listed below.
	 */
	private static String PREF_NAME = "pf_preferences_authentication";

	private static String CURRENT_AUTH_TIMESTAMP = "current_auth_timestamp";

	private static String DISPLAY_NAME_ONE = "displayname_one";
	private static String DISPLAY_NAME_TWO = "displayname_two";
	private static String USERNAME = "username";
	private static String PASSWORD = "password";
	private static String IS_VALID_LOGIN = "is_valid_login";

	/*
	 * SETTERS
	 */
	public static void createLoginSession(Context context, String username,
			String password, String display_name_one, String display_name_two) {
		PLog.ft("[ AuthenticationPreferences::createLoginSession ] Start");
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean(IS_VALID_LOGIN, true);

		// Timestamps are stored in whole seconds, which is what isExpired assumes.
		long now_timestamp = System.currentTimeMillis() / 1000;
		editor.putLong(CURRENT_AUTH_TIMESTAMP, now_timestamp);

		editor.putString(USERNAME, username);
		editor.putString(PASSWORD, password);

		editor.putString(DISPLAY_NAME_ONE, display_name_one);
		editor.putString(DISPLAY_NAME_TWO, display_name_two);

		// apply queues the write to disk in the background; the in-memory values are visible to
		// readers at once.
		editor.apply();
	}
	
	/**
	 * Restarts the session timer without touching the credentials or the valid flag.
	 */
	public static void updateAuthTimestamp(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		long now_timestamp = System.currentTimeMillis() / 1000;
		editor.putLong(CURRENT_AUTH_TIMESTAMP, now_timestamp);
		
		editor.apply();
	}

	public static void clearLoginSession(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Removes all keys. After this, isValidUser returns false, the string getters return null,
		// and isExpired sees a timestamp of 0 and reports expired.
		editor.clear();
		editor.apply();
	}

	/*
	 * GETTERS
	 */
	private static String getPrefString(Context context, String key) {
		String toReturn = null;
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);

		// A key that was never written, or was cleared, yields null.
		toReturn = pref.getString(key, null);

		return toReturn;
	}

	private static boolean getPrefBoolean(Context context, String key) {
		boolean toReturn = false;
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		toReturn = pref.getBoolean(key, false);
		return toReturn;
	}

	/**
	 * The int default is widened to long, so 0 means no login time has been stored.
	 */
	private static long getPrefLong(Context context, String key, int defValue) {
		long toReturn;
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		toReturn = pref.getLong(key, defValue);
		return toReturn;
	}

	/*
	 * CHECKERS
	 */
	public static boolean isExpired(Context context) {
		// Starts as expired and becomes false only in the single branch below where the session is
		// within its timeout.
		boolean toReturn = true;

		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(context);
		ClientInfoObject.AccessAuth_CMSObject authObj = cio.access_authorization;
		if (authObj != null) {
			long login_timestamp = getPrefLong(context,
					CURRENT_AUTH_TIMESTAMP, 0);
			// auth_timeout is in minutes, for example 30 becomes 1800 seconds.
			long session_duration = authObj.auth_timeout.longValue() * 60L;

			long now_timestamp = System.currentTimeMillis() / 1000;

			// A timeout of zero or less leaves the session reported as expired.
			if (session_duration > 0) {
				long diff = now_timestamp - login_timestamp;
				PLog.ft("[ AuthenticationPreferences::isExpired ] Time difference is %d",
						diff);
				// With a login at T and a 1800-second timeout, a check at T+1000 is not expired
				// and one at T+2000 is. A negative diff, when the clock reads earlier than the
				// login, also counts as expired.
				if (diff >= 0 && diff <= session_duration) {
					PLog.ft("[ AuthenticationPreferences::isExpired ] diff < duration therefore not expired",
							diff);
					toReturn = false;
				}
			} else {
				PLog.ft("[ AuthenticationPreferences::isExpired ] Timeout was not set therefore it's expired...?");
			}
		} else {
			PLog.ft("[ AuthenticationPreferences::isExpired ] No auth object present");
		}

		return toReturn;
	}


	/**
	 * Reports only the stored flag and does not check expiry; callers need isExpired for that.
	 */
	public static boolean isValidUser(Context context) {
		return getPrefBoolean(context, IS_VALID_LOGIN);
	}

	public static String getDisplayNameOne(Context context) {
		return getPrefString(context, DISPLAY_NAME_ONE);
	}

	public static String getDisplayNameTwo(Context context) {
		return getPrefString(context, DISPLAY_NAME_TWO);
	}

	public static String getUsername(Context context) {
		return getPrefString(context, USERNAME);
	}

	public static String getPassword(Context context) {
		return getPrefString(context, PASSWORD);
	}
}
