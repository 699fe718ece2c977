/*
 * Stores favourite questions as the keys of their own SharedPreferences file, each mapped to true,
 * so the file's key set is the favourites list. toggleFavourite adds or removes a question and
 * logs an analytics event only when adding. isFavourite and allFavourites read the same file.
 */
package com.fenrero.pfclient.module.watsonqa.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrero.pfclient.util.analytic.Analytics;

import java.util.Map;
import java.util.Set;

public class WatsonQAFavouritesManager {

	public static final String WATSON_FAVOURITES = "watson_favourites";
	
	public static boolean isFavourite(Context appContext, String question)
	{
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences favsList = appContext.getSharedPreferences(WATSON_FAVOURITES, 0);		
		return favsList.contains(question);
	} 
	
	public static void toggleFavourite(Context appContext, String question)
	{
		SharedPreferences favsList = appContext.getSharedPreferences(WATSON_FAVOURITES, 0);	
		SharedPreferences.Editor editor = favsList.edit();
		
		// Whether the key exists marks a favourite; its stored value is never read.
		if(!favsList.contains(question))
		{
			Analytics.googleAndServerAnalytic(appContext, WatsonQAAnalytics.WATSON_ACTION, WatsonQAAnalytics.SUBACTION_WAT_Q_FAVD, question);
			editor.putBoolean(question, true);
		}
		else
		{
			editor.remove(question);
		}
		
		editor.commit();
	}
	
	public static String[] allFavourites(Context appContext)
	{
		SharedPreferences favsList = appContext.getSharedPreferences(WATSON_FAVOURITES, 0);
		Map<String, ?> allFavs = favsList.getAll();
		Set<String> all_keys = allFavs.keySet();
		// No sorting is done, so callers get the questions in the order of getAll's key set.
		String[] key_array = all_keys.toArray(new String[all_keys.size()]);
		
		return key_array;
	}

	
}
