package com.fenrero.pfclient.module.politician2.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.module.test.data.imp.DrawElement;
import com.fenrero.pfclient.module.test.data.imp.PFile;
import com.fenrero.pfclient.module.test.data.imp.properties.Color;
import com.fenrero.pfclient.util.Sizing;

import java.io.InputStream;

public class FullScreenImageView extends View
{
	/**
	 * TOP and LEFT are both -1 and BOTTOM is 1, so one int describes a side on either axis.
	 */
	public static final int CENTER = 0;
	public static final int TOP = -1;
	public static final int RIGHT = 1;
	public static final int BOTTOM = 1;
	public static final int LEFT = -1;

	private DrawElement drawable;
	private int fillColor;
	
	private int horizontal_align;
	private int vertical_align;
	
	private Matrix scaling_matrix;
	
	public FullScreenImageView(Context context, AttributeSet attributes) 
	{
		super(context, attributes);
		init(context);
	}
	
	public FullScreenImageView(Context context)
	{
		super(context);
		init(context);
	}
	
	/**
	 * Starts centred on both axes, filled with the client's default background colour.
	 */
	public void init(Context context)
	{
		drawable = new DrawElement(context);
		
		ClientInfoObject cif = ClientInfoObject.initFromJSONManager(getContext());
		
		Color default_back = cif.android_default_background;
		setColor(default_back.getColor());
		
		setHorizontalAlign(CENTER);
		setVerticalAlign(CENTER);
	}
	
	/**
	 * Stores the horizontal alignment mode.
	 * @param mode Use constants in this class to indicate position.
	 */
	public void setHorizontalAlign(int mode)
	{
		horizontal_align = mode;
	}
	
	/**
	 * Stores the vertical alignment mode.
	 * @param mode Use constants in this class to indicate position.
	 */
	public void setVerticalAlign(int mode)
	{
		vertical_align = mode;
	}

	/**
	 * For managing the PFile.
	 */
	public void setPFile(PFile pfile)
	{
		drawable.setPFile(pfile);
		update();
	}
	
	/**
	 * Use this if you already have the stream source.
	 */
	public void setImageStream(InputStream stream)
	{
		drawable.initDecoder(stream);
		update();
	}
	
	public void update()
	{
		requestLayout();
		invalidate();
	}
	
	public void setColor(int color)
	{
		fillColor = color;
	}
	
	/**
	 * Helper function - checks if the width is greater than the height.
	 * @param width Base width.
	 * @param height Base height.
	 */
	public boolean isWidescreenDims(int width, int height)
	{
		// Float division means a zero height yields Infinity (widescreen) for a positive width and
		// NaN (false) for 0/0.
		float ratio = ((float) width)/height;
		if(ratio > 1f)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Helper function to determine if an image is square.
	 * @param d The image element.
	 */
	@SuppressWarnings("unused")
	public boolean isSquareImage(DrawElement d)
	{
		float height = d.getSourceImageHeight();
		float width = d.getSourceImageWidth();	
		
		// Exact float equality, so only identical width and height count as square. A 0x0 image
		// gives NaN and is not square.
		if((height/width) == 1f)
		{
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * Helper function - checks if the width is less than the height.
	 * @param width Base width.
	 * @param height Base height.
	 */
	public boolean isPortraitDims(int width, int height)
	{
		// Same division edge cases as isWidescreenDims. A square canvas is neither portrait nor
		// widescreen.
		float ratio = ((float) width)/height;
		if(ratio < 1f)
		{
			return true;
		}
		return false;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{	
		this.scaling_matrix = new Matrix();
		int height_canvas = Sizing.measure(heightMeasureSpec);
		int width_canvas = Sizing.measure(widthMeasureSpec);
		
		if(drawable.hasDecoder())
	    {
    		float width_image = drawable.getSourceImageWidth();
    		float height_image = drawable.getSourceImageHeight();
    		Matrix scaling_matrix = new Matrix();;
    		
    		RectF canvas_rectf = new RectF(0, 0, width_canvas, height_canvas);
			RectF image_rectf = new RectF(0, 0, width_image, height_image);
			
			// Copy the image rect to save initial properties, will generate with scaling matrix
			RectF draw_rectf = new RectF(image_rectf);

    		// The square case fits the centre quarter of the image into the canvas, which zooms
    		// in. For example, a 400x400 image on a 1080x1920 canvas: the 200x200 centre scales by
    		// 5.4, so the full image draws at 2160x2160.
    		if(isSquareImage(drawable))
    		{
    			// Center the square image
        		float width_content = (width_image/2);
        		float height_content = (height_image/2);
        		
        		float top_content = (height_image/2) - (height_content/2);
        		float bottom_content = top_content + height_content;
        		
        		float left_content = (width_image/2) - (width_content/2);
        		float right_content = left_content + width_content;
	    
        		RectF content_rectf = new RectF(left_content, top_content, right_content, bottom_content);
        		scaling_matrix.setRectToRect(content_rectf, canvas_rectf, Matrix.ScaleToFit.CENTER);
    		}
    		else if(isPortraitDims(width_canvas, height_canvas))
    		{
    			// Fits the canvas inside the image, then inverts, so the image covers the canvas
    			// and its overflow is cropped. For example, 800x600 on 1080x1920: the inner scale
    			// min(1.35, 0.3125) = 0.3125 inverts to 3.2, so the image draws at 2560x1920.
    			Matrix image_into_canvas = new Matrix();
    			image_into_canvas.setRectToRect(canvas_rectf, image_rectf, Matrix.ScaleToFit.CENTER);
    			
    			Matrix canvas_into_image = new Matrix();
    			image_into_canvas.invert(canvas_into_image);

    			scaling_matrix = canvas_into_image;
    		}
    		else
    		{
        		// Fill to width
        		float width_content = width_image;
    			float height_content = width_content * ((float) height_canvas / width_canvas);

        		float top_content = (height_image/2) - (height_content/2);
        		float bottom_content = top_content + height_content;
    			
        		float left_content = (width_image/2) - (width_content/2);
        		float right_content = left_content + width_content;
        		RectF content_rectf = new RectF(left_content, top_content, right_content, bottom_content);
        		scaling_matrix.setRectToRect(content_rectf, canvas_rectf, Matrix.ScaleToFit.CENTER);
    		}
    		
    		// mapRect rewrites draw_rectf in place; that rect is what the element is told to draw
    		// into.
    		scaling_matrix.mapRect(draw_rectf);
    		drawable.setCanvasDrawRect(draw_rectf);
	    }
    	// The view always takes the size from the specs, whether or not an image is loaded.
    	setMeasuredDimension(width_canvas, height_canvas);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		canvas.drawColor(fillColor);
		drawable.draw(canvas);
	}
	
}
