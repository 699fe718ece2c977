/*
 * Shows all or part of an image through a BitmapRegionDecoder, scaled and placed by mode
 * constants, with an optional icon overlaid and optional pan and pinch zoom.
 * setImageFromInputStream records the image size. onMeasure then derives a default scale for
 * scale_mode, a crop region in image pixels, a drawn size clamped to the canvas, and four offsets
 * from the alignment modes. onDraw decodes the crop region on each pass and draws it through a
 * matrix that scales and then translates, with the icon drawn after it. With touch enabled,
 * panning shifts the draw offsets, and the scale listener changes the zoom factors that onDraw
 * applies around the gesture midpoint.
 */
package com.fenrero.pfclient.module.politician2.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.politician2.data.CacheImageAsyncTask;
import com.fenrero.pfclient.util.CustomPaints;
import com.fenrero.pfclient.util.PanZoomMotionHandler;
import com.fenrero.pfclient.util.Sizing;

import java.io.IOException;
import java.io.InputStream;

public class SwissImageView extends View implements CacheImageAsyncTask.InputStreamReceiver{

	/**
	 * TOP and LEFT share 1, and BOTTOM and RIGHT share 2, so one int serves either axis. CENTER is
	 * 0, the default int value, so crop modes start centred.
	 */
	public final static int CENTER = 0;
	public final static int TOP = 1;
	public final static int BOTTOM = 2;
	public final static int LEFT = 1;
	public final static int RIGHT = 2;

	/**
	 * onMeasure branches only on SCALE_NONE, SCALE_FOR_CROP and SCALE_TO_FIT. Any other value
	 * keeps the default scales and crop size left by the previous pass: 1.0 and a 0×0 crop before
	 * any pass.
	 */
	public final static int SCALE_NONE = 0;
	public final static int SCALE_FOR_CROP = 1;
	public final static int SCALE_TO_FIT = 2;
	public final static int SCALE_STRETCH_TO_FIT = 3;
	public final static int SCALE_USER = 4;

	/**
	 * Image sizes come from the decoder and canvas sizes from measuring. The crop sizes are the
	 * region of the image in image pixels, and the draw sizes are its on-screen size, clamped to
	 * the canvas.
	 */
	private int height_image;
	private int width_image;
	private int height_canvas;
	private int width_canvas;
	private int height_crop;
	private int width_crop;
	private int height_draw;
	private int width_draw;

	private int vertical_crop_offset_mode;
	private int horizontal_crop_offset_mode;
	private int vertical_draw_offset_mode;
	private int horizontal_draw_offset_mode;
	private int scale_mode;

	/**
	 * Current scales go into the draw matrix; with touch enabled onDraw sets them to the default
	 * scale times the zoom.
	 */
	private float horizontal_draw_scale;
	private float vertical_draw_scale;

	private float horizontal_default_draw_scale;
	private float vertical_default_draw_scale;

	/**
	 * Crop offsets are in image pixels; draw offsets are in view pixels and are changed by
	 * panning.
	 */
	private int horizontal_crop_offset;
	private int vertical_crop_offset;
	private int vertical_draw_offset;
	private int horizontal_draw_offset;

	private Bitmap bitmap;
	private BitmapRegionDecoder decoder;

	private Rect crop_rect;
	private Matrix draw_matrix;

	private boolean user_interactable;
	private PanZoomMotionHandler pzHandler;
	private ScaleGestureDetector detector;
	private float horizontal_zoom;
	private float vertical_zoom;

	private BitmapRegionDecoder icon_decoder;
	private Bitmap icon_bitmap;
	private int horizontal_icon_image_offset;
	private int vertical_icon_image_offset;
	private Matrix icon_matrix;
	private Rect icon_rect;

	/**
	 * The detector is created here rather than in init; init runs last and sets up the matrix,
	 * rect, decoder fields and touch handler.
	 */
	public SwissImageView(Context c,int horizontal_draw_offset_mode,int vertical_draw_offset_mode,int scaleMode){
		super(c);
		this.vertical_draw_offset_mode = vertical_draw_offset_mode;
		this.horizontal_draw_offset_mode =  horizontal_draw_offset_mode;
		scale_mode = scaleMode;
		horizontal_draw_scale = 1.0f;
		vertical_draw_scale = 1.0f;
		horizontal_default_draw_scale = 1.0f;
		vertical_default_draw_scale = 1.0f;
		detector = new ScaleGestureDetector(getContext(), new ImageScaleListener());
		horizontal_zoom = 1.0f;
		vertical_zoom = 1.0f;
		init();
	}

