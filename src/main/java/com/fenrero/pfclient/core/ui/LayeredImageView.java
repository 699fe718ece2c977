package com.fenrero.pfclient.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenrero.pfclient.util.CustomPaints;

import java.util.ArrayList;

/**
 * View for use in situations where a base image is present, but there are translucent images to be drawn over the base image
 * 
 * Currently the last image set as the base will be the one drawn
 * 
 *
 */
public class LayeredImageView extends View {
	
	private Bitmap base;
	private ArrayList<Bitmap> layers = new ArrayList<Bitmap>();
	private RectF drawRectF = new RectF();
	/**
	 * Reused on every draw so onDraw allocates nothing.
	 */
	private RectF tempRectF = new RectF();
	private Matrix tempMatrix = new Matrix();
	
	public LayeredImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	/**
	 * Sets the base of the layered image view<br>
	 * Multiple calls are allowed; the last base set replaces the previous one
	 * @param base
	 */
	public void setBase(Bitmap base){
		this.base = base;
		if(base != null){
			invalidate();
			requestLayout();
		}
	}
	
	
	
	public void addLayer(Bitmap layer){
		layers.add(layer);
		invalidate();
		requestLayout();
	}
	
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//as of now just fill available width, keeping the base's aspect ratio
		int drawWidth = 0;
		int drawHeight = 0;
		
		int mWidth = MeasureSpec.getSize(widthMeasureSpec);
		MeasureSpec.getMode(widthMeasureSpec);
		MeasureSpec.getSize(heightMeasureSpec);
		MeasureSpec.getMode(heightMeasureSpec);
		float ratio = 1;
		if(base != null){
			drawWidth = mWidth;
			ratio = (float)((float)mWidth/ (float) base.getWidth());
			drawHeight = (int)(base.getHeight() * ratio);
			// onDraw maps every bitmap into this rect, so it must be set before drawing.
			drawRectF.set(0, 0, drawWidth, drawHeight);
		}
		
		
		
		setMeasuredDimension(drawWidth, drawHeight);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(base != null){
			tempRectF.set(0, 0, base.getWidth(), base.getHeight());
			// Each bitmap is scaled to fit and centred in drawRectF, keeping its own aspect ratio.
			tempMatrix.setRectToRect(tempRectF, drawRectF, Matrix.ScaleToFit.CENTER);
			canvas.drawBitmap(base, tempMatrix, CustomPaints.getBitMapPaint());
			// Layers draw in the order added, each over the previous one; none are drawn without a
			// base.
			if((layers != null) && (layers.size() > 0)){
				for(Bitmap layer : layers){
					tempRectF.set(0, 0, layer.getWidth(), layer.getHeight());
					tempMatrix.setRectToRect(tempRectF, drawRectF, Matrix.ScaleToFit.CENTER);
					canvas.drawBitmap(layer, tempMatrix, CustomPaints.getBitMapPaint());
				}
			}
		}
		
	}

	
}
