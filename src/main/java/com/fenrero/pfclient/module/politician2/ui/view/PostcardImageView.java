/*
 * Draws a postcard as six DrawElement layers: background, photo, theme, stamp, postage and
 * writing. The files and text settings come from a Postcard. onMeasure sizes the view from the
 * background image's aspect ratio and gives every layer its canvas rectangle, and onDraw paints
 * the layers back to front. When interaction is enabled, drags pan the photo and pinches scale it.
 * Rotations and text changes are applied too. Each edit is written back into the Postcard, so the
 * view and the model stay in step. Layout must be redone after any change because draw areas are
 * only computed during measuring.
 */
package com.fenrero.pfclient.module.politician2.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.test.data.imp.DrawElement;
import com.fenrero.pfclient.module.test.data.imp.PFile;
import com.fenrero.pfclient.util.PanZoomMotionHandler;
import com.fenrero.pfclient.util.Postcard;

import java.io.IOException;

public class PostcardImageView extends View {

	private DrawElement photo;
	private DrawElement stamp;
	private DrawElement writing;
	private DrawElement theme;
	private DrawElement postage;
	private DrawElement background;
	private Postcard postcard;
	/**
	 * Turns successive motion events into x and y pan deltas for the photo.
	 */
	private PanZoomMotionHandler pzHandler;
	/**
	 * Touches are ignored until setUserInteractable(true) is called.
	 */
	private boolean user_interactable;
	private ScaleGestureDetector detector;
	/**
	 * Rebuilt on every measure. It maps background source pixels into the view's area.
	 */
	private Matrix scaling_matrix;

	/**
	 * init must run before updateFromPostcard, because the latter writes into the elements that
	 * init creates.
	 */
	public PostcardImageView(Context c, Postcard card) {
		super(c);
		init();
		this.postcard = card;
		this.updateFromPostcard();
	}

	/**
	 * Only the photo is centred horizontally within its draw area. The other layers use the areas
	 * onMeasure gives them as they stand.
	 */
	public void init() {
		this.user_interactable = false;
		this.pzHandler = new PanZoomMotionHandler();
		detector = new ScaleGestureDetector(getContext(), new ImageScaleListener());

		background = new DrawElement(getContext());
		photo = new DrawElement(getContext());
		photo.doHorizontalCenter(true);
		writing = new DrawElement(getContext());
		theme = new DrawElement(getContext());
		postage = new DrawElement(getContext());
		stamp = new DrawElement(getContext());
	}

	/**
	 * Swaps the model, copies its content into the layers, then relays out so the new image sizes
	 * are applied.
	 */
	public void updatePostcard(Postcard card) {
		this.postcard = card;
		this.updateFromPostcard();
		this.update();
	}

	/**
	 * Image layers change only when the postcard supplies a file, so a null keeps the layer's
	 * earlier image. Text message, font, colour and size are always copied.
	 */
	public void updateFromPostcard() {
		PFile bgd_pfile = postcard.getBackground();
		PFile photo_pfile;
		if (bgd_pfile != null) {
			background.setPFile(bgd_pfile);
		}
		photo_pfile = postcard.getPhoto();
		if (photo_pfile != null) {
			photo.setPFile(photo_pfile);
			// The saved pan matrix and rotation are restored, so an edited photo reappears as the
			// user left it.
			photo.setPanMatrix(postcard.getPhotoPanMatrix());
			photo.setRotation(postcard.getPhotoRotation());
			photo.monitor=true;
		}
		PFile theme_pfile = postcard.getTheme();
		if (theme_pfile != null) {
			theme.setPFile(theme_pfile);
		}
		PFile stamp_pfile=postcard.getStamp();
		if (stamp_pfile!=null){
			stamp.setPFile(stamp_pfile);
		}
		PFile postage_pfile=postcard.getPostage();
		if (postage_pfile!=null){
			postage.setPFile(postage_pfile);
		}
		writing.setMessage(postcard.getMessage());
		writing.changeFonts(postcard.getText_typeface());
		writing.setTextColor(postcard.getText_color());
		writing.setMessageViewSize(postcard.getText_size());

	}

	/**
	 * requestLayout is needed because layer draw areas are computed in onMeasure. invalidate alone
	 * would redraw with stale areas.
	 */
	public void update() {
		this.requestLayout();
		this.invalidate();
	}

	public Postcard getPostcard() {
		return postcard;
	}

	public void setUserInteractable(boolean interact) {
		this.user_interactable = interact;
	}

	/**
	 * Each image setter replaces one layer's file and relays out, so the new image's dimensions
	 * reach onMeasure.
	 */
	public void setBackgroundImageFile(PFile pf) throws IOException {
		background.setPFile(pf);
		update();
	}

