/*
 * Hands out Paint objects for canvas drawing: three getters lazily build one shared instance each
 * on first call, while getColouredPaint builds a fresh Paint on every call.
 */
package com.fenrero.pfclient.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class CustomPaints {

	/**
	 * Shared by all callers; changing a returned Paint affects every later user, and creation is
	 * not synchronized.
	 */
	private static Paint noAlphaBitmap;
	private static Paint bmpPaint;
	private static Paint eraserPaint;
	private static Paint drawPaint;
	
    public static Paint getBitMapPaint(){
    	if(bmpPaint == null){
    		bmpPaint = new Paint();
        	bmpPaint.setAntiAlias(true);
        	bmpPaint.setDither(true);
        	bmpPaint.setFilterBitmap(true);
    	}
    	return bmpPaint;
    }
	
    public static Paint getNoAlphaBitmapPaint(){
		if(noAlphaBitmap == null){
			noAlphaBitmap = new Paint();
			// Alpha 0 makes bitmaps drawn with this paint fully transparent.
			noAlphaBitmap.setAlpha(0x00);
			noAlphaBitmap.setAntiAlias(true);
			noAlphaBitmap.setDither(true);
			noAlphaBitmap.setFilterBitmap(true);
    	}
		return noAlphaBitmap;
    }
    
    public static Paint getEraserPaint(){
		if(eraserPaint == null){
			eraserPaint = new Paint();
			// CLEAR mode sets the covered destination pixels to transparent, whatever the source
			// colour.
			eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			eraserPaint.setAlpha(0x00);
			eraserPaint.setColor(Color.TRANSPARENT);
    	}
		return eraserPaint;
    }
    
    /**
     * Not cached, so callers may change the result freely; the width of 10 applies to lines and
     * stroke styles.
     */
    public static Paint getColouredPaint(final int color){
    	Paint p = new Paint();
    	p.setAlpha(0xFF);
    	p.setColor(color);
    	p.setStrokeWidth(10);
    	return p;
    }
    
    public static Paint getDrawPaint(){
		if(drawPaint == null){
			drawPaint = new Paint();
			drawPaint.setAntiAlias(true);
	        drawPaint.setFilterBitmap(true);
	        // SRC_OUT keeps source pixels only where the destination is transparent.
	        drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    	}
		return drawPaint;
    }
}
