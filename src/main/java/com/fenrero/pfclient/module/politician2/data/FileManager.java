/*
 * Maps each stored or temporary file the module uses to a path under the app's private files
 * directory. Stored data lives either in a locale-named folder (the JSON and downloaded images) or
 * directly in the files directory (the database). Temporary copies use the same file names inside
 * _temp_folder, so a stored file and its temp counterpart differ only by folder. The Activity
 * overloads delegate to the application context.
 */
package com.fenrero.pfclient.module.politician2.data;

import android.app.Activity;
import android.content.Context;

import com.fenrero.pfclient.R;

import java.io.File;

public class FileManager
{
	private static final String cacheDirName = "_image_cache";
	private static final String tempDirName = "_temp_folder";
	private static final String jsonFileName = "candidate.json";
	private static final String dbFileName = "directory.db.gz";
	
	public static File getImageCacheFolder(Activity activity)
	{
		return getImageCacheFolder(activity.getApplicationContext());
	}
	
	public static File getImageCacheFolder(Context appContext)
	{
		File toReturn = new File(appContext.getFilesDir(), cacheDirName);
		// mkdir runs on every call and its result is ignored, so a folder that already exists is
		// fine.
		toReturn.mkdir();
		return toReturn;
	}
	
	public static File getTempFolder(Activity activity)
	{
		return getTempFolder(activity.getApplicationContext());
	}
	
	public static File getTempFolder(Context appContext)
	{
		File toReturn = new File(appContext.getFilesDir(), tempDirName);
		toReturn.mkdir();
		return toReturn;
	}
	
	public static File getStoredLocaleFolder(Context appContext)
	{
		// The folder is named by the config_server_locale_code resource, so a different locale
		// reads and writes a different set of stored files.
		String localeCode = appContext.getResources().getString(R.string.config_server_locale_code);
		File toReturn = new File(appContext.getFilesDir(), localeCode);
		toReturn.mkdir();
		return toReturn;
	}
	
	public static File getStoredDBLocation(Activity activity)
	{
		return getStoredDBLocation(activity.getApplicationContext());
	}
	
	public static File getStoredDBLocation(Context appContext)
	{
		File toReturn = null;
		
		// A null context yields null here. No folder is created because the database sits directly
		// in the files directory.
		if(appContext != null)
		{
			toReturn = new File(appContext.getFilesDir(), dbFileName);
		}
		
		return toReturn;
	}
	
	public static File getTempDBLocation(Activity activity)
	{
		return getTempDBLocation(activity.getApplicationContext());
	}
	
	public static File getTempDBLocation(Context appContext)
	{
		// Unlike the stored DB location, this path goes through getTempFolder, which creates its
		// folder first.
		File toReturn = new File(getTempFolder(appContext), dbFileName);
		return toReturn;
	}
	
	public static File getStoredJSONLocation(Activity activity)
	{
		return getStoredJSONLocation(activity.getApplicationContext());
	}
	
	public static File getStoredJSONLocation(Context appContext)
	{
		File toReturn = new File(getStoredLocaleFolder(appContext), jsonFileName);
		return toReturn;
	}
	
	public static File getTempJSONLocation(Activity activity)
	{
		return getTempJSONLocation(activity.getApplicationContext());
	}
	
	public static File getTempJSONLocation(Context appContext)
	{
		File toReturn = new File(getTempFolder(appContext), jsonFileName);
		return toReturn;
	}
	
	public static File getTempFileLocation(Activity activity, String filename)
	{
		return getTempFileLocation(activity.getApplicationContext(), filename);
	}
	
	public static File getTempFileLocation(Context appContext, String filename)
	{
		File toReturn = new File(getTempFolder(appContext),filename);
		return toReturn;
	}
}
