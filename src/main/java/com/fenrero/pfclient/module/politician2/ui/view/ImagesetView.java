/*
 * Draws one image chosen from an ImagesetObject, filling the view over a background colour. On
 * each measure pass it picks the landscape source when the view is wider than tall and that source
 * is non-empty, and otherwise the normal source. It hands the chosen source to the reused
 * DrawElement through a reused PFile and computes the canvas rectangle the image is drawn into.
 * setImageset only stores the set and asks for layout, so choosing and sizing happen in onMeasure.
 * onDraw paints fillColor and then lets the DrawElement draw itself.
 */
package com.fenrero.pfclient.module.politician2.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.module.test.data.imp.DrawElement;
import com.fenrero.pfclient.module.test.data.imp.ImagesetObject;
import com.fenrero.pfclient.module.test.data.imp.PFile;
import com.fenrero.pfclient.module.test.data.imp.properties.Color;
import com.fenrero.pfclient.util.Sizing;

import org.apache.commons.io.FilenameUtils;

public class ImagesetView extends View
{
	private ImagesetObject imageset;
	private DrawElement drawable;
	private int fillColor;
	
	private Matrix scaling_matrix = new Matrix();
	
	// Reuse for measurement
	private PFile pfile = new PFile();
	private RectF canvas_rectf = new RectF();
	private RectF draw_rectf = new RectF();
	private RectF image_rectf = new RectF();
	
	/**
	 * @param context
	 *  Reference to the activity that this belongs to.
	 */
	public ImagesetView(Context context) 
	{
		super(context);
		drawable = new DrawElement(context);
		
		// The default fill comes from client info, so the area outside the image shows that
		// colour.
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(context);
		Color fillColor = cio.android_default_background;
		setColor(fillColor.getColor());
	}
	
	public ImagesetView(Context context, AttributeSet attributes) 
	{
		super(context, attributes);
		drawable = new DrawElement(context);
		
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(context);
		Color fillColor = cio.android_default_background;
		setColor(fillColor.getColor());
	}
	
	/**
	 *  Pass in an ImagesetObject whose values have been initialized.
	 */
	public void setImageset(ImagesetObject imageset)
	{
		this.imageset = imageset;
		update();
	}
	
	/**
	 * Redoes measuring code.
	 */
	private void update()
	{
		requestLayout();
		invalidate();
	}
	
	public void setColor(int color)
	{
		fillColor = color;
	}
	
