/*
 * Async task over URLs that shows a "Loading..." progress dialog on the given context from before
 * the background work until the result arrives; subclasses supply only doInBackground.
 */
package com.fenrero.pfclient.core.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.net.URL;

public abstract class IndicatorAsyncTask extends AsyncTask<URL, Long, Integer>
{
		
	private ProgressDialog pDialog;
	private Context parent;
	
	public IndicatorAsyncTask(Context parent)
	{		
		this.parent = parent;
	}
	
	@Override
	protected void onPreExecute()
	{		
		super.onPreExecute();
		
		pDialog = ProgressDialog.show(parent, "", "Loading...");
		
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		
		// pDialog was set in onPreExecute, which AsyncTask runs before onPostExecute.
		pDialog.dismiss();
	}

	@Override
	protected abstract Integer doInBackground(URL... urls);

}
