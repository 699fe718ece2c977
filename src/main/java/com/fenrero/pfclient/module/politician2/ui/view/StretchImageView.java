/*
 * Draws an image decoded from a stream by a DrawElement, scaled uniformly so its width fills the
 * measured width and its height follows the image's aspect ratio. onMeasure computes the scaled
 * rectangle, gives it to the DrawElement as its canvas rect, and reports that rectangle as the
 * view's size; draw hands the canvas to the element. Until setImageStream gives the element a
 * decoder, the view takes the sizes Sizing.measure returns and paints nothing.
 */
package com.fenrero.pfclient.module.politician2.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenrero.pfclient.module.test.data.imp.DrawElement;
import com.fenrero.pfclient.util.Sizing;

import java.io.InputStream;

public class StretchImageView extends View{
	
	private Matrix scalingMatrix;
	private DrawElement drawable;
	
	public StretchImageView(Context context) {
		super(context);
		init();
	}
	
	public StretchImageView(Context context,AttributeSet attributes) {
		super(context, attributes);
		init();
	}

	public void init(){
		scalingMatrix = new Matrix();
		drawable = new DrawElement(getContext());
	}
	
	public void setImageStream(InputStream s){
		drawable.initDecoder(s);
		requestLayout();
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width_canvas = Sizing.measure(widthMeasureSpec);
		float height_canvas = Sizing.measure(heightMeasureSpec);
		if(drawable.hasDecoder()) {
			float width_image = drawable.getSourceImageWidth();
			float height_image = drawable.getSourceImageHeight();
			// Example: a 1080-wide canvas and a 540×300 image give scaler 2, a 1080×600 rect, and
			// a measured size of 1080×600.
			float scaler = width_canvas / width_image;
			Matrix toCanvas = new Matrix();
			toCanvas.setScale(scaler,scaler);
			RectF draw_rectf = new RectF(0,0,width_image,height_image);
			toCanvas.mapRect(draw_rectf);
			drawable.setCanvasDrawRect(draw_rectf);
			width_canvas = draw_rectf.right - draw_rectf.left;
			height_canvas = draw_rectf.bottom - draw_rectf.top;
		}
		setMeasuredDimension((int)width_canvas, (int)height_canvas);
	}

	@Override
	public void draw(Canvas canvas) {
		if(drawable.hasDecoder()){
			drawable.draw(canvas);
		}
	}
}
