/*
 * Static logging helpers: log writes at info level while SHOW_LOG is set, t and ft send text under
 * the fixed "PFTest" tag, and start and report time the gap between the two calls.
 */
package com.fenrero.pfclient.core.util;

import android.util.Log;

public class PLog
{
	public static final boolean SHOW_LOG = true;
	public static long start_time;
	
	public static void log (String tag, String message)
	{
		if (SHOW_LOG)
		{
			Log.i(tag, message);
		}
	}
	
	public static void start ()
	{
		start_time = System.nanoTime();
	}
	
	public static void report (String tag)
	{
		long end_time = System.nanoTime();
		
		// Nanoseconds divided by 1,000,000 give whole milliseconds, truncated. For example,
		// 2,499,999 ns reports 2 ms. If start was never called, start_time is 0 and the figure is
		// meaningless.
		long delta = (end_time - start_time) / 1000000;
		
		log(tag, "It has been " + delta + "ms since start() was called");
	}
	
	public static void t (String tVal)
	{
		log("PFTest", tVal);
	}
	
	public static void ft(String formatString, Object... objs)
	{
	    String toPrint = String.format(formatString, objs);
	    t(toPrint);
	}
}
