/*
 * Draws a circular mood dial with a knob that follows the user's finger around the centre, and
 * reports the chosen angle to a FormMoodFragment. setImagesFromUrls loads the dial and knob
 * bitmaps and places the knob at the dial's top centre in dial-bitmap coordinates. onMeasure
 * squares the view and builds a scale from dial to view. onTouchEvent turns each touch into an
 * angle. onDraw layers an optional mood image, then the dial, then the rotated knob. The images
 * must be set before measurement; otherwise the dial and knob keep unscaled matrices until the
 * next measure.
 */
package com.fenrero.pfclient.module.moodtracker.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.moodtracker.ui.fragment.FormMoodFragment;
import com.fenrero.pfclient.module.test.data.imp.ImageManager;
import com.fenrero.pfclient.util.CustomPaints;
import com.fenrero.pfclient.util.Sizing;

import java.io.IOException;
import java.io.InputStream;

public class MoodDialView extends View {
    private RectF drawAreaRectF = new RectF();
    private Bitmap dialBMP;
    private Matrix dialDrawMatrix;
    /**
     * Maps dial-bitmap coordinates to view coordinates. The dial and the knob both use it, so they
     * scale together.
     */
    private Matrix scalingMatrix = new Matrix();
    private Matrix rotationMatrix = new Matrix();
    private Bitmap knobBMP;
    private Bitmap moodBMP;
    private Matrix knobDrawMatrix;
    private RectF knobBaseRectF;
    private RectF dialBaseRectF;
    private RectF moodBaseRectF;
    /**
     * Knob placement in dial-bitmap coordinates, filled in by setup.
     */
    private RectF knobDrawRectF;
    private Matrix moodDrawMatrix;
    private FormMoodFragment parent;
    private float degrees;
    public MoodDialView(Context context) {
        super(context);
    }
    public MoodDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParent(FormMoodFragment parent) {
        this.parent = parent;
    }
    /**
     * The parent receives the angle truncated toward zero, so 89.7 arrives as 89. This method does
     * not request a redraw.
     */
    public void setDegrees(float degrees) {
        this.degrees = degrees;
        if (this.parent != null) {
            this.parent.resolveTurn((int)this.degrees);
        }
    }

    public void updateRotateMatrix() {
        float x_center = drawAreaRectF.width()/2.0f;
        float y_center = drawAreaRectF.height()/2.0f;
        rotationMatrix.reset();
        // The pivot is the centre of the square draw area in view coordinates, which is why
        // rotation is applied after scaling.
        rotationMatrix.setRotate(degrees, x_center, y_center);
        invalidate();
    }
    private void setup() {
        float x_offset = dialBaseRectF.width()/2.0f;
        // For a dial 400 wide and a 40x40 knob, the knob spans x 180 to 220 and y 12.5 to 52.5, in
        // the dial's pixels.
        float y_offset = 12.5f;
        float leftInit = x_offset - knobBaseRectF.width()/2.0f;
        float rightInit = leftInit + knobBaseRectF.width();
        float topInit = y_offset;
        float bottomInit = topInit + knobBaseRectF.height();
        knobDrawRectF.set(leftInit, topInit, rightInit, bottomInit);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x_touch = event.getX();
        float y_touch = event.getY();
        float x_center = drawAreaRectF.width()/2.0f;
        float y_center = drawAreaRectF.height()/2.0f;
        // Angle of the touch around the centre, 0 at the top, increasing clockwise.
        double radians = Math.atan2(x_touch-x_center, y_touch-y_center);
        // A touch to the right of centre gives atan2 of +90°, which yields 90. One to the left
        // gives 270, and one below gives 180. Results fall in 0 to 360.
        float degrees = -(float)Math.toDegrees(radians) + 180.0f;
        setDegrees(degrees);
        return true;
    }