	public void setThemImageFile(PFile pf) throws IOException {
		theme.setPFile(pf);
		update();
	}

	public void setPhotoImageFile(PFile pf) throws IOException {
		photo.setPFile(pf);
		update();
	}
	
	public void setStampImageFile (PFile pf) throws IOException{
		stamp.setPFile(pf);
		update();
	}
	
	public void setPostageImageFile (PFile pf) throws IOException{
		postage.setPFile(pf);
		update();
	}

	/**
	 * Returns true only when interaction is on and no exception occurs. Exceptions are logged and
	 * the event reported unhandled. The scale detector sees each event first; then, on a move, the
	 * pan delta shifts the photo and the resulting matrix is saved to the postcard.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean toReturn = false;
		if (user_interactable) {
			try {
				detector.onTouchEvent(event);
				pzHandler.currentEvent(event);
				if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
					float x_delta = pzHandler.getXDelta();
					float y_delta = pzHandler.getYDelta();
					photo.applyDelta(x_delta, y_delta);
					postcard.setPhotoPanMatrix(photo.getPanMatrix());
				}
				update();
				toReturn = true;
			} catch (Exception e) {
				PLog.log("PostcardImageView", "Exception: " + e);
			}
		}
		return toReturn;
	}

	/**
	 * Turns the photo 90 degrees and stores its total rotation in the postcard. doRotateCCW
	 * applies -90.
	 */
	public void doRotateCW() {
		photo.applyRotate(90);
		postcard.setPhotoRotation(photo.getRotation());
		update();
	}

	public void doRotateCCW() {
		photo.applyRotate(-90);
		postcard.setPhotoRotation(photo.getRotation());
		update();
	}

