/*
 * Abstract task base whose subclasses supply pre-execute, background and post-execute steps as
 * three hooks.
 */
package com.fenrero.pfclient.core.data;

public abstract class AsyncTaskHandler extends Handler
{

	public AsyncTaskHandler()
	{
		super();
	}

	public abstract void forPreExecute();
	public abstract void forBackground();
	public abstract void forPostExecute();

}
