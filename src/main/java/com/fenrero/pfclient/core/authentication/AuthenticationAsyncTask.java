/*
 * Validates a username and password against the configured auth server off the main thread and
 * reports one of three outcomes. onPreExecute shows a progress dialog. doInBackground builds a
 * JSON body, signs the request path and a SHA-1 body hash with an HMAC, POSTs it, and records
 * isSuccess, isMember and the display names. onPostExecute closes the dialog and calls one of
 * three public handlers. Subclasses override those handlers to react, as AuthenticationActivity
 * does for success, calling super so the stored session is still updated.
 */
package com.fenrero.pfclient.core.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.util.HMACAuthUtil;
import com.fenrero.pfclient.util.SHAUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This task does the HMAC Authentication with the CMS API to validate a member.
 * 
 */
public class AuthenticationAsyncTask extends AsyncTask<Void, Void, Void> {

	private static String USER_AGENT = "PF JSON Fetch";

	/**
	 * Used for resources, the progress dialog, alert dialogs and the preferences context, on both
	 * the worker and main threads.
	 */
	private Activity activity;
	private String username;
	private String password;
	private ProgressDialog pd;
	private String button_id;

	/**
	 * Written in doInBackground and read in onPostExecute. AsyncTask runs these in order, so the
	 * flags need no extra locking.
	 */
	private boolean isSuccess = false;
	/**
	 * True only when a 200 response was parsed and its member flag was true. It stays false on an
	 * empty or missing body, which leads to the not-member handler.
	 */
	private boolean isMember = false;
	private String display_name_one;
	private String display_name_two;

	public AuthenticationAsyncTask(Activity activity, String username,
			String password, String button_id) {
		PLog.ft("New authentication async task created");
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.button_id = button_id;
	}

	public Activity getActivity() {
		return this.activity;
	}

