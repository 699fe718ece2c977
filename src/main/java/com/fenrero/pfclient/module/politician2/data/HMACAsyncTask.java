/*
 * Performs one signed GET and hands the parsed JSON body to a callback. doInBackground computes an
 * HMAC of the URL's path and query using the hmac_secret resource, and sends it with the hmac_key
 * resource as request headers. On HTTP 200 the body is read into a string and parsed.
 * onPostExecute runs the callback on the UI thread only when parsing succeeded.
 */
package com.fenrero.pfclient.module.politician2.data;

import android.content.Context;
import android.os.AsyncTask;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.util.HMACAuthUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SignatureException;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HMACAsyncTask extends AsyncTask<URL, Integer, Long>
{
	public interface JSON_ResponseAction
	{
		public void doAction(JSONObject json);
	}
	
	private URL target;
	private String key_hmac;
	private String secret_hmac;
	private JSONObject json_result;
	private final static String USER_AGENT = "PF Android HMAC GET";
	private JSON_ResponseAction jra;
	
	public HMACAsyncTask(Context context, URL target, JSON_ResponseAction jra)
	{
		this.key_hmac = context.getResources().getString(R.string.hmac_key);
		this.secret_hmac = context.getResources().getString(R.string.hmac_secret);
		this.jra = jra;
		this.target = target;
	}
	
	
	@Override
	protected Long doInBackground(URL... params)
	{

		HttpURLConnection con;
		try
		{
			// The URL given to the constructor is used; the execute parameters are ignored.
			con = (HttpURLConnection) target.openConnection();
			con.setRequestMethod("GET");
			
			// only the file part of the URL is signed
			String to_encode = target.getFile();
			
			String signature = null;
		
				signature = HMACAuthUtil.calculateRFC2104HMAC(to_encode, this.secret_hmac);
			
			
			con.setRequestProperty("User-Agent", USER_AGENT);
			con.setRequestProperty("App-Signature", signature);
			con.setRequestProperty("App-Authorization", this.key_hmac);
			
			// Any other status, an IO or signing failure, or unparsable JSON leaves json_result
			// null, so the callback is skipped.
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream stream = con.getInputStream();
				StringWriter writer = new StringWriter();
				String encoding = null; // Assume default encoding.
				try
				{
					IOUtils.copy(stream, writer, encoding);
				} finally
				{
					stream.close();
					con.disconnect();
				}
				String content = writer.toString();
				
				// source is a stream for HTTP: read the response into a string
				try
				{
					json_result = new JSONObject(content);
				} catch (JSONException e)
				{
					
				}
			}
		} catch (IOException | SignatureException e1)
		{

		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Long result)
	{
		super.onPostExecute(result);
		
		if(this.jra != null && this.json_result != null)
		{
			this.jra.doAction(this.json_result);
		}
	}
	
	
}
