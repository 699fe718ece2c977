/*
 * Picks view sizes from View.MeasureSpec values and converts lengths between pixels, dip and sp
 * using the context's display density.
 */
package com.fenrero.pfclient.util;

import android.content.Context;
import android.view.View;

public class Sizing {
	
	/**
	 * Returns the size part whatever the mode, so an UNSPECIFIED spec can give 0.
	 */
	public static int measure(int mSpec){
		int result=0;
		
		int specMode=View.MeasureSpec.getMode(mSpec);
		int specSize=View.MeasureSpec.getSize(mSpec);
		
		result=specSize;
		return result;
	}
	
	/**
	 * Only an EXACTLY spec overrides the default.
	 */
	public static int measureWithDefault(int mSpec, int deflt){
		int toReturn=deflt;
		
		int specMode=View.MeasureSpec.getMode(mSpec);
		int specSize=View.MeasureSpec.getSize(mSpec);
		
		switch(specMode){
			case View.MeasureSpec.UNSPECIFIED:
			default:
			toReturn=deflt;
			break;
			
			case View.MeasureSpec.EXACTLY:
			toReturn=specSize;
			break;
			
			//An upper bound only, so the default is used
			case View.MeasureSpec.AT_MOST:
			toReturn=deflt;
			break;
		}
		
		return toReturn;
	}

	public static int convertToDip(Context c, int p){
		float scale=c.getResources().getDisplayMetrics().density;
		
		// Rounded up. At density 1.5, 100 px becomes 66.67 and then 67 dip.
		int dip=(int)Math.ceil((float)p/scale);
		
		return dip;
	}
	
	public static int DipToPx(Context c, int dip){
		float scale=c.getResources().getDisplayMetrics().density;
		
		// Rounded up. At density 1.5, 10 dip becomes 15 px.
		int pix=(int)Math.ceil((float)dip*scale);
		
		return pix;
	}
	
	/*
	 * Converts a pixel measurement to a SP measurement. This is scalable pixels.
	 */
	public static float convertToSp(Context context, int px) {
	    // Not rounded. At scaledDensity 1.5, 30 px becomes 20.0 sp.
	    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	    return px / scaledDensity;
	}
}
