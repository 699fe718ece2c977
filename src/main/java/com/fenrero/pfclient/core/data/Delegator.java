/*
 * Maps keys to handler classes and creates a new instance of the registered class on each resolve
 * call; subclasses register pairs through addHandler.
 */
package com.fenrero.pfclient.core.data;

import com.fenrero.pfclient.core.util.PLog;

import java.util.HashMap;

public class Delegator<T>
{

	private HashMap<Object, Class<? extends T>> handlers;
	
	public Delegator()
	{
		handlers = new HashMap<Object, Class<? extends T>>();
	}
	
	protected void addHandler(Object key, Class<? extends T> handler)
	{
		handlers.put(key, handler);
	}
	
	/**
	 * Uses the class's no-argument constructor; returns null for an unknown key, a null class or a
	 * failed instantiation, which is logged.
	 */
	public T resolve(Object key)
	{
		T toReturn = null;
		
		if(handlers.containsKey(key))
		{
			Class<? extends T> handler = handlers.get(key);
			if(handler != null)
			{
				try
				{
					toReturn = handler.newInstance();
				}
				catch (IllegalAccessException e)
				{
					PLog.t("IllegalAccessException: " + e);
				}
				catch (InstantiationException e)
				{
					PLog.t("InstantiationException: " + e);
				}
			}
		}
		
		return toReturn;
	}
	
	public boolean hasHandler(Object key)
	{
		boolean toReturn = false;
		
		if(handlers != null)
			toReturn = handlers.containsKey(key);
		
		return toReturn;
	}

}
