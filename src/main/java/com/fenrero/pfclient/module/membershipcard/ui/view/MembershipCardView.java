/*
 * Draws a card bitmap scaled to cover the view and centred, cropping the overflow, and places two
 * text labels at positions given in bitmap pixels. Each draw rebuilds the bitmap-to-view matrix
 * from the measured area and the bitmap size. It then turns each label's stored position into left
 * and top margins, using the same scale and offset. Labels are placed only while a non-null bitmap
 * is set, because onDraw does nothing without one.
 */
package com.fenrero.pfclient.module.membershipcard.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrero.pfclient.util.CustomPaints;
import com.fenrero.pfclient.util.Sizing;

public class MembershipCardView extends View
{
	/**
	 * Set in onMeasure; onDraw maps it against the bitmap bounds.
	 */
	private RectF drawAreaRectF = new RectF();
		
	private Bitmap cardBitmap;
	private Matrix cardDrawMatrix;
	private RectF cardBaseRectF;	
	
	private Matrix cardInDrawMatrix = new Matrix();	
	
	private float leftUnscaled_1 = 0;
	private float topUnscaled_1 = 0;
	private TextView textView1 = null;
	private RelativeLayout.LayoutParams layoutParams1 = null;
	
	private float leftUnscaled_2 = 0;
	private float topUnscaled_2 = 0;
	private TextView textView2 = null;
	private RelativeLayout.LayoutParams layoutParams2 = null;
	
	public MembershipCardView(Context context) 
	{
		super(context);
	}
	
	public MembershipCardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setCardBitmap(Bitmap bmp)
	{
		cardBitmap = bmp;
		// cardBaseRectF and cardDrawMatrix are created only here, and onDraw uses them whenever
		// cardBitmap is non-null.
		if (cardBitmap != null) {
			cardBaseRectF = new RectF(0, 0, cardBitmap.getWidth(), cardBitmap.getHeight());
			cardDrawMatrix = new Matrix();
			invalidate();
		}
	}
	
	public void setDisplayNameOne(float leftPos, float topPos, TextView tv1)
	{
		leftUnscaled_1 = leftPos;
		topUnscaled_1 = topPos;
		textView1 = tv1;
		layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		invalidate();
	}

	public void setDisplayNameTwo(float leftPos, float topPos, TextView tv2)
	{
		leftUnscaled_2 = leftPos;
		topUnscaled_2 = topPos;
		textView2 = tv2;
		layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		invalidate();
	}	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int draw_width = Sizing.measure(widthMeasureSpec);
	    int draw_height = Sizing.measure(heightMeasureSpec);
	    		
		drawAreaRectF.set(0, 0, draw_width, draw_height);
		this.setMeasuredDimension(draw_width, draw_height);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (cardBitmap != null) {
			cardInDrawMatrix.reset();
			// Fitting the view area inside the bitmap and inverting the result gives a
			// bitmap-to-view mapping that covers the view. For example, a 900x600 bitmap in a
			// 300x300 view gets scale 0.5 and a left shift of 75, so 75 view pixels are cut from
			// each side.
			cardInDrawMatrix.setRectToRect(drawAreaRectF, cardBaseRectF, Matrix.ScaleToFit.CENTER);
		
			cardDrawMatrix.reset();
			cardInDrawMatrix.invert(cardDrawMatrix);

			canvas.drawBitmap(cardBitmap, cardDrawMatrix, CustomPaints.getBitMapPaint());
			
			// handle scaling tv
			float [] values = new float[9];
			cardDrawMatrix.getValues(values);
			
			// The x and y scale of the bitmap-to-view matrix.
			float horizontalScalar = values[Matrix.MSCALE_X];
			float verticalScalar = values[Matrix.MSCALE_Y];
			float horizontalOffset = values[Matrix.MTRANS_X];
			float verticalOffset = values[Matrix.MTRANS_Y];
			
			// The margins are recomputed on every draw, so the labels follow the card when the
			// view size changes.
			if (textView1 != null) {
				// Bitmap positions become view margins: at scale 0.667 with no offset, left 300 gives
				// a margin of 200.
				int x1 = (int)(leftUnscaled_1 * horizontalScalar + horizontalOffset);
				int y1 = (int)(topUnscaled_1 * verticalScalar + verticalOffset);
				layoutParams1.setMargins(x1, y1, 0, 0);
				textView1.setLayoutParams(layoutParams1);
			}
			
			if (textView2 != null) {
				int x2 = (int)(leftUnscaled_2 * horizontalScalar + horizontalOffset);
				int y2 = (int)(topUnscaled_2 * verticalScalar + verticalOffset);
				layoutParams2.setMargins(x2, y2, 0, 0);
				textView2.setLayoutParams(layoutParams2);
			}
		}
	}		
	
}
