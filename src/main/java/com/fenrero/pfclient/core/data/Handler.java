/*
 * Empty abstract base class extended by AsyncTaskHandler; it declares no members.
 */
package com.fenrero.pfclient.core.data;

public abstract class Handler
{

	public Handler()
	{
	}

}
