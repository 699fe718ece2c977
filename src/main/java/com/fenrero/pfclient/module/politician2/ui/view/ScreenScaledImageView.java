/*
 * Sizes itself from a bitmap and the parent's measure spec, then draws the bitmap stretched to
 * that size through one matrix. For each axis, onMeasure takes a fraction of the AT_MOST limit,
 * the EXACTLY size, or -1 for UNSPECIFIED. A -1 side is then filled so the image keeps its aspect
 * ratio. The per-axis scales are stored in drawmatrix for onDraw to use. setImageBitmap triggers
 * both measuring and drawing again; with no bitmap the view measures 0×0 and draws nothing.
 */
package com.fenrero.pfclient.module.politician2.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.fenrero.pfclient.util.CustomPaints;

public class ScreenScaledImageView extends View{

	/**
	 * Fractions of an AT_MOST limit the view may take; the one-argument constructor passes 1.0,
	 * which uses the whole limit.
	 */
	private float vertical_factor_max;
	private float horizontal_factor_max;

	private Bitmap image_src;

	private Matrix drawmatrix;

	public ScreenScaledImageView(Context c) {
		this(c,1.0f,1.0f);
	}

	public ScreenScaledImageView(Context c,float vert,float hori){
		super(c);

		vertical_factor_max = vert;
		horizontal_factor_max = hori;

		image_src = null;

		drawmatrix = new Matrix();
	}

	public void setImageBitmap(Bitmap src){
		image_src = src;
		requestLayout();
		invalidate();
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthReturn = 0;
		int heightReturn = 0;

		if(image_src != null){
			int widthSize;
			int widthMode;

			int heightSize;
			int heightMode;

			int width = 0;
			int height = 0;

			widthSize = MeasureSpec.getSize(widthMeasureSpec);
			widthMode = MeasureSpec.getMode(widthMeasureSpec);

			heightSize = MeasureSpec.getSize(heightMeasureSpec);
			heightMode = MeasureSpec.getMode(heightMeasureSpec);

			// Determine the width (-1 means size from the image)
			if (widthMode == MeasureSpec.AT_MOST) {
				float ratio = horizontal_factor_max;
				width = (int)(widthSize * ratio);
			} else if (widthMode == MeasureSpec.EXACTLY) {
				width = widthSize;
			} else if (widthMode == MeasureSpec.UNSPECIFIED){
				width = -1;
			}

			// Determine the height (-1 means size from the image)
			if (heightMode == MeasureSpec.AT_MOST) {
				float ratio = vertical_factor_max;
				height = (int)(heightSize * ratio);
			} else if (heightMode == MeasureSpec.EXACTLY) {
				height = heightSize;
			} else if (heightMode == MeasureSpec.UNSPECIFIED){
				height = -1;
			}

			int height_src = image_src.getHeight();
			int width_src = image_src.getWidth();


			// A ratio is used only when the other side is -1, so the side it comes from is
			// positive. Example: width UNSPECIFIED, height AT_MOST 800 with factor 0.5 gives
			// height 400. With a 200×100 image the vertical scale is 4, so width becomes 800.
			float vert_max_scale = (float)height/(float)height_src;
			float hori_max_scale = (float)width/(float)width_src;

			if(height == -1 && width == -1){
				//Scaling ratio = 1
				height = height_src;
				width = width_src;
			}else if(height == -1){
				height = (int)(height_src * hori_max_scale);
			}else if(width == -1){
				width = (int)(width_src * vert_max_scale);
			}

			// Each axis may scale differently. Example: EXACTLY 300 wide and AT_MOST 100 tall with
			// factor 1.0, on a 200×100 image, gives scales 1.5 and 1.0.
			float width_scale_ratio = (float)width/width_src;
			float height_scale_ratio = (float)height/height_src;

			drawmatrix.setScale(width_scale_ratio, height_scale_ratio);
			widthReturn = width;
			heightReturn = height;
		}
		setMeasuredDimension(widthReturn, heightReturn);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(image_src != null){
			canvas.drawBitmap(image_src, drawmatrix,CustomPaints.getBitMapPaint());
		}
	}



}
