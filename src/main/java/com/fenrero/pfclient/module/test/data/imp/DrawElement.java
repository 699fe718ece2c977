/*
 * Draws a pannable, zoomable, rotatable window of a large image into a rectangle of a Canvas,
 * decoding only the visible part through a BitmapRegionDecoder and optionally painting a message
 * over it. setPFile builds the decoder and source bounds from a PFile stream, and
 * setCanvasDrawRect sets the target area. Once both are known, either call recomputes
 * canvas_scale_matrix. Gestures change pan_matrix and the rotation, and each draw call first runs
 * updateLayout, which turns that state into the region to decode, a sample size and
 * canvas_draw_matrix. draw needs a canvas draw rect set beforehand, since both its branches read
 * it.
 */
package com.fenrero.pfclient.module.test.data.imp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.politician2.ui.view.AutoResizeTextView;
import com.fenrero.pfclient.util.CustomPaints;

import java.io.IOException;
import java.io.InputStream;

public class DrawElement{

	public boolean monitor;

    /**
     * Rebuilt on every draw that has a message; tf, textColor and textSize style it.
     */
    private AutoResizeTextView atv;
	private Typeface tf = Typeface.SERIF;
    private int textColor = Color.BLACK;
    private float textSize = 20f;

	private Context context;

    private PFile source_pfile;
	
	private BitmapRegionDecoder source_decoder;
	private int source_rotation_degrees;
    /**
     * Maps the decoded, subsampled bitmap onto the canvas; rebuilt by each updateLayout.
     */
    private Matrix canvas_draw_matrix;
	/**
	 * Full source bounds in pixels, taken from the decoder's width and height.
	 */
	private RectF source_rectf;

	/**
	 * Carries the sample size chosen by the last updateLayout that could open the source stream;
	 * null until then.
	 */
	private BitmapFactory.Options decode_options;

	/**
	 * canvas draw area
	 */

	private RectF canvas_draw_rect;

    /**
     * Gesture pan and zoom in source-pixel units; its inverse, applied to the scaled canvas frame,
     * gives the region to decode.
     */
    private Matrix pan_matrix;
    /**
     * Holds only the scale part of the canvas-to-source fit, so a frame in canvas units mapped
     * through it comes out in source pixels.
     */
    private Matrix canvas_scale_matrix;

	/**
	 * dynamically changing rect of source rect to decode 
	 */
	private RectF decode_region_rectf;

    private String message_text;

    private boolean align_verticalCenter;
    private boolean align_horizontalCenter;

    /**
     * Despite the parameter name, this only switches the horizontal centering used by
     * updateLayout.
     */
    public void doHorizontalCenter(boolean to_fill){
        align_horizontalCenter = to_fill;
    }

	public DrawElement(Context c){
		context = c;
        source_pfile = null;
		source_decoder = null;
		source_rotation_degrees = 0;

        canvas_draw_matrix = new Matrix();

		canvas_draw_rect = null;

        pan_matrix = new Matrix();
        canvas_scale_matrix = new Matrix();

        decode_region_rectf = new RectF();

        message_text = "";

        align_verticalCenter = false;
        align_horizontalCenter = false;
	}	

    /**
     * The decoder must exist before setupInitialScale, which reads source_rectf; loading a file
     * also resets the pan.
     */
    public void setPFile(PFile p){
        source_pfile = p;
        initDecoder();
        setupInitialScale();
    }

    public void setCanvasDrawRect(RectF draw_rect){
        canvas_draw_rect = draw_rect;
        setupInitialScale();
    }

    /**
     * Keeps the given matrix itself, so later pans and zooms also change the caller's matrix; null
     * is ignored.
     */
    public void setPanMatrix(Matrix m){
        if(m != null){
            pan_matrix = m;
        }
    }

    /**
     * Stores the value as given; updateLayout and applyDelta only special-case exact multiples of
     * 90, so -90 gets no positional shift in updateLayout and is treated as unrotated by
     * applyDelta.
     */
    public void setRotation(int r){
        source_rotation_degrees = r;
    }

