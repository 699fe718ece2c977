/*
 * Posts a user's question to the question-service URL with Basic authentication in the background,
 * then passes the question and a result string to the fragment on the UI thread. The result is the
 * raw JSON body when an answer is found; otherwise it is a localized message, or the literal "401"
 * on an authorization failure. Analytics are logged along the way: one event per completed
 * request, an error event for any non-200 status, a bad-authorization event carrying the stored
 * ID, the response time, and whether an answer was found. The caller supplies the credentials, URL
 * and filters.
 */
package com.fenrero.pfclient.module.watsonqa.data;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.watsonqa.fragment.WatsonBaseFragment;
import com.fenrero.pfclient.util.analytic.Analytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatsonQuestionAsyncTask extends AsyncTask<String, Void, String> {

	private URL url;
	private String user;
	private String pass;
	private String filters;
	private WatsonBaseFragment watFrag;
	/**
	 * res and context are taken from the fragment at construction and used from the background
	 * thread.
	 */
	private Resources res;
	private Context context;
	/**
	 * Set in doInBackground and read in onPostExecute; AsyncTask makes the write visible to the UI
	 * thread.
	 */
	private String question;
	private String targetData;

	public WatsonQuestionAsyncTask(String user, String pass, String url, String watsonFilters, String targetData, WatsonBaseFragment watFrag) {
		this.user = user;
		this.pass = pass;
		this.filters = watsonFilters;
		this.watFrag = watFrag;
		this.res = watFrag.getResources();
		this.context = watFrag.getActivity();
		this.targetData = targetData;

		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected String doInBackground(String... field) {

		// Only the first argument is read.
		question = field[0];

		// This message is returned when an IOException or JSONException is caught.
		String retVal = res.getString(R.string.watson_unavailable);

		// A null or empty question returns the prompt message without opening a connection.
		if (question == null || question.equals("")) {
			retVal = res.getString(R.string.watson_please_enter);
		} else {
			HttpURLConnection con = null;
			try {

				con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/json");
				con.setRequestProperty("Accept", "application/json");
				con.setRequestProperty("X-SyncTimeout", "30");

				String up = user + ":" + pass;

				// For example, user "u" and password "p" give "u:p", which encodes to "dTpw".
				String authEnc = Base64.encodeToString(up.getBytes(), Base64.NO_WRAP);
				con.setRequestProperty("Authorization", "Basic " + authEnc);

				JSONObject QJson = new JSONObject();
				QJson.put("questionText", question);
				QJson.put("formattedAnswer", true);

				// filters are optional; invalid ones are left out
				try {
					JSONArray filter_array = new JSONArray(filters);

					QJson.put("filters", filter_array);
				} catch (JSONException e) {
				}

				JSONObject WatsonJSON = new JSONObject();
				WatsonJSON.put("question", QJson);

				Log.d("WATSON", WatsonJSON.toString());
				
				// Timing starts before the body is written, so the measured time covers upload,
				// server work and reading the reply.
				long startTime = System.currentTimeMillis();

				byte[] outputInBytes = WatsonJSON.toString().getBytes("UTF-8");
				OutputStream os = con.getOutputStream();
				os.write(outputInBytes);
				os.close();

				// getResponseCode does not throw on error statuses, so 500 and 401 arrive here as
				// numbers.
				int resp = con.getResponseCode();
				
				// This event is logged for every request that gets a status, whatever the status
				// is.
				Analytics.googleAndServerAnalytic(context, WatsonQAAnalytics.WATSON_ACTION, WatsonQAAnalytics.SUBACTION_WAT_PHONE, null);
				
				if(resp != 200)
				{
					Analytics.googleAndServerAnalytic(context, WatsonQAAnalytics.WATSON_ACTION, WatsonQAAnalytics.SUBACTION_WAT_API_ERROR, Integer.toString(resp));
				}
				
				
				// Only 500 and 401 get their own handling. Other error statuses reach
				// getInputStream, which throws IOException for codes of 400 and above, so the
				// result is the unavailable message.
				if (resp == 500) {
					retVal = res.getString(R.string.watson_unavailable);
				} else if (resp == 401) {

					String watsonID = WatsonQACredManager.getValue(context, WatsonQACredManager.WATSON_QAAPI_ID);
					Analytics.googleAndServerAnalytic(context, WatsonQAAnalytics.WATSON_ACTION, WatsonQAAnalytics.SUBACTION_WAT_BAD_AUTHORIZATION, watsonID);
					
					
					retVal = "401";
				} else {

					BufferedReader br = new BufferedReader(new InputStreamReader((con.getInputStream())));

					StringBuilder sb = new StringBuilder();
					String output;
					while ((output = br.readLine()) != null) {
						sb.append(output);
					}
					br.close();

					long endTime = System.currentTimeMillis();
					long timetime = endTime - startTime;
					// For example, 1250 ms becomes 1.25 seconds.
					float timet = timetime / 1000F;

					Analytics.googleAndServerAnalytic(context, WatsonQAAnalytics.WATSON_ACTION, WatsonQAAnalytics.SUBACTION_WAT_API_RESPONSE_TIME, Float.toString(timet));
				 
					
					// determine if it was understood or not ~ > no answer (unknown for outside)
					JSONObject sur = new JSONObject(sb.toString());
					// This local variable hides the question field, so the analytics calls below
					// use this.question to log the user's text.
					JSONObject question = sur.getJSONObject("question");
					JSONArray answers = question.getJSONArray("answers");
					// Only the first answer is checked; an empty array or a missing field throws
					// JSONException, which gives the unavailable message.
					JSONObject answer = answers.getJSONObject(0);
					String text = answer.getString("text");

					// A first answer whose text is exactly "${noAnswer}" is reported as no answer,
					// with the question as the analytics label.
					if (text.equals("${noAnswer}")) {
						Analytics.googleAndServerAnalytic(context, WatsonQAAnalytics.WATSON_ACTION, WatsonQAAnalytics.SUBACTION_WAT_Q_AND_NO_A, this.question);
					
						
						retVal = res.getString(R.string.watson_no_answer);
					} else {	
						Analytics.googleAndServerAnalytic(context, WatsonQAAnalytics.WATSON_ACTION, WatsonQAAnalytics.SUBACTION_WAT_Q_AND_A, this.question);
						

						// The whole body is returned, not just the extracted text, so the receiver
						// gets every answer and field.
						retVal = sb.toString();
					}

				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
		}

		return retVal;
	}

	@Override
	protected void onPostExecute(String result) {
		// The question field still holds the user's text, or null if doInBackground never ran, and
		// it is sent alongside the result.
		watFrag.giveAnswer(question, result);

	}
}
