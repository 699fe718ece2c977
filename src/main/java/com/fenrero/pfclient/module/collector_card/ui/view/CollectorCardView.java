/*
 * Renders a collector card on a custom View: an optional user picture underneath, the card bitmap
 * over it, a puck bitmap placed inside the card, and text fields on top. onMeasure derives
 * drawAreaRectF from the card's aspect ratio, and draw fits each layer into that rectangle with
 * Matrix.setRectToRect, so setCard should run before layout for anything to appear. Drags and
 * pinches take effect only once setPicture has supplied a bitmap. They accumulate in pan_matrix,
 * which draw applies after fitting the picture, so they move only the picture beneath the fixed
 * card.
 */
package com.fenrero.pfclient.module.collector_card.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.collector_card.data.CardObject;
import com.fenrero.pfclient.module.collector_card.data.PuckObject;
import com.fenrero.pfclient.module.collector_card.data.TextFieldObject;
import com.fenrero.pfclient.module.moodtracker.data.ImageObject;
import com.fenrero.pfclient.module.test.data.imp.ImageManager;
import com.fenrero.pfclient.util.CustomPaints;
import com.fenrero.pfclient.util.PanZoomMotionHandler;
import com.fenrero.pfclient.util.Sizing;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class CollectorCardView extends View
{

    public CollectorCardView(Context context)
    {
        super(context);
        init();
    }

    public CollectorCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public TextFieldObject[] textFields;

    public CardObject card;
    public PuckObject puck;

    public Bitmap cardBmp;
    public Bitmap puckBmp;
    public Bitmap pictureBmp;

    public RectF cardBaseRectF;
    public RectF puckBaseRectF;
    public RectF pictureBaseRectF;

    private RectF drawAreaRectF = new RectF();

    public Matrix cardDrawMatrix;
    public Matrix puckDrawMatrix;
    public Matrix pictureDrawMatrix;

    public RectF cardDrawRectF = new RectF();
    public RectF puckDrawRectF = new RectF();
    public RectF pictureDrawRectF = new RectF();

    public Matrix textScaleMatrix = new Matrix();

    private PanZoomMotionHandler pzHandler;
    private ScaleGestureDetector detector;

    public Matrix pan_matrix;

    /**
     * Rotation of the source picture in degrees. applyDelta recognizes exactly 90, 180 and 270,
     * and any other value pans unrotated.
     */
    public float source_rotation_degrees = 0.0f;

    /**
     * Replaces the accumulated pan and zoom with the given matrix and redraws. Later drags and
     * pinches post onto this same object.
     */
    public void setPanMatrix(Matrix pan_matrix)
    {
        this.pan_matrix = pan_matrix;
        invalidate();
    }

    private void init()
    {
        pzHandler = new PanZoomMotionHandler();
        detector = new ScaleGestureDetector(getContext(), new ImageScaleListener());
    }

    /**
     * Events are consumed only while a picture is set. The scale detector sees each event first,
     * so pinch factors reach pan_matrix before the pan handler supplies the move delta. Any
     * exception on this path is swallowed and the event is reported as unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean toReturn = false;
        if (pictureBmp != null) {
            try {
                detector.onTouchEvent(event);
                pzHandler.currentEvent(event);
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    float x_delta = pzHandler.getXDelta();
                    float y_delta = pzHandler.getYDelta();
                    applyDelta(x_delta, y_delta);
                }
                invalidate();
                toReturn = true;
            } catch (Exception ex) {
            }
        }
        return toReturn;
    }

    /**
     * Rotates the screen-space drag into the picture's frame before posting it to pan_matrix.
     * Example: at 90 degrees a drag of dx=5, dy=0 becomes postTranslate(0, -5); at 180 it becomes
     * (-5, 0).
     */
    public void applyDelta(float dx, float dy) {

        if (source_rotation_degrees == 90)
        {
            pan_matrix.postTranslate(dy, -dx);
        } else if (source_rotation_degrees == 180)
        {
            pan_matrix.postTranslate(-dx, -dy);
        } else if (source_rotation_degrees == 270)
        {
            pan_matrix.postTranslate(-dy, dx);
        } else
        {
            pan_matrix.postTranslate(dx, dy);
        }
    }

    /**
     * postScale without a pivot scales about the origin, applied after any translation already
     * accumulated.
     */
    public void applyScaleChange(float sx, float sy) {
        pan_matrix.postScale(sx, sy);
    }

    /**
     * Fits the card bitmap into the offered space while keeping its aspect ratio, trying the width
     * ratio first and falling back to the height ratio if the result is too tall. Example: a
     * 1000x800 canvas and a 500x500 card give ratios 2.0 and 1.6; fitting by width yields
     * 1000x1000, which exceeds 800, so 800x800 is used. With no card bitmap the view measures 0x0
     * and drawAreaRectF is left unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int draw_width = 0;
        int draw_height = 0;

        int canvas_width = Sizing.measure(widthMeasureSpec);
        int width_mode = MeasureSpec.getMode(widthMeasureSpec);
        int canvas_height = Sizing.measure(heightMeasureSpec);
        int height_mode = MeasureSpec.getMode(heightMeasureSpec);

        float horizontal_scale;
        float vertical_scale;


        if (cardBmp != null)
        {
            horizontal_scale = (float)canvas_width/cardBaseRectF.width();
            vertical_scale = (float)canvas_height/cardBaseRectF.height();

            // apply scale to text...
            textScaleMatrix.reset();
            // textScaleMatrix keeps the raw per-axis ratios. These differ from the
            // aspect-preserving scale chosen below whenever the canvas and the card have different
            // shapes.
            textScaleMatrix.setScale(horizontal_scale, vertical_scale);

            draw_width = (int) (cardBaseRectF.width() * horizontal_scale);
            draw_height = (int) (cardBaseRectF.height() * horizontal_scale);

            if (draw_height > canvas_height)
            {
                draw_width = (int) (cardBaseRectF.width() * vertical_scale);
                draw_height = (int) (cardBaseRectF.height() * vertical_scale);
            }

            drawAreaRectF.set(0, 0, draw_width, draw_height);
        }

        setMeasuredDimension(draw_width, draw_height);

    }

    /**
     * Stores the puck, then decodes its normal-resolution image into puckBmp with a fresh draw
     * matrix. The object is stored before loading, so if loading throws an IOException the new
     * puck is kept while puckBmp, its base rect and its matrix retain their earlier values.
     */
    public void setPuck(PuckObject puck)
    {
        this.puck = puck;

        // Load puck src image (use normal resolution all the time)
        ImageObject puck_image = this.puck.puck_image;
        String puck_src = puck_image.android$at$normal;
        try
        {
            InputStream stream = ImageManager.getImageInputStream(getContext(), puck_src);
            try
            {
                puckBmp = BitmapFactory.decodeStream(stream);
            } finally
            {
                stream.close();
            }
            puckBaseRectF = new RectF(0,0, puckBmp.getWidth(), puckBmp.getHeight());
            puckDrawMatrix = new Matrix();
            invalidate();
        } catch (IOException e)
        {
            // do nothing if the image is unavailable
        }
    }

    /**
     * Same loading sequence as setPuck, applied to the card's main image. cardBaseRectF, sized
     * from the decoded bitmap, is what onMeasure scales against.
     */
    public void setCard(CardObject card)
    {
        this.card = card;

        // Load card src image (use normal resolution all the time)
        ImageObject card_image = this.card.main_image;
        String card_src = card_image.android$at$normal;
        try
        {
            InputStream stream = ImageManager.getImageInputStream(getContext(), card_src);
            try
            {
                cardBmp = BitmapFactory.decodeStream(stream);
            } finally
            {
                stream.close();
            }
            cardBaseRectF = new RectF(0,0,cardBmp.getWidth(), cardBmp.getHeight());
            cardDrawMatrix = new Matrix();
            invalidate();
        } catch (IOException e)
        {
            // do nothing if the image is unavailable
        }
    }

    /**
     * A null picture clears the picture. A new picture gets a fresh pan_matrix, dropping any
     * earlier pan and zoom.
     */
    public void setPicture(Bitmap picture)
    {
        if (picture == null) {
            pictureBmp = null;
            invalidate();
        } else {
            pictureBmp = picture;
            pictureBaseRectF = new RectF(0,0,pictureBmp.getWidth(), pictureBmp.getHeight());
            pictureDrawMatrix = new Matrix();

            pictureScaleMatrix = new Matrix();
            pan_matrix = new Matrix();
            invalidate();
        }
    }

    public Matrix pictureScaleMatrix;

    /**
     * Layers are painted in the order picture, card, puck, text, so the card bitmap covers the
     * picture wherever it is opaque. The card and everything above it are drawn only when both the
     * card and puck bitmaps are loaded.
     */
    @Override
    public void draw(Canvas canvas)
    {
        // get picture matrix and draw
        if (pictureBmp != null) {

            pictureDrawMatrix.reset();
            // Centers and fits the picture into the card area first. postConcat then applies the
            // user's pan and zoom in view space after that fit.
            pictureDrawMatrix.setRectToRect(pictureBaseRectF, drawAreaRectF, Matrix.ScaleToFit.CENTER);
            // incorporate the panning and zooming
            pictureDrawMatrix.postConcat(pan_matrix);

            canvas.drawBitmap(pictureBmp, pictureDrawMatrix, CustomPaints.getBitMapPaint());
        }

        // draw card
        if (cardBmp != null && puckBmp != null)
        {
            cardDrawMatrix.reset();
            cardDrawMatrix.setRectToRect(cardBaseRectF, drawAreaRectF, Matrix.ScaleToFit.CENTER);
            canvas.drawBitmap(cardBmp, cardDrawMatrix, CustomPaints.getBitMapPaint());

            // get puck coords
            try{
                // puck_position holds four string values read as left, top, width and height. Each
                // is doubled, and the rectangle is then mapped through the card matrix so the puck
                // follows the card's scaling. Example: ["10","20","30","40"] gives the rect (20,
                // 40, 80, 120) before mapping.
                JSONArray values = card.puck_position;

                // coords of orig image to web display
                float lx = Float.valueOf(values.getString(0));
                lx = lx * 2;
                float ly = Float.valueOf(values.getString(1));
                ly = ly * 2;
                float w = Float.valueOf(values.getString(2));
                w = w * 2;
                float h = Float.valueOf(values.getString(3));
                h = h * 2;

                // web display to canvas
                puckDrawRectF.set(lx, ly, lx+w, ly+h);
                cardDrawMatrix.mapRect(puckDrawRectF);

                // canvas to android draw context
                puckDrawMatrix.reset();
                // The puck is fitted and centered inside the mapped rectangle. If reading the
                // position throws a JSONException, this step is skipped and the puck is drawn with
                // the matrix left from the previous frame.
                puckDrawMatrix.setRectToRect(puckBaseRectF, puckDrawRectF, Matrix.ScaleToFit.CENTER);


            } catch (JSONException e)
            {
            }

            // draw puck
            canvas.drawBitmap(puckBmp, puckDrawMatrix, CustomPaints.getBitMapPaint());

            // draw text
            if (textFields != null)
            {
                for (TextFieldObject textField : textFields)
                {
                    // Each text field receives the card matrix, so its position scales with the
                    // card bitmap.
                    textField.drawText(getContext(), canvas, cardDrawMatrix);
                }
            } else {
                PLog.t("No textfields specified");
            }
        }
    }

    /**
     * Listener to scale events.
     */
    private class ImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Applies the gesture's incremental factor equally on both axes. onTouchEvent invalidates
         * the view after the detector returns.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale_factor = detector.getScaleFactor();
            applyScaleChange(detector.getScaleFactor(), detector.getScaleFactor());
            return true;
        }
    }
}
