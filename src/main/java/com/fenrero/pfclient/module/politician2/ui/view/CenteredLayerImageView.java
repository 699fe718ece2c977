/*
 * A view that sizes itself to a background bitmap, scaled down to fit within a fraction of the
 * screen, and draws that bitmap with the computed scale matrix. onMeasure works out the scale and
 * also prepares a matrix for an optional layer bitmap centred on the background, but onDraw draws
 * only the background. Setting either bitmap requests layout and a redraw so that the matrices are
 * recomputed before the next draw.
 */
package com.fenrero.pfclient.module.politician2.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.fenrero.pfclient.util.CustomPaints;

public class CenteredLayerImageView extends View
{
	private Bitmap background = null;
	private Bitmap layer = null;
	
	private Matrix background_matrix = new Matrix();
	private Matrix layer_matrix = new Matrix();
	
	/**
	 * Fractions of the screen height and width the view may fill; 1f means the full screen size.
	 */
	private float vertical_scale_max;
	private float horizontal_scale_max;
	
	public CenteredLayerImageView(Context context) 
	{
		this(context, 1f, 1f);
	}
	
	public CenteredLayerImageView(Context context, float vert, float hori) 
	{
		super(context);
		this.vertical_scale_max = vert;
		this.horizontal_scale_max = hori;
	}
	
	public void setLayer(Bitmap bitmap)
	{
		this.layer = bitmap;
		requestLayout();
		invalidate();
	}
	
	public void setBackground(Bitmap bitmap)
	{
		this.background = bitmap;
		requestLayout();
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// With no background the view measures 0 by 0.
		int width = 0;
		int height = 0;
		
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		
		@SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
	    
		Point size = new Point();
		display.getSize(size);
	    
		int screen_width = size.x;
		int screen_height = size.y;

		// For example, a 1080 px wide screen with horizontal_scale_max 0.5 allows 540 px.
		int width_max = (int) (screen_width * horizontal_scale_max);
	    int height_max = (int) (screen_height * vertical_scale_max);
		
	    if(background != null)
    	{
    		int height_back = background.getHeight();
    		int width_back = background.getWidth();
    		
	    	float vert_max_scale = ((float) height_max) / height_back;
	    	float hori_max_scale = ((float) width_max) / width_back;
	    	
	    	// Fits the height first and falls back to the width scale if the width would overflow.
	    	// For example, a 1000x500 background in 540x1920 has a height scale of 3.84, giving a
	    	// width of 3840 > 540, so the scale becomes 0.54 and the size is 540x270.
	    	float best_scale_temp = vert_max_scale;
	    	
	    	float width_check = best_scale_temp * width_back;
	    	if(width_check > width_max)
	    	{
	    		best_scale_temp = hori_max_scale;
	    	}
	    	
	    	if(best_scale_temp > 1f) // don't scale up
	    	{
	    		best_scale_temp = 1f;
	    	}
	    	
	    	width = (int) (width_back * best_scale_temp);
	    	height = (int) (height_back * best_scale_temp);
	    	
	    	this.background_matrix.setScale(best_scale_temp, best_scale_temp);
	    	if(this.layer != null)
	    	{	
	    		// Centring is computed in unscaled background pixels. For example, a 1000x500
	    		// background with a 100x100 layer gives an offset of (450, 200), and postTranslate
	    		// applies it after the scale.
	    		float x_centered = ((float) width_back)/2;
	    		float y_centered = ((float) height_back)/2;
	    		
		    	int height_layer = layer.getHeight();
	    		int width_layer = layer.getWidth();
	    		
	    		float x_offset_centered = x_centered - ((float) width_layer)/2;
	    		float y_offset_centered = y_centered - ((float) height_layer)/2;
	    			    				    		
	    		this.layer_matrix.setScale(best_scale_temp, best_scale_temp);
	    		this.layer_matrix.postTranslate(x_offset_centered, y_offset_centered);
	    	}
    	}
	    // The measure specs from the parent are not consulted; only the screen size and the bitmap
	    // decide the size.
	    setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		if(background != null)
    	{
			canvas.drawBitmap(background, background_matrix, CustomPaints.getBitMapPaint());
			
			if(layer != null)
	    	{
	    	}
    	}
	}
}