    public void updateLayout(){
        // The frame is the canvas rect moved to the origin, swapped to height by width when a
        // quarter turn puts the source sideways.
        RectF decode_frame_rectf = new RectF(0, 0, canvas_draw_rect.width(), canvas_draw_rect.height());
        if(source_rotation_degrees % 180 != 0){
            decode_frame_rectf = new RectF(0, 0, canvas_draw_rect.height(), canvas_draw_rect.width());
        }

        //center
        if(align_horizontalCenter){
            float draw_half = decode_frame_rectf.width() / 2.0f;
            
            //inverse scale source 
            RectF scaled_source = new RectF(source_rectf);
            Matrix source_scale = new Matrix();
            // Inverting the canvas scale expresses the source width in canvas units, the same
            // units as the frame.
            canvas_scale_matrix.invert(source_scale);
            source_scale.mapRect(scaled_source);

            // Shifts the frame so its centre lines up with the source's centre: a 4000-pixel-wide
            // source under a scale of 7.5 is 533.3 canvas units wide, so a 500-wide frame starts
            // at 266.7 - 250 = 16.7.
            float centering_offset = (scaled_source.width() / 2.0f) - draw_half;
            decode_frame_rectf = new RectF(centering_offset,
                                           0, 
                                           centering_offset + decode_frame_rectf.width(), 
                                           decode_frame_rectf.height());
        }

        decode_region_rectf = new RectF(decode_frame_rectf);
        Matrix decode_matrix = new Matrix();
        
        pan_matrix.invert(decode_matrix);
        // preConcat makes the canvas scale act first, turning the frame into source pixels, and
        // the inverse pan then moves and zooms it onto the region being viewed.
        decode_matrix.preConcat(canvas_scale_matrix);
        decode_matrix.mapRect(decode_region_rectf);

        // Keeps the unclipped region, whose size decides how the content is fitted into the canvas
        // rect below.
        RectF content_area_rectf = new RectF(decode_region_rectf);

        //get the unintersected offset
        int decode_region_left_offset = (int)(decode_region_rectf.left <= 0 ? -decode_region_rectf.left : 0);
        // Together with the line above, records how far the region hangs past the source's left
        // and top edges before clipping, truncated to whole pixels; zero when it starts inside.
        int decode_region_top_offset = (int)(decode_region_rectf.top <= 0 ? -decode_region_rectf.top : 0);

        // clip the decode region to the source bounds
        if(decode_region_rectf.intersect(source_rectf)){
        }

        canvas_draw_matrix.reset();
        // blorp is the unclipped content size, swapped for quarter turns so it matches the rotated
        // content on screen.
        Rect blorp = new Rect(0,0, (int)content_area_rectf.width(), (int)content_area_rectf.height());
        if(source_rotation_degrees % 180 != 0){
            blorp = new Rect(0,0, (int)content_area_rectf.height(), (int)content_area_rectf.width());
        }

        canvas_draw_matrix.reset();
        // CENTER fits the whole unclipped content into the canvas rect with one scale and centres
        // it, so areas outside the source stay empty instead of stretching the image.
        canvas_draw_matrix.setRectToRect(new RectF(blorp), canvas_draw_rect, Matrix.ScaleToFit.CENTER);
        // The rotation acts before the fit, about the origin, which moves content into negative
        // coordinates; the translations below move it back inside the canvas rect for 90, 180 and
        // 270 degrees.
        canvas_draw_matrix.preRotate(source_rotation_degrees);
        if(source_rotation_degrees % 360 == 90){
            canvas_draw_matrix.postTranslate(canvas_draw_rect.width(), 0);
        }else if(source_rotation_degrees % 360 == 180){
            canvas_draw_matrix.postTranslate(canvas_draw_rect.width(), canvas_draw_rect.height());
        }else if(source_rotation_degrees % 360 == 270){
            canvas_draw_matrix.postTranslate(0, canvas_draw_rect.height());
        }
        // Acting before rotation and fit, this places the clipped bitmap where its part of the
        // content sits, pushing it right and down by the amount the region hung past the source.
        canvas_draw_matrix.preTranslate(decode_region_left_offset, decode_region_top_offset);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Finds the largest power of two that keeps half the region above the canvas frame on both
        // axes. Region 4000x3000 and frame 500x400 give halves 2000x1500: a sample of 2 passes, 4
        // passes (500>500 fails for 8), so the result is 4.
        int pow2_count = 1;

        // The wanted size comes from the frame in canvas units, while c_height and c_width are the
        // clipped region in source pixels.
        int req_height = (int)decode_frame_rectf.height();
        int req_width = (int)decode_frame_rectf.width();

        int c_height = (int)decode_region_rectf.height();
        int c_width = (int)decode_region_rectf.width();

        // A region no bigger than the frame on either axis keeps a sample size of 1.
        if (c_height > req_height || c_width > req_width) {
            //largest power of two that keeps both halves above the requested size
            final int hc_height = c_height / 2;
            final int hc_width = c_width / 2;

            while ((hc_height / pow2_count) > req_height
                    && (hc_width / pow2_count )> req_width) {
                pow2_count *= 2;
            }   
        }   

        options.inSampleSize = pow2_count;
        // inJustDecodeBounds makes decodeStream read only the size, reported with the sample size
        // applied, so outWidth and outHeight give the dimensions of a subsampled full image.
        options.inJustDecodeBounds = true;

        try
        {
            InputStream is;
            // A fresh stream is opened on each layout; without one, canvas_draw_matrix lacks the
            // bitmap scale and decode_options keeps its previous value.
            if(source_pfile != null && (is = source_pfile.getInputStream(context)) != null){
                BitmapFactory.decodeStream(is, null, options);
                
                //calculate scale  
                Rect decoded_bitmap_dims = new Rect(0, 0, options.outWidth, options.outHeight);
                Matrix decoded_bitmap_scale = new Matrix();
                // Maps the subsampled image back to full source size, roughly the sample size on
                // each axis, so bitmap pixels enter the matrix chain in source units.
                decoded_bitmap_scale.setRectToRect(new RectF(decoded_bitmap_dims), 
                                                   source_rectf, 
                                                   Matrix.ScaleToFit.CENTER);

                // Pre-concatenated, this scale acts first on every bitmap pixel, ahead of the
                // offset, rotation and fit set above.
                canvas_draw_matrix.preConcat(decoded_bitmap_scale);

                decode_options = new BitmapFactory.Options();
                decode_options.inSampleSize = pow2_count;
                is.close();
            } 
        }catch(IOException ioe){

        }    
    }

