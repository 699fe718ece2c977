/*
 * Sends answer feedback to the app's API server as a JSON POST in the background. The body carries
 * the question ID, question, answer, a good/bad flag and a comment. The body's SHA1 is appended to
 * the query as bodyhash, and the path plus query of that extended URL is HMAC-signed with the app
 * secret. Nothing is returned to the fragment, and errors are only printed. The service ID is read
 * from WatsonQACredManager, as in the info request.
 */
package com.fenrero.pfclient.module.watsonqa.data;

import android.os.AsyncTask;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.watsonqa.fragment.WatsonAnswerFragment;
import com.fenrero.pfclient.util.HMACAuthUtil;
import com.fenrero.pfclient.util.SHAUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class WatsonQAFeedbackAsyncTask extends AsyncTask<Void, Void, Void> {

	/**
	 * The fragment is only used for resources and its activity; it is never called back.
	 */
	private WatsonAnswerFragment watFrag;
	private String question;
	private String questionID;
	private String answer;
	private boolean positive;
	private String comment;
	
	private static String USER_AGENT = "PF Watson Feedback";
	
	public WatsonQAFeedbackAsyncTask(WatsonAnswerFragment watFrag, String question, String questionID, String answer, boolean positive, String comment)
	{
		this.question = question;
		this.questionID = questionID;
		this.answer = answer;
		this.comment = comment;
		this.positive = positive;
		this.watFrag = watFrag;
	}
	
	@Override
	protected Void doInBackground(Void... params) {

		String client_id = watFrag.getResources().getString(R.string.client_id);
		String store = watFrag.getResources().getString(R.string.store_target);
		String platform = "android";
		String watsonId = WatsonQACredManager.getValue(watFrag.getActivity(), WatsonQACredManager.WATSON_QAAPI_ID);
		String lang = "en";
 
		String version = "6.0";
		String apiKey_raw = watFrag.getResources().getString(R.string.hmac_key);
		String apiSecret = watFrag.getResources().getString(R.string.hmac_secret);
	
		try {

			String url_format = watFrag.getResources().getString(R.string.watson_api_server) + "/api/app/%s/watson/%s/feedback/?v=%s&lang=%s&store=%s&platform=%s&apikey=%s";
			
			// The arguments must follow the order of the seven placeholders: client, ID, version,
			// lang, store, platform, key.
			String url_sur = String.format(url_format, client_id, watsonId, version, lang , store, platform, apiKey_raw);

			PLog.t(String.format("Sending to url : %s", url_sur));
			
			// post parameters + bodyhash
			
			JSONObject json_out = new JSONObject();
			json_out.put("question_id", questionID);
			json_out.put("question", question);
			json_out.put("answer", answer);
			json_out.put("answer_is_good", positive);
			json_out.put("comment", comment);
			// The same string is hashed and then sent as UTF-8 bytes, so the hash matches the body
			// exactly.
			String json_out_s = json_out.toString();
			
			String bodyhash_s = SHAUtil.SHA1(json_out_s);
			
			// For example, "...&apikey=K" becomes "...&apikey=K&bodyhash=<sha1 of body>".
			String new_sur = String.format("%s&bodyhash=%s", url_sur, bodyhash_s);
			
			URL url = new URL(url_sur);
			// openConnection does not connect yet, so the method and headers can still be set
			// before getOutputStream.
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			
			// the signature covers the url including the body hash
			URL url_sur_ur = new URL(new_sur);
			String toencode =  url_sur_ur.getFile();
			String authed = HMACAuthUtil.calculateRFC2104HMAC(toencode, apiSecret);
			
			con.setRequestProperty("User-Agent", USER_AGENT);
			con.setRequestProperty("App-Signature", authed);
			con.setRequestProperty("App-Authorization", apiKey_raw);
			
			con.setRequestProperty("Content-Type", "application/json");
			
			byte[] outputInBytes = json_out_s.getBytes("UTF-8");
			try {
				// Writing the body sends the request, and getResponseCode then blocks until the
				// server replies.
				OutputStream os = con.getOutputStream();
				try {
					os.write( outputInBytes );    
				} finally {
					os.close();
				}
			
				int resp = con.getResponseCode();
			
			} finally {
				// The connection is released even when writing fails, and the exception still
				// reaches the outer catch.
				con.disconnect();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		return null;
	}

}