	/**
	 * Without a background decoder the view measures 0 by 0, and no layer areas are set.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthReturn = 0;
		int heightReturn = 0;
		scaling_matrix = new Matrix();
		if (background.hasDecoder()) {
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			int height_src = (int) background.getSourceImageHeight();
			int width_src = (int) background.getSourceImageWidth();
			int width=0, height=0;
			Matrix scalish_matrix=new Matrix();

			// Size selection by spec mode. EXACTLY sides are taken as given, and the other side
			// follows the background's aspect ratio. For example, an EXACTLY width of 600 with a
			// 1200x800 source gives scale 0.5 and height 400, capped at heightSize under AT_MOST.
			// If both modes are UNSPECIFIED, width and height stay 0.
			if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
				width=widthSize;
				height=heightSize;
			} else if (widthMode == MeasureSpec.EXACTLY) {
				width = widthSize;
				if (heightMode == MeasureSpec.AT_MOST) {
					float hori_possible_scale = ((float) widthSize / (float) width_src);
					height = (int) ((float) height_src * hori_possible_scale);
					if (height > heightSize) {
						height = heightSize;
					}
				} else {
					float hori_possible_scale = ((float) widthSize / (float) width_src);
					height = (int) ((float) height_src * hori_possible_scale);
				}
			} else if (heightMode == MeasureSpec.EXACTLY) {
				height = heightSize;
				if (widthMode == MeasureSpec.AT_MOST) {
					float vert_possible_scale = ((float) heightSize / (float) height_src);
					width = (int) ((float) width_src * vert_possible_scale);
					if (width > widthSize) {
						width = widthSize;
					}
				} else {
					float vert_possible_scale = ((float) heightSize / (float) height_src);
					width = (int) ((float) width_src * vert_possible_scale);
				}
			} else if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
				float vert_possible_scale = ((float) heightSize / (float) height_src);
				float hori_possible_scale = ((float) widthSize / (float) width_src);
				float best_possible_scale = vert_possible_scale;
				if (best_possible_scale * width_src > widthSize) {
					best_possible_scale = hori_possible_scale;
				}
				width = (int) ((float) width_src * best_possible_scale);
				height = (int) ((float) height_src * best_possible_scale);
			} else if (heightMode == MeasureSpec.AT_MOST) {
				height = heightSize;
				float vert_possible_scale = ((float) heightSize / (float) height_src);
				width = (int) ((float) width_src * vert_possible_scale);
			} else if (widthMode == MeasureSpec.AT_MOST) {
				width = widthSize;
				float hori_possible_scale = ((float) widthSize / (float) width_src);
				height = (int) ((float) height_src * hori_possible_scale);
			}
			//do scaling.

			Rect canvas_rect = new Rect(0, 0, width, height);
			RectF background_rect = new RectF(0, 0, (int) background.getSourceImageWidth(), (int) background.getSourceImageHeight());
			// CENTER keeps the aspect ratio and centres the image. After mapRect, background_rect
			// is the area the background actually occupies.
			scaling_matrix.setRectToRect(background_rect, new RectF(canvas_rect), Matrix.ScaleToFit.CENTER);
			scaling_matrix.mapRect(background_rect);
			this.background.setCanvasDrawArea(background_rect.left, background_rect.top, background_rect.right, background_rect.bottom);
			// The theme uses the background's matrix, so it is scaled and offset by the
			// background's factors rather than fitted on its own.
			RectF theme_rect = new RectF(0, 0, (int) theme.getSourceImageWidth(), (int) theme.getSourceImageHeight());
			scaling_matrix.mapRect(theme_rect);
			this.theme.setCanvasDrawArea(theme_rect.left, theme_rect.top, theme_rect.right, theme_rect.bottom);
			// The photo fills the left half of the background area.
			this.photo.setCanvasDrawArea(background_rect.left, background_rect.top, background_rect.left + (background_rect.width() / 2), background_rect.bottom);
			float [] values=new float[9];
			scaling_matrix.getValues(values);
			// Scale-only copy of the background matrix with no translation. The stamp and postage
			// take its size change, but their positions are set explicitly.
			scalish_matrix.setScale(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
			if (stamp!=null){
				RectF stamp_rect=new RectF(0,0,stamp.getSourceImageWidth(), stamp.getSourceImageHeight());
				scalish_matrix.mapRect(stamp_rect);
				// The stamp is anchored to the top right corner of the background area, at y = 0.
				this.stamp.setCanvasDrawArea(background_rect.right-stamp_rect.width(), 0, background_rect.right, stamp_rect.height());
			}
			// Writing area: the right half of the background, inset 15 px on each side, with a
			// half-height rectangle centred in it. For an 800x400 background, right_side spans
			// 415..785 by 0..400. The 370x200 rectangle fits at scale 1, so it lands at top 100
			// and bottom 300.
			RectF right_side = new RectF(background_rect.right - background_rect.width() / 2+15, background_rect.top, background_rect.right-15, background_rect.bottom);
			RectF writing_rect=new RectF(0, 0, right_side.width(), right_side.height()/2);
			Matrix scale_writing=new Matrix();
			scale_writing.setRectToRect(writing_rect, right_side, Matrix.ScaleToFit.CENTER);
			scale_writing.mapRect(writing_rect);
			if (writing!=null){
				writing.setCanvasDrawArea(writing_rect.left, writing_rect.top, writing_rect.right, writing_rect.bottom);
			}
			if (postage!=null){
				RectF postage_rect=new RectF(0,0,postage.getSourceImageWidth(), postage.getSourceImageHeight());
				scalish_matrix.mapRect(postage_rect);
				// Postage sits directly left of the stamp, top-aligned with it. Its bottom is the
				// scaled postage height, because its rectangle starts at 0.
				float stamp_left_offset = stamp!=null?stamp.getCanvasDrawLeft():background_rect.right;
				float stamp_top_offset = stamp!=null?stamp.getCanvasDrawTop():0;
				this.postage.setCanvasDrawArea(stamp_left_offset-postage_rect.width(), stamp_top_offset, stamp_left_offset, postage_rect.bottom);
			}
			widthReturn=width;
			heightReturn=height;
			PLog.log("PoscardImageView", "PostcardImageView Height: " + heightReturn + " ; Width: " + widthReturn);
		}
		setMeasuredDimension(widthReturn, heightReturn);
	}

	/**
	 * Colour, font and size changes update the writing layer and the postcard together, then relay
	 * out.
	 */
	public void changeColor(int color_code) {
		writing.setTextColor(color_code);
		postcard.setText_color(color_code);
		update();
	}

	public void changeFonts(int font_code) {
		writing.changeFonts(font_code);
		postcard.setText_typeface(font_code);
		update();
	}

	public void changeSize(float size) {
		writing.setMessageViewSize(size);
		postcard.setText_size(size);
		update();
	}

	/**
	 * Later layers paint over earlier ones. The background is at the back, and the writing is
	 * drawn last, on top of everything.
	 */
	protected void onDraw(Canvas canvas) {
		background.draw(canvas);
		photo.draw(canvas);
		theme.draw(canvas);
		stamp.draw(canvas);
		postage.draw(canvas);
		writing.draw(canvas);
	}

	/**
	 * A pinch rescales the photo by the gesture's factor in both axes and saves the new pan matrix
	 * to the postcard.
	 */
	private class ImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		public ImageScaleListener() {
			super();
		}
		
		public boolean onScale(ScaleGestureDetector detector) {
			boolean toReturn = true;
			detector.getScaleFactor();
			photo.applyScaleChange(detector.getScaleFactor(), detector.getScaleFactor());
			postcard.setPhotoPanMatrix(photo.getPanMatrix());
			PLog.log("PostcardImageView", "Scale Gesture Detector: " + detector.getScaleFactor());
			return toReturn;
		}

	}
}