	public SwissImageView(Context c){
		this(c,CENTER,CENTER,SCALE_FOR_CROP);
	}

	public void setDrawModes(int horizontal_draw_offset_mode,int vertical_draw_offset_mode){
		this.horizontal_draw_offset_mode = horizontal_draw_offset_mode;
		this.vertical_draw_offset_mode = vertical_draw_offset_mode;
		invalidate();
		requestLayout();
	}

	public void setCropModes(int horizontal_crop_offset_mode,int vertical_crop_offset_mode){
		this.horizontal_crop_offset_mode = horizontal_crop_offset_mode;
		this.vertical_crop_offset_mode = vertical_crop_offset_mode;
		invalidate();
		requestLayout();
	}

	public void init(){
		draw_matrix = new Matrix();
		crop_rect = new Rect();
		bitmap = null;
		decoder = null;

		pzHandler = new PanZoomMotionHandler();
		user_interactable = false;
	}

	public void enableTouch(){
		user_interactable = true;
	}

	/**
	 * When touch is enabled, every event is consumed. The scale detector sees the event first,
	 * then the pan handler. Exceptions from the handler are logged, and the view still redraws.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		boolean handled = true;
		if(user_interactable){
			detector.onTouchEvent(event);
			try {
				pzHandler.currentEvent(event);
				int action = event.getActionMasked();
				if(action == MotionEvent.ACTION_MOVE){
					float x_delta = pzHandler.getXDelta();
					float y_delta = pzHandler.getYDelta();

					// Compound assignment narrows the float sum to int, so fractional movement is
					// dropped on each move event.
					horizontal_draw_offset += x_delta;
					vertical_draw_offset += y_delta;
					PLog.log("SwissImageView",String.format("X_Delta: %s     Y_Delta: %s", x_delta, y_delta));
				
				}

			} catch (Exception e) {
				PLog.log("SwissImageView","Exception has occured: "+e);
			}
			invalidate();
		}else{
			handled = super.onTouchEvent(event);
		}
		return handled;
	}

	/**
	 * Maps masked action codes to readable labels; any other code gives an empty string.
	 */
	public static String actionToString(int action) {
		String s;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			s = "Down";
			break;
		case MotionEvent.ACTION_MOVE:
			s = "Move";
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			s = "Pointer Down";
			break;
		case MotionEvent.ACTION_UP:
			s = "Up";
			break;
		case MotionEvent.ACTION_POINTER_UP:
			s = "Pointer Up";
			break;
		case MotionEvent.ACTION_OUTSIDE:
			s = "Outside";
			break;
		case MotionEvent.ACTION_CANCEL:
			s = "Cancel";
			break;
		default:
			s = "";
			break;
		}
		return s;
	}

	public void setScaleMode(int scale_mode){
		this.scale_mode = scale_mode;
		requestLayout();
		invalidate();
	}

	@Override
	public void setInputStream(InputStream stream){
		setImageFromInputStream(stream);
	}
	
	/**
	 * The new decoder is built before the old one is recycled, so a stream that throws IOException
	 * leaves the current image in place; the error is not logged and layout is still requested.
	 */
	public void setImageFromInputStream(InputStream stream){
		try {
			BitmapRegionDecoder new_decoder = BitmapRegionDecoder.newInstance(stream, false);
			if(decoder != null) decoder.recycle();
			decoder = new_decoder;
			if(decoder != null){
				height_image = decoder.getHeight();
				width_image = decoder.getWidth();
			}
		} catch (IOException e) {
		}

		requestLayout();
		invalidate();
	}

	/**
	 * Icon offsets are in the main image's pixels and are multiplied by the draw scale in onDraw.
	 * icon_rect and icon_matrix are created only when decoding succeeds.
	 */
	public void setIconFromStream(InputStream icon_stream,int left_offset_icon,int top_offset_icon){
		try {
			BitmapRegionDecoder new_icon_decoder = BitmapRegionDecoder.newInstance(icon_stream, false);
			if(icon_decoder != null) icon_decoder.recycle();
			icon_decoder = new_icon_decoder;
			icon_rect = new Rect();
			icon_matrix = new Matrix();
			horizontal_icon_image_offset = left_offset_icon;
			vertical_icon_image_offset = top_offset_icon;
		} catch (IOException e) {
			PLog.log("SwissImageView","Icon could not be decoded: "+e);
		}

		requestLayout();
		invalidate();
	}

	/**
	 * Example: an image 1000 wide with a crop 600 wide gives offset 200 for CENTER, 400 for RIGHT
	 * and 0 for LEFT.
	 */
	public void updateHorizontalCropOffset(){
		horizontal_crop_offset = 0;
		if(horizontal_crop_offset_mode == CENTER){
			horizontal_crop_offset = (width_image - width_crop)/2;
		}else if(horizontal_crop_offset_mode == RIGHT){
			horizontal_crop_offset = width_image - width_crop;
		}
	}

	public void updateVerticalCropOffset(){
		vertical_crop_offset = 0;
		if(vertical_crop_offset_mode == CENTER){
			vertical_crop_offset = (height_image - height_crop)/2;
		}else if(vertical_crop_offset_mode == BOTTOM){
			vertical_crop_offset = height_image - height_crop;
		}
	}	

	/**
	 * onMeasure clamps the draw size to the canvas before this runs, so the computed offsets are
	 * zero or positive until panning changes them.
	 */
	public void updateHorizontalDrawOffset(){
		horizontal_draw_offset = 0;
		if(horizontal_draw_offset_mode == CENTER){
			horizontal_draw_offset = (width_canvas - width_draw)/2;
		}else if(horizontal_draw_offset_mode == RIGHT){
			horizontal_draw_offset = width_canvas - width_draw;
		}
	}

	public void updateVerticalDrawOffset(){
		vertical_draw_offset = 0;
		if(vertical_draw_offset_mode == CENTER){
			vertical_draw_offset = (height_canvas - height_draw)/2;
		}else if(vertical_draw_offset_mode == BOTTOM){
			vertical_draw_offset = height_canvas - height_draw;
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		height_canvas = Sizing.measure(heightMeasureSpec);
		width_canvas = Sizing.measure(widthMeasureSpec);
				
		// Fixed 2.0 scale, with the whole image as the crop region.
		if(scale_mode == SCALE_NONE){
			vertical_default_draw_scale = 2.0f;
			horizontal_default_draw_scale = 2.0f;
			height_crop = height_image;
			width_crop = width_image;
		}else if(scale_mode == SCALE_FOR_CROP){
			//SCALING TO FIT HEIGHT OF CANVAS
			float vertical_scale_possible = (float)height_image/(float)height_canvas;
			float horizontal_scale_possible = (float)width_image/(float)width_canvas;

			float best_scale = vertical_scale_possible;
			int width_check = (int) ((float)width_canvas * best_scale);
			if(width_check > width_image)best_scale = horizontal_scale_possible;

			horizontal_default_draw_scale = 1.0f/best_scale;
			vertical_default_draw_scale = 1.0f/best_scale;

			// Uses the default scales computed in this pass.
			height_crop = (int) (height_canvas/vertical_default_draw_scale);
			width_crop = (int) (width_canvas/horizontal_default_draw_scale);
		}else if(scale_mode == SCALE_TO_FIT){
			// setRectToRect with CENTER yields one uniform scale that fits the whole image, read
			// back from the matrix. Example: a 1000×500 image on a 500×500 canvas gives 0.5 and a
			// 500×250 drawn size, centred 125 down.
			Matrix resize_matrix = new Matrix();
			RectF canvas_rectf = new RectF(0, 0, width_canvas, height_canvas);
			RectF image_rectf = new RectF(0, 0, width_image, height_image);
			resize_matrix.setRectToRect(image_rectf, canvas_rectf, Matrix.ScaleToFit.CENTER);

			float[] values = new float[9];
			resize_matrix.getValues(values);
			horizontal_default_draw_scale = values[Matrix.MSCALE_X];
			vertical_default_draw_scale = values[Matrix.MSCALE_Y];
			height_crop = height_image;
			width_crop = width_image;
		}
		
		// Each measure pass resets the current scales to the defaults and clamps the drawn size to
		// the canvas.
		horizontal_draw_scale = horizontal_default_draw_scale;
		vertical_draw_scale = vertical_default_draw_scale;
		height_draw = (int) (height_image*vertical_draw_scale);
		if(height_draw > height_canvas) height_draw = height_canvas;
		width_draw = (int) (width_image*horizontal_draw_scale);
		if(width_draw > width_canvas) width_draw = width_canvas;
		
		// The offsets depend on the crop and draw sizes set just above, so these calls must come
		// after them.
		updateHorizontalCropOffset();
		updateVerticalCropOffset();
		updateHorizontalDrawOffset();
		updateVerticalDrawOffset();

		setMeasuredDimension(width_canvas, height_canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
		
		// Keeps the image point under the gesture midpoint fixed while zooming. The point is
		// mapped back into crop coordinates with the old scale and offset, then a new offset is
		// chosen for the new scale. Example: focus 100, offset 0, scale 1 and zoom 2 give
		// translated 100 and offset -100, so that point still draws at 100.
		if(user_interactable){
			MotionEvent.PointerCoords midCoords = pzHandler.getMidPoint();

			float canvasFocusX = midCoords.getAxisValue(MotionEvent.AXIS_X);
			float canvasFocusY = midCoords.getAxisValue(MotionEvent.AXIS_Y);

			float translatedX = (canvasFocusX - horizontal_draw_offset)/horizontal_draw_scale;
			float translatedY = (canvasFocusY - vertical_draw_offset)/vertical_draw_scale;

			float finalXOffset = (translatedX * horizontal_default_draw_scale * horizontal_zoom) - canvasFocusX;
			float finalYOffset = (translatedY * vertical_default_draw_scale * vertical_zoom) - canvasFocusY;

			horizontal_draw_offset = -(int) finalXOffset;
			vertical_draw_offset = -(int) finalYOffset;
			
			horizontal_draw_scale = horizontal_default_draw_scale * horizontal_zoom;
			vertical_draw_scale = vertical_default_draw_scale * vertical_zoom;
		}

		// The region is decoded again on every draw; an empty or inverted crop region draws
		// nothing.
		if(decoder != null){
			int left = horizontal_crop_offset;
			int right = horizontal_crop_offset+width_crop;
			int top = vertical_crop_offset;
			int bottom = vertical_crop_offset+height_crop;

			if(left < right && top < bottom){
				crop_rect.set(left, top, right, bottom);
				bitmap = decoder.decodeRegion(crop_rect, null);
				if(bitmap != null){
					// Bitmap pixels are scaled first and then shifted by the draw offsets, so the
					// offsets stay in view pixels.
					draw_matrix.setScale(horizontal_draw_scale, vertical_draw_scale);
					draw_matrix.postTranslate(horizontal_draw_offset, vertical_draw_offset);
					canvas.drawBitmap(bitmap, draw_matrix, CustomPaints.getBitMapPaint());
				
					// The icon reuses the image's matrix plus its offset times the current scale,
					// so it follows panning and zoom. Its offset is measured from the crop
					// region's top-left corner, since that is the decoded bitmap's origin.
					if(icon_decoder != null){
						icon_rect.set(0, 0,icon_decoder.getWidth(), icon_decoder.getHeight());
						icon_bitmap = icon_decoder.decodeRegion(icon_rect, null);

						float[] values = new float[9];
						draw_matrix.getValues(values);
						float vert_scale = values[Matrix.MSCALE_Y];
						float hori_scale = values[Matrix.MSCALE_X];

						float x_offset_modified = hori_scale * horizontal_icon_image_offset;
						float y_offset_modified = vert_scale * vertical_icon_image_offset;
						
						draw_matrix.postTranslate(x_offset_modified, y_offset_modified);
						canvas.drawBitmap(icon_bitmap, draw_matrix, CustomPaints.getBitMapPaint());
					}
				}
			}
		}
		canvas.restore();
	}

	/**
	 * Both axes get the same factor, so zoom stays uniform; it is limited to the range 0.3 to 3.0.
	 */
	private class ImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			horizontal_zoom *= detector.getScaleFactor();
			vertical_zoom *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			horizontal_zoom = Math.max(0.3f, Math.min(horizontal_zoom, 3.0f));
			vertical_zoom = Math.max(0.3f, Math.min(vertical_zoom, 3.0f));

			return true;
		}
	}
}
