/*
 * Paints one bitmap scaled to cover the whole view, keeping its aspect ratio and centred so any
 * overflow is cropped evenly on both sides. setBackground records the bitmap's bounds and
 * onMeasure records the view's bounds. Each call to draw then rebuilds the mapping between the two
 * rectangles.
 */
package com.fenrero.pfclient.module.moodtracker.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenrero.pfclient.util.CustomPaints;
import com.fenrero.pfclient.util.Sizing;

public class BackgroundView extends View {
    private Bitmap background;
    private RectF backgroundBaseRectF = new RectF();
    private Matrix backgroundDrawMatrix = new Matrix();
    private Matrix backInDrawMatrix = new Matrix();
    private RectF drawRectF = new RectF();
    public BackgroundView(Context context) {
        super(context);
    }
    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * This overloads the View method that takes a Drawable; it does not override it. A null bitmap
     * is stored without a redraw request, so the old frame stays until something else invalidates
     * the view.
     */
    public void setBackground(Bitmap bmp) {
        background = bmp;
        if (background != null) {
            backgroundBaseRectF.set(0, 0, background.getWidth(), background.getHeight());
            invalidate();
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int canvas_width = Sizing.measure(widthMeasureSpec);
        int width_mode = MeasureSpec.getMode(widthMeasureSpec);
        int canvas_height = Sizing.measure(heightMeasureSpec);
        int height_mode = MeasureSpec.getMode(heightMeasureSpec);
        // draw maps the bitmap onto this measured rectangle.
        drawRectF.set(0, 0, canvas_width, canvas_height);

        setMeasuredDimension(canvas_width, canvas_height);
    }
    @Override
    public void draw(Canvas canvas) {
        if (background != null) {
            // Map the view area onto the bitmap, then invert to fit the bitmap centred in the view.
            backInDrawMatrix.reset();
            // For a 1000x500 view and a 200x200 bitmap, the view shrinks by 0.2 to 200x100,
            // centred 50 down. The inverse scales the bitmap by 5 to 1000x1000, starting 250 above
            // the top, so 250 is cropped top and bottom.
            backInDrawMatrix.setRectToRect(drawRectF, backgroundBaseRectF, Matrix.ScaleToFit.CENTER);
            backgroundDrawMatrix.reset();
            backInDrawMatrix.invert(backgroundDrawMatrix);
            // super.draw is not called, so this bitmap is all the view paints.
            canvas.drawBitmap(background, backgroundDrawMatrix, CustomPaints.getBitMapPaint());
        }

    }
}