	public String getButtonID() {
		return this.button_id;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String loadingText = activity.getResources().getString(
				R.string.stock_loading);
		// Created on the activity and cancelled in onPostExecute, whatever the outcome.
		pd = new ProgressDialog(activity);
		pd.setMessage(loadingText);
		pd.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		PLog.ft("Running AuthenticationAsyncTask::doInBackground");
		String clientId = activity.getResources().getString(R.string.client_id);
		activity.getResources().getString(R.string.app_version);
		String apiKey = activity.getResources().getString(R.string.hmac_key);
		String apiSecret = activity.getResources()
				.getString(R.string.hmac_secret);

		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(activity);
		final ClientInfoObject.AccessAuth_CMSObject authValuesObj = cio.access_authorization;
		// The id of the configured access-auth set, placed in the request path.
		int authSetId = authValuesObj.accessauth_id;
		HttpURLConnection con = null;

		try {

			/*
			 * Get app url string
			 */
			String url = activity.getResources().getString(R.string.auth_api_server) + "/api/app/%s/accessauth/%s/?apikey=%s";
			// For example, client id c1, auth set 7 and key k give the server base followed by
			// /api/app/c1/accessauth/7/?apikey=k.
			String urlString = String.format(url, clientId, authSetId, apiKey);

			/*
			 * Create JSON body
			 */
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("password", this.password);
			jsonObj.put("username", this.username);
			String json = jsonObj.toString();

			/*
			 * Create post body hash
			 */
			String hash = SHAUtil.SHA1(json);
			// Appends the body hash as a second query parameter, for example
			// ?apikey=k&bodyhash=<sha1 of json>. Because the hash comes from the same json string
			// that is later written as the body, any change to the body must happen before this
			// line.
			String wholeUrl = String.format("%s&bodyhash=%s", urlString, hash);

			/*
			 * Do the POST
			 */
			URL obj = new URL(urlString);
			con = (HttpURLConnection) obj.openConnection();

			/*
			 * Setup the post request
			 */
			con.setRequestMethod("POST");
			con.setDoOutput(true);

			/*
			 * Get the url to hash
			 */
			URL urlObj = new URL(wholeUrl);
			// getFile gives the path plus query without host or scheme, so the signed text is
			// /api/app/c1/accessauth/7/?apikey=k&bodyhash=<hash>.
			String toencode = urlObj.getFile();

			/*
			 * Get the hashed URL string
			 */
			String authed = HMACAuthUtil.calculateRFC2104HMAC(toencode,
					apiSecret);

			/*
			 * Configure our headers with the hash
			 */
			con.setRequestProperty("User-Agent", USER_AGENT);
			con.setRequestProperty("App-Signature", authed);
			con.setRequestProperty("App-Authorization", apiKey);
			con.setRequestProperty("Content-Type", "application/json");

			/*
			 * Write the data into the connection
			 */
			byte[] outputInBytes = json.getBytes("UTF-8");
			OutputStream os = con.getOutputStream();
			try {
				os.write(outputInBytes);
			} finally {
				os.close();
			}

			/*
			 * Run the request
			 */
			int responseCode = con.getResponseCode();

			/*
			 * Check the result and get the data
			 */
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// Set before the body is parsed. A JSONException while parsing resets it to false
				// and turns the result into a general failure.
				isSuccess = true;
				PLog.ft("[ AuthenticationAsyncTask::doInBackground ] Is Success");

				InputStream is = con.getInputStream();
				if (is != null) {
					StringWriter writer = new StringWriter();
					// A null encoding makes IOUtils decode the response with the platform default
					// charset.
					String encoding = null;
					try {
						IOUtils.copy(is, writer, encoding);
					} finally {
						is.close();
					}
					String content = writer.toString();

					if (content != null) {
						JSONObject jObj = new JSONObject(content);
						ServerAuthResponseObject serverObj = new ServerAuthResponseObject(
								jObj);
						if (serverObj.member) {
							PLog.ft("[ AuthenticationAsyncTask::doInBackground ] Is Member");
							isMember = true;
							display_name_one = serverObj.display_one;
							display_name_two = serverObj.display_two;
						} else {
							PLog.ft("[ AuthenticationAsyncTask::doInBackground ] Is Not Member");
							isMember = false;
						}
					}
				}
			}
			/*
			 * Unsuccessful response
			 */
			else {
				isSuccess = false;
				PLog.ft("[ AuthenticationAsyncTask::doInBackground ] Is Not Success");
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			isSuccess = false;
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			isSuccess = false;
			e.printStackTrace();
		} finally {
			// Releases the connection on every path, including after exceptions.
			if (con != null) {
				con.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		pd.cancel();
		// The three outcomes are HTTP 200 with a member flag (success), HTTP 200 without one (not
		// a member), and any other status or error (general failure).
		if (isSuccess) {
			if (isMember) {
				onMemberAuthenticationSuccess();
			} else {
				onMemberAuthenticationFailure();
			}
		} else {
			onAuthenticationFailure();
		}
	}

	/**
	 * Saves the submitted username and password together with the display names from the response,
	 * and stamps the login time.
	 */
	public void onMemberAuthenticationSuccess() {
		AuthenticationPreferences.createLoginSession(activity, username,
				password, display_name_one, display_name_two);
	}

	public void onMemberAuthenticationFailure() {
		// Wipes the whole saved session, so a previously valid login is also lost before the
		// not_member_text dialog is shown.
		AuthenticationPreferences.clearLoginSession(activity);

		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(activity);
		final ClientInfoObject.AccessAuth_CMSObject authValuesObj = cio.access_authorization;
		String message = authValuesObj.not_member_text;
		String okBtn = activity.getResources().getString(android.R.string.ok);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public void onAuthenticationFailure() {
		// Wipes the saved session the same way, then shows failure_text.
		AuthenticationPreferences.clearLoginSession(activity);

		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(activity);
		final ClientInfoObject.AccessAuth_CMSObject authValuesObj = cio.access_authorization;
		String message = authValuesObj.failure_text;
		String okBtn = activity.getResources().getString(android.R.string.ok);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

}
