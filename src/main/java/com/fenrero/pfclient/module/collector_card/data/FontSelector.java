/*
 * Finds a font in the app's assets/fonts folder by its base name, ignoring the extension, and
 * loads it as a Typeface. Returns null when nothing matches or the folder cannot be listed.
 */
package com.fenrero.pfclient.module.collector_card.data;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;

public class FontSelector
{
	public static Typeface getTypeface (Context c, String fileName)
	{

	    Typeface toReturn = null;
	    
	    try
	    {	
	    	String[] fonts = c.getAssets().list("fonts");
	    	if (fonts != null && fonts.length > 0)
	    	{
	    		for (String name : fonts)
	    		{
	    			// Only names with exactly one dot can match. "Title.ttf" matches fileName
	    			// "Title", while "Title.bold.ttf" never does. Among several matches, the last
	    			// one listed wins.
	    			String[] split_name = name.split("\\.");
	    			
	    			if (split_name != null && split_name.length == 2 && split_name[0].equals(fileName))
	    			{
	    				toReturn = Typeface.createFromAsset(c.getAssets(), String.format("fonts/%s", name));
	    			}
	    		}
	    	}
	    }
	    catch (IOException exc) {}
	        
	    return toReturn;
	}
}