    public void draw(Canvas c){

        if(source_decoder != null){
            // Layout is redone on every draw because pans, zooms and rotations change the state it
            // reads.
            updateLayout();

            // Casting truncates toward zero, so -0.5 becomes 0 and 10.9 becomes 10.
            Rect decode_region_rect = toRect(decode_region_rectf);

            // only decode a non-empty region that overlaps the source
            if (   decode_region_rect.left < decode_region_rect.right && decode_region_rect.top < decode_region_rect.bottom
                    && decode_region_rect.left <= source_rectf.right && decode_region_rect.right >= source_rectf.left && 
                    decode_region_rect.top <= source_rectf.bottom && decode_region_rect.bottom >= source_rectf.top) {
                Bitmap b;
                // decodeRegion returns a bitmap subsampled by decode_options, which
                // canvas_draw_matrix scales back and places.
                if((b = source_decoder.decodeRegion(decode_region_rect, decode_options)) != null){
                    c.drawBitmap(b, canvas_draw_matrix, CustomPaints.getBitMapPaint());
                }
            }
        }

        if(message_text != null && !message_text.isEmpty()){
            // A new view is created, measured to exactly the canvas draw rect and laid out on
            // every call, and its drawing cache is drawn at the rect's top-left corner.
            atv = new AutoResizeTextView(context);
            atv.setText(getMessage());
            atv.setTypeface(getTypefaces());
            atv.setTextSize(getMessageViewSize());
            atv.setTextColor(getTextColor());
            atv.setDrawingCacheEnabled(true);
            atv.measure(View.MeasureSpec.makeMeasureSpec((int)canvas_draw_rect.width(), View.MeasureSpec.EXACTLY),
              View.MeasureSpec.makeMeasureSpec((int)canvas_draw_rect.height(), View.MeasureSpec.EXACTLY));
            atv.layout(0,0, atv.getMeasuredWidth(), atv.getMeasuredHeight());
            c.drawBitmap(atv.getDrawingCache(), canvas_draw_rect.left, canvas_draw_rect.top, CustomPaints.getBitMapPaint());
            

            atv.setDrawingCacheEnabled(false);
        }
    }

    public Typeface getTypefaces() {
        return tf;
    }

    public void setTypefaces(Typeface tf) {
        this.tf = tf;
    }

    public void setMessageViewSize(float f) {
        textSize = f;
    }

    public float getMessageViewSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    // type:0, Sans; type:1, Serif; type:2, Mono;
    public void changeFonts(int type) {
        // Any other type leaves the typeface unchanged.
        if(type == 0) {
            setTypefaces(Typeface.DEFAULT);
        } else if(type == 1) {
            setTypefaces(Typeface.SERIF);
        } else if(type == 2) {
            setTypefaces(Typeface.MONOSPACE);
        }
    }
    

    public void applyRotate(int r){
        // While the stored angle is non-negative and r is -360 or more, the result stays within 0
        // to 359: 270 plus 180 gives 810 % 360 = 90.
        source_rotation_degrees = (source_rotation_degrees + 360 + r) % 360;
    }

    public Matrix getPanMatrix(){
        return pan_matrix;
    }

    public int getRotation(){
        return source_rotation_degrees;
    }

    public float getCanvasDrawLeft(){
        return canvas_draw_rect.left;
    }

    public float getCanvasDrawTop(){
        return canvas_draw_rect.top;
    }

    public float getCanvasDrawBottom(){
        return canvas_draw_rect.bottom;
    }

    public float getCanvasDrawRight(){
        return canvas_draw_rect.right;
    }

