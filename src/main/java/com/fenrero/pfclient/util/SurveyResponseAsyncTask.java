/*
 * Submits a contest survey answer (full name and email) in the background. doInBackground creates
 * a throwaway login and registers it with a POST. Only when the server answers 200 does it send
 * the answers with a PUT using HTTP Basic auth for that login. Both requests go to the base URL in
 * R.string.survey_api_server, and each uses its own DefaultHttpClient that is shut down
 * afterwards. Failures are logged and swallowed, and onPostExecute shows the contest-finished
 * dialog on the UI thread whatever the outcome.
 */
package com.fenrero.pfclient.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Base64;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyResponseAsyncTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Used for string resources, for ClientInfoObject and to build the result dialog.
	 */
	private Context context;

	/**
	 * Sent as answer 0, with email as answer 1.
	 */
	private String full_name;
	private String email;

	public SurveyResponseAsyncTask(Context c, String n, String e) {
		this.context = c;
		this.full_name = n;
		this.email = e;
	}

	/**
	 * The username comes from the millisecond timestamp, so two tasks started in the same
	 * millisecond produce the same username; the password is random.
	 */
	private String[] getLoginPair() {
		PLog.log("RateAppActivity::RateAsyncTask::getLoginPair()", "Creating new pair");
		long nowM = Calendar.getInstance().getTimeInMillis();
		String username = "user_survery_resp" + nowM;
		// 16 random bytes encode to 22 URL-safe characters with no padding or line break, so the
		// password is the fixed prefix plus 22 characters.
		byte[] secret = new byte[16];
		new SecureRandom().nextBytes(secret);
		String password = "password_survey_resp"
				+ Base64.encodeToString(secret, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);

		String[] loginPair = { username, password };
		return loginPair;
	}

	private boolean registerUser(String u, String p) {
		String baseUrl = context.getString(R.string.survey_api_server);
		// The username is part of the path, so the registration URL differs for each login.
		String userUrl = "/api/user/" + u + "/";

		boolean toReturn = false;

		HttpClient httpClient = new DefaultHttpClient();

		HttpPost postMethod = new HttpPost(baseUrl + userUrl);

		postMethod.setHeader("Content-Type", "application/json");
		JSONObject json = new JSONObject();
		try {
			json.put("password", p);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			postMethod.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));

			HttpResponse response = httpClient.execute(postMethod);
			int responseCode = response.getStatusLine().getStatusCode();

			// Only a 200 counts as success. A 409 gets its own log line, and every other code,
			// like any caught exception, leaves the result false.
			if (responseCode == 409) {
				PLog.log("RateAppActivity::rateAsyncTask", "Registration Failure!");
			} else if (responseCode == 200) {
				PLog.log("RateAppActivity::rateAsyncTask", "Success!");
				toReturn = true;
			} else {
				PLog.log("RateAppActivity::rateAsyncTask", "Failure!");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Runs after the catch blocks as well, because none of them returns early.
		httpClient.getConnectionManager().shutdown();
		return toReturn;
	}

	private void sendSurveyData(String u, String p) {
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(context);
		int surveyID = cio.contest_survey_id.intValue();
		
		String baseUrl = context.getString(R.string.survey_api_server);
		String surveyUrl = "/api/survey/" + surveyID + "/response/";

		DefaultHttpClient httpClient = new DefaultHttpClient();

		new BasicResponseHandler();

		// using basic auth for authentication
		String auth = u + ":" + p;
		// For the login "u" with password "p", "u:p" becomes "Basic dTpw". NO_WRAP stops a line
		// break from entering the header.
		String authString = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);

		PLog.log("sendSurveyData", "Sending survey data");
		try {
			JSONObject json = new JSONObject();
			// The body has the form
			// {"id":surveyID,"answers":[{"id":0,"text":name},{"id":1,"text":email}]}.
			json.put("id", surveyID);

			JSONObject nameJsonObj = new JSONObject();
			nameJsonObj.put("id", 0);
			nameJsonObj.put("text", this.full_name);

			JSONObject emailJsonObj = new JSONObject();
			emailJsonObj.put("id", 1);
			emailJsonObj.put("text", this.email);

			JSONArray jArray = new JSONArray();
			jArray.put(nameJsonObj);
			jArray.put(emailJsonObj);
			json.put("answers", jArray);
			
			PLog.log("test", json.toString());

			HttpPut putMethod = new HttpPut(baseUrl + surveyUrl);

			putMethod.setHeader("Content-Type", "application/json");
			putMethod.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
			putMethod.setHeader("Authorization", authString);

			HttpResponse response = httpClient.execute(putMethod);

			// The status is only logged. Nothing depends on whether the PUT succeeded.
			PLog.log("RateAppActivity", "Response Code:" + response.getStatusLine().getStatusCode() + " Response:"
					+ response.getStatusLine().getReasonPhrase());
		} catch (JSONException e) {
			PLog.log("RateAppActivity", "JSON error occured");
		} catch (UnsupportedEncodingException e) {
			PLog.log("RateAppActivity", "Unsupported encoding exception");
		} catch (ClientProtocolException e) {
			PLog.log("RateAppActivity", "Client protocol exception");
		} catch (IOException e) {
			PLog.log("RateAppActivity", "IOException");
		}

		httpClient.getConnectionManager().shutdown();
		PLog.log("sendSurveyData", "Survey data sent");
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// Element 0 is the username and element 1 the password, the same order getLoginPair
		// builds.
		String[] loginpair = getLoginPair();
		String username = loginpair[0];
		String password = loginpair[1];

		// Create a new anonymous user, named after the current time in milliseconds. If user creation is
		// successful, then post the survey response.
		if (registerUser(username, password)) {
			sendSurveyData(username, password);
		}

		PLog.log("doInBackground", "DONE");

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// Runs on the UI thread after doInBackground finishes, whether or not anything was sent.
		AlertDialog.Builder resultDialog = new AlertDialog.Builder(this.context);
		String msg = this.context.getResources().getString(R.string.contest_finished_message);
		resultDialog.setMessage(msg);
		resultDialog.setTitle("");
		String ok = this.context.getResources().getString(R.string.stock_ok);
		// The empty listener still adds the OK button, and tapping it closes the dialog.
		resultDialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
			}
		});

		resultDialog.create().show();
	}

}
