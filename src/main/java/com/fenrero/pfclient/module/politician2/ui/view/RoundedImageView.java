package com.fenrero.pfclient.module.politician2.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a rounded rectangle: the background colour (a legend swatch) and the
 * image (a legend icon) are both clipped to it.
 */
public class RoundedImageView extends ImageView {

	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();
	private int colour = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The colour is painted inside the rounded outline instead of as a square background.
	 */
	@Override
	public void setBackgroundColor(int color) {
		colour = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Corner radius: a quarter of the shorter side.
		float radius = Math.min(getWidth(), getHeight()) / 4f;
		bounds.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		paint.setColor(colour);
		canvas.drawRect(bounds, paint);
		super.onDraw(canvas);
		canvas.restore();
	}
}