	/**
	 * Helper function to determine if an image is square.
	 * @param d The image element.
	 */
	private boolean isSquareImage(DrawElement d)
	{
		float height = d.getSourceImageHeight();
		float width = d.getSourceImageWidth();	

		// Exact float equality: 800x800 gives 1 and counts as square. A zero width yields Infinity
		// or NaN, so it is not square.
		if((height/width) == 1f)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Helper function - checks if the width is greater than the height.
	 * @param width Base width.
	 * @param height Base height.
	 */
	private boolean isWidescreenDims(int width, int height)
	{
		// For example, 1920x1080 gives 1.78, which is widescreen. A canvas with width equal to
		// height is neither widescreen nor portrait.
		float ratio = ((float) width)/height;
		if(ratio > 1f)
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
	private boolean isPortraitDims(int width, int height)
	{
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
		if(scaling_matrix != null)
		{
			scaling_matrix.reset();
		}
		int width_canvas = Sizing.measure(widthMeasureSpec);
		int height_canvas = Sizing.measure(heightMeasureSpec);
		
		if(imageset != null)
		{
			// The landscape image is used only for a wide canvas with a non-empty path. Any other
			// case, including a wide canvas with no landscape path, falls to the normal image.
			if(isWidescreenDims(width_canvas, height_canvas)
					&& imageset.android$at$landscape != null
					&& !imageset.android$at$landscape.isEmpty())
			{
				// Only the file-name part of the path is kept; any directories are dropped.
				pfile.setSrc(FilenameUtils.getName(imageset.android$at$landscape));
				pfile.setType(0);
				drawable.setPFile(pfile);
				
				// Without a decoder the draw rectangle from an earlier pass is left unchanged.
				if(drawable.hasDecoder())
			    {
		    		float width_image = drawable.getSourceImageWidth();
		    		float height_image = drawable.getSourceImageHeight();
		    		Matrix scaling_matrix = new Matrix();;
		    		
		    		canvas_rectf.set(0, 0, width_canvas, height_canvas);
					image_rectf.set(0, 0, width_image, height_image);
					
					// Copy the image rect to save initial properties, will generate with scaling matrix
					draw_rectf.set(image_rectf);
					
	    			Matrix image_into_canvas = new Matrix();
	    			// Fitting the canvas into the image and then inverting the result scales the
	    			// image so that it covers the canvas, centred. For example, a 1000x500 canvas
	    			// and a 2000x2000 image give a scale of 2 with the canvas at y 500..1500. The
	    			// inverse scales by 0.5 and maps the image to 0..1000 by -250..750, cropping
	    			// 250 px at the top and bottom.
	    			image_into_canvas.setRectToRect(canvas_rectf, image_rectf, Matrix.ScaleToFit.CENTER);
	    			
	    			Matrix canvas_into_image = new Matrix();
	    			image_into_canvas.invert(canvas_into_image);
	    			
	    			scaling_matrix = canvas_into_image;
	        		// Maps the image rectangle, copied into draw_rectf, into canvas coordinates in
	        		// place; the DrawElement draws into that rectangle.
	        		scaling_matrix.mapRect(draw_rectf);
	        		drawable.setCanvasDrawRect(draw_rectf);
			    }
			}
			else if(imageset.android$at$normal != null
					&& !imageset.android$at$normal.isEmpty())
			{
				pfile.setSrc(FilenameUtils.getName(imageset.android$at$normal));
				pfile.setType(0);
				drawable.setPFile(pfile);
	
				if(drawable.hasDecoder())
			    {
		    		float width_image = drawable.getSourceImageWidth();
		    		float height_image = drawable.getSourceImageHeight();
		    		Matrix scaling_matrix = new Matrix();;
		    		
		    		canvas_rectf.set(0, 0, width_canvas, height_canvas);
					image_rectf.set(0, 0, width_image, height_image);
					
					// Copy the image rect to save initial properties, will generate with scaling matrix
					draw_rectf.set(image_rectf);
					
		    		// A square image fits its central half to the canvas, so the outer parts spill
		    		// past the edges. For example, an 800x800 image has content 200..600. On a
		    		// 1000x500 canvas the scale is 1.25 and the image lands at 0..1000 by
		    		// -250..750.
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
		    			// A wide or square canvas takes the full image width and a centred band
		    			// with the canvas aspect. For example, a 1200x900 image on a 1000x500
		    			// canvas gives a band of 600 at 150..750, a scale of about 0.833, and 150
		    			// image px cropped top and bottom.
		    			float height_content = width_content * ((float) height_canvas / width_canvas);
		
		        		float top_content = (height_image/2) - (height_content/2);
		        		float bottom_content = top_content + height_content;
		    			
		        		float left_content = (width_image/2) - (width_content/2);
		        		float right_content = left_content + width_content;
		        		RectF content_rectf = new RectF(left_content, top_content, right_content, bottom_content);
		        		scaling_matrix.setRectToRect(content_rectf, canvas_rectf, Matrix.ScaleToFit.CENTER);
		    		}
		    		
		    		scaling_matrix.mapRect(draw_rectf);
		    		drawable.setCanvasDrawRect(draw_rectf);
			    }
			}
		}
    	// The view's size always comes from the measure specs, whatever the image is.
    	setMeasuredDimension(width_canvas, height_canvas);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		canvas.drawColor(fillColor);
		drawable.draw(canvas);
	}
}
