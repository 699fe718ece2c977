package com.fenrero.pfclient.module.pushnotification;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.util.HMACAuthUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotification
{
	private static final String TAG="GoogleCloudMessaging"; // also used as the preferences file name
	private static String senderId; // project number
	private static String identifier; // unique installation ID
	private static GoogleCloudMessaging googleCloudMessaging;
	private static String registrationId; // registration id as provided by Google
	private final static String PROPERTY_REG_ID = "registration_id";
	private final static String PROPERTY_APP_VERSION = "appVersion";
	private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME =
			"onServerExpirationTimeMs";
	private static final String PROPERTY_IDENTIFIER = "identifier";
	/**
	 * Default lifespan (in milliseconds) of the registration id to be used on the CMS server.
	 *  Will invoke the method {@code register()} after this time elapses even if the
	 *  registration id has not changed.
	 *  <p>
	 *  i.e. 1000 * 60 * 60 * 24 * 7 = 604800000
	 */
	private static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 60 * 60 * 24 * 7;
	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;
	private static Context context;
	
	public static void init(Context context)
	{
		PushNotification.context = context;
		if (PushNotification.deviceHasGoogleAccount() || Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT)
		{
			preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			editor = preferences.edit();
			googleCloudMessaging = GoogleCloudMessaging.getInstance(context);
			identifier = getIdentifier();
			senderId = context.getString(R.string.project_id);
			registrationId = getRegistrationId();
			if (registrationId.length() == 0)
			{
				register();
			}
		}
	}

	/**
	 * Returns a unique ID for this phone
	 *
	 * @return unique ID for this phone
	 */
	private static String getIdentifier() {
		String identifier = preferences.getString(PROPERTY_IDENTIFIER, "");
		if (identifier.length() == 0) {
			UUID uuid;
			uuid = UUID.randomUUID();
			identifier = uuid.toString();
			editor.putString(PROPERTY_IDENTIFIER, identifier);
			editor.commit();
		}
		return identifier;
       
	}

	/**
	 * Gets the registration id to use with push notifications. Returns empty
	 * string if the registration id is expired, or if the app was updated since
	 * the last time we got one.
	 * 
	 * @return the stored registration id, or an empty string
	 */
	private static String getRegistrationId() {
		String registrationId = preferences.getString(PROPERTY_REG_ID, "");
		if (registrationId.length() == 0) {
			return "";
		} else if (isRegistrationExpired()) {
			return "";
		}
		// Check if app was updated; if so, it must clear registration ID
		// since the existing registration ID is not guaranteed to work with
		// the new
		// app version.
		int registeredVersion = preferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion();
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;
	}

	/**
	 * Checks if the registration has expired.
	 * 
	 * <p>
	 * To avoid the scenario where the device sends the registration to the
	 * server but the server loses it, the app re-registers
	 * after REGISTRATION_EXPIRY_TIME_MS.
	 * 
	 * @return true if the registration has expired.
	 */
	private static boolean isRegistrationExpired() {
		long expirationTime = preferences.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
		return System.currentTimeMillis() > expirationTime;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion() {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registers with Google Cloud Messaging, obtaining a registration id.
	 * The registration id will need to be uploaded to the server in order to get push notifications.
	 */
	private static void register() {
		// The retries can take half a minute, so they run beside the app's other tasks, not
		// ahead of them in the serial queue.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				int retry = 0;
				while (true) {
					int attempt = retry + 1;
					if (4 < retry) {
						return null;
					}

					try {
						//register with google
						registrationId = googleCloudMessaging.register(senderId);
						
						//set up uploading registration id to the server.
						String clientId = context.getString(R.string.client_id);
						String key = context.getString(R.string.hmac_key);
						String appVersion = context
								.getString(R.string.app_version);
						String secret = context.getString(R.string.hmac_secret);
						String path = "/api/app/" + clientId
								+ "/notification/" + identifier + "/?apikey="
								+ key;
						JSONObject data = new JSONObject();
						data.put("lang", "en");
						data.put("app_version", appVersion);
						data.put("token", registrationId);
						data.put("platform", "android");
						MessageDigest digest = MessageDigest.getInstance("SHA-1");
						String bodyHash = bytesToHex(digest.digest(data.toString().getBytes()));

						String pathToSign = path + "&bodyhash=" + bodyHash;

						String signature = HMACAuthUtil.calculateRFC2104HMAC(pathToSign, secret);

						HttpClient httpClient = new DefaultHttpClient();
						String serverProtocol = context.getResources().getString(
								R.string.cms_server_protocol);
						String serverName = context.getResources().getString(
								R.string.cms_server_name);
						HttpPost postMethod = new HttpPost(serverProtocol
								+ "://" + serverName + path);
						postMethod.setHeader("Content-Type", "application/json");
						postMethod.addHeader("App-Signature", signature.trim());
						postMethod.addHeader("App-Authorization", key);
						postMethod
								.setEntity(new ByteArrayEntity(data.toString()
										.getBytes("UTF8")));
						HttpResponse response = httpClient.execute(postMethod);
						int responseCode = response.getStatusLine()
								.getStatusCode();
						if (responseCode != 200) {
							System.out.println(response.getStatusLine()
									.getReasonPhrase());
							httpClient.getConnectionManager().shutdown();
							throw new IOException(
									"Received invalid response " + responseCode);
						}
						BufferedReader in = new BufferedReader(
								new InputStreamReader(response.getEntity()
										.getContent()));
						StringBuffer body = new StringBuffer();
						String line;
						try {
							while ((line = in.readLine()) != null) {
								body.append(line);
							}
						} finally {
							in.close();
							httpClient.getConnectionManager().shutdown();
						}
						// we succeeded... record that fact and quit
						int appVersion2 = getAppVersion();
						long expirationTime = System.currentTimeMillis()
								+ REGISTRATION_EXPIRY_TIME_MS;
						editor.putString(PROPERTY_REG_ID, registrationId);
						editor.putInt(PROPERTY_APP_VERSION, appVersion2);
						editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME,
								expirationTime);
						editor.commit();
						return null;
					} catch (IOException ex) {
					} catch (JSONException e) {
					} catch (NoSuchAlgorithmException e) {
					} catch (SignatureException e) {
					}

					if (attempt > 4) { // no more retries
						break;
					}
					// exponentially increasing back off before the next try
					double timeoutDuration = Math.pow(2, attempt) * 1000;
					try {
						Thread.sleep((long) timeoutDuration);
					} catch (InterruptedException e) {
					}
					retry = attempt;
				}

				EasyTracker easyTracker = EasyTracker
						.getInstance(context);
				easyTracker.send(MapBuilder.createEvent("act_push",
						"sub_push_registration_failure",
						"Registration failed, please try again later", null)
						.build());
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static String bytesToHex(byte[] b) {
		String result = "";
		for (int i = 0; i < b.length; i++) {
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	/**
	 * Convenience method to determine if the device has a Google account (gmail) associated with it.
	 *
	 * @return true if the device has a google account
	 */
	private static boolean deviceHasGoogleAccount() {
		AccountManager accountManager = AccountManager.get(context);
		Account[] accountArray = accountManager.getAccountsByType("com.google");
		return 1 <= accountArray.length;
	}
	
}