    /**
     * Reports the image size as displayed: width and height swap for quarter turns, and 0 is
     * returned when there is no decoder.
     */
    public float getSourceImageWidth(){
        float toReturn = 0;
        if(source_decoder != null){
            toReturn = source_decoder.getWidth();
            if(source_rotation_degrees % 180 != 0){
                toReturn = source_decoder.getHeight();
            }
        }
        return toReturn;
    }

    public float getSourceImageHeight(){
        float toReturn = 0;
        if(source_decoder != null){
            toReturn = source_decoder.getHeight();
            if(source_rotation_degrees % 180 != 0){
                toReturn = source_decoder.getWidth();
            }
        }
        return toReturn;
    }

    public void setCanvasDrawArea(float left, float top, float right, float bottom){
        setCanvasDrawRect(new RectF(left, top, right, bottom));
    }

    public void setMessage(String s){
        message_text = s;
    }

    public String getMessage(){
        return message_text;
    }

    public void applyScaleChange(float sx, float sy){
        // postScale scales about the origin after the existing pan, so translations already in the
        // matrix are scaled too.
        pan_matrix.postScale(sx, sy);
    }

    public void applyDelta(float dx, float dy){
        // Maps a screen drag into the unrotated source frame; at 90 degrees a drag of (10, 0)
        // moves the pan by (0, -10).
        if(source_rotation_degrees == 90){
            pan_matrix.postTranslate(dy, -dx);
        }else if(source_rotation_degrees == 180){
            pan_matrix.postTranslate(-dx, -dy);
        }else if(source_rotation_degrees == 270){
            pan_matrix.postTranslate(-dy, dx);
        }else{
            pan_matrix.postTranslate(dx, dy);
        } 
    }

    public float getXTranslate(){
        // getPanValue reads one of the nine matrix entries by its Matrix index constant.
        return getPanValue(Matrix.MTRANS_X);
    }

    public float getYTranslate(){
        return getPanValue(Matrix.MTRANS_Y);
    }

    public float getYZoomScale(){
        return getPanValue(Matrix.MSCALE_Y);
    }

    public float getXZoomScale(){
        return getPanValue(Matrix.MSCALE_X);
    }
	
	public boolean hasDecoder(){
		return source_decoder != null;
	}

	public void createScaleMatrix(Matrix src, Matrix scale){
		// Copies only the two scale entries of src into scale, which is reset first, so
		// translation, skew and rotation are dropped.
		float[] values = new float[ 9 ];
		src.getValues( values );


		scale.reset();

		// update scale
		scale.setScale( values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y] );
	}

	public void createTranslateMatrix(Matrix src, Matrix scale){
		// Like createScaleMatrix but keeps only the translation, written into the matrix passed as
		// scale.
		float[] values = new float[ 9 ];
		src.getValues( values );


		scale.reset();

		// update translation
		scale.setTranslate( values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y] );
    }

	/**
	 * Opens the PFile stream, builds the decoder from it and closes the stream in finally; with no
	 * PFile the resulting exception is caught and logged.
	 */
	public void initDecoder(){
        InputStream image_stream = null;
		try {
            image_stream = source_pfile.getInputStream(context);
            initDecoder(image_stream);
        }catch (IOException e){
			PLog.log("DrawElement", "IOException: " + e);
		}catch(Exception e){
			PLog.t("Exception : " + e);
		}finally{
			if(image_stream != null){
				try{
					image_stream.close();
				}catch(IOException e){
				}
			}
		}
	}
	
	public void initDecoder(InputStream specStream){
        try{ 
            // When newInstance throws an IOException, the earlier decoder, bounds and pan stay in
            // place.
            source_decoder = BitmapRegionDecoder.newInstance(specStream, false);
            source_rectf = new RectF(0, 0, source_decoder.getWidth(), source_decoder.getHeight());
            pan_matrix.reset();
        }catch(IOException ioe){

        }
    }

    private void setupInitialScale(){
       // Runs only when both the canvas rect and the decoder exist, so setPFile and
       // setCanvasDrawRect work in either order; a 500x400 canvas onto a 4000x3000 source fits by
       // min(8, 7.5) = 7.5 on both axes.
       if(canvas_draw_rect != null && source_decoder != null){
            Matrix canvas_to_source = new Matrix(); 
            canvas_to_source.setRectToRect(canvas_draw_rect, source_rectf, Matrix.ScaleToFit.CENTER);
            createScaleMatrix(canvas_to_source, canvas_scale_matrix);
       }
    }

    private void log(String msg){
        if(monitor){
        }
    } 

    private Rect toRect(RectF r){
        return new Rect((int)r.left, (int)r.top, (int)r.right, (int)r.bottom);
    }

    private float getPanValue(int i){
        float[] values = new float[9];
        pan_matrix.getValues(values);
        return values[i];
    }
}