    public void setImagesFromUrls(String dialUrl, String knobUrl) {
        setDialBitmap(dialUrl);
        setKnobBitmap(knobUrl);
        // setup needs both base rectangles, which exist only after both images decode.
        if ((dialBaseRectF != null) && (knobBaseRectF != null)) {
            setup();
        }
    }
    public void setMoodBitmap(Bitmap bmp) {
        moodBMP = bmp;
        // The bitmap must be non-null, because its size is read at once. The new image appears on
        // the next draw.
        moodBaseRectF = new RectF(0,0,moodBMP.getWidth(), moodBMP.getHeight());
        moodDrawMatrix = new Matrix();
    }
    private void setDialBitmap(String srcUrl) {
        try {
            // On an IOException the previous bitmap and rectangles are kept and the error is only
            // logged. A null decode leaves dialBaseRectF unchanged.
            InputStream stream = ImageManager.getImageInputStream(getContext(), srcUrl);
            dialBMP = BitmapFactory.decodeStream(stream);
            stream.close();
            dialDrawMatrix = new Matrix();
            if (dialBMP != null) {
                dialBaseRectF = new RectF(0,0,dialBMP.getWidth(), dialBMP.getHeight());
            }
        }
        catch (IOException ioe) {
            PLog.t("IOException : "+ioe.toString());
        }
    }
    private void setKnobBitmap(String srcUrl) {
        try {
            InputStream stream = ImageManager.getImageInputStream(getContext(), srcUrl);
            knobBMP = BitmapFactory.decodeStream(stream);
            stream.close();
            knobDrawMatrix = new Matrix();
            if (knobBMP != null) {
                knobBaseRectF = new RectF(0,0,knobBMP.getWidth(), knobBMP.getHeight());
                knobDrawRectF = new RectF();
            }
        }
        catch (IOException ioe) {
            PLog.t("IOException : "+ioe.toString());
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int canvas_width = Sizing.measure(widthMeasureSpec);
        int width_mode = MeasureSpec.getMode(widthMeasureSpec);
        int canvas_height = Sizing.measure(heightMeasureSpec);
        int height_mode = MeasureSpec.getMode(heightMeasureSpec);

        int draw_width = canvas_width;
        if (canvas_width > canvas_height) {
            draw_width = canvas_height;
        }

        // Both branches give the shorter side, so a 1080x1500 spec measures as 1080x1080.
        int draw_height = draw_width;
        if (canvas_width > canvas_height) {
            draw_height = canvas_height;
        }
        else {
            draw_height = canvas_width;
        }
        drawAreaRectF.set(0,0, Float.valueOf(draw_width), Float.valueOf(draw_height));


        //Calculate base drawing matrices for dial and knob.
        scalingMatrix.reset();
        if ((dialBMP != null) && (knobBMP != null)) {
            // Separate scalars stretch a non-square dial to fill the square. A 400x400 dial in
            // 1080 px scales by 2.7 on each axis.
            float vertical_scalar = drawAreaRectF.height()/dialBaseRectF.height();
            float horizontal_scalar = drawAreaRectF.width()/dialBaseRectF.width();
            scalingMatrix.setScale(horizontal_scalar, vertical_scalar);
            dialDrawMatrix.reset();
            dialDrawMatrix.postConcat(scalingMatrix);

            knobDrawMatrix.reset();
            // Fits the knob bitmap into its dial-space slot, then carries it into view space with
            // the same scale as the dial.
            knobDrawMatrix.setRectToRect(knobBaseRectF, knobDrawRectF, Matrix.ScaleToFit.CENTER);
            knobDrawMatrix.postConcat(scalingMatrix);
        }
        setMeasuredDimension(draw_width, draw_height);
    }
    @Override
    protected void onDraw(Canvas canvas) {

        if ((dialBMP != null) && (knobBMP != null)) {
            updateRotateMatrix();
            knobDrawMatrix.reset();
            // The knob matrix is rebuilt on every draw so the latest degrees take effect without
            // accumulating earlier rotations.
            knobDrawMatrix.setRectToRect(knobBaseRectF, knobDrawRectF, Matrix.ScaleToFit.CENTER);
            knobDrawMatrix.postConcat(scalingMatrix);
            knobDrawMatrix.postConcat(rotationMatrix);

            // Drawn first so the dial and knob layer over it, fitted into the square while keeping
            // its aspect ratio.
            if (moodBMP != null) {
                moodDrawMatrix.setRectToRect(moodBaseRectF, drawAreaRectF, Matrix.ScaleToFit.CENTER);
                canvas.drawBitmap(moodBMP, moodDrawMatrix, CustomPaints.getBitMapPaint());
            }
            canvas.drawBitmap(dialBMP, dialDrawMatrix, CustomPaints.getBitMapPaint());
            canvas.drawBitmap(knobBMP, knobDrawMatrix, CustomPaints.getBitMapPaint());

        }
        super.onDraw(canvas);
    }


}
