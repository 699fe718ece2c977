/*
 * Fetches one image on a background thread through CacheImageManager with force set, so the cached
 * copy is skipped and a download is attempted. Meanwhile a non-cancelable progress dialog stays
 * up. The resulting stream, or null on failure, is handed to the receiver on the UI thread, and
 * this task never closes it.
 */
package com.fenrero.pfclient.module.politician2.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.fenrero.pfclient.core.util.PLog;

import java.io.InputStream;
import java.net.URL;

public class CacheImageAsyncTask extends AsyncTask<URL, Integer, Long>
{

	private Context context;
	private ProgressDialog pd;
	private String source;
	private InputStreamReceiver destination;
	private InputStream inputstream;
	
	public interface InputStreamReceiver
	{
		public void setInputStream(InputStream stream);
	}
	
	public CacheImageAsyncTask(Context context, String source, InputStreamReceiver destination)
	{
		this.context = context;
		this.source = source;
		this.destination = destination;
	}
	
	protected void onPreExecute()
	{
		super.onPreExecute();
		PLog.t("ImageListAsyncTask::onPreExecute");
		pd = new ProgressDialog(this.context);
		pd.setMessage("Loading...");
		pd.setCancelable(false);
		pd.show();
	}
	
	@Override
	protected Long doInBackground(URL... params)
	{
		CacheImageManager cim = new CacheImageManager(context);
		// Kept in a field because doInBackground returns nothing useful; onPostExecute reads it
		// after the background work finishes.
		inputstream = cim.getImageStream(source, true);
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Long result)
	{
		super.onPostExecute(result);
		this.destination.setInputStream(this.inputstream);
		this.pd.dismiss();
	}

}
