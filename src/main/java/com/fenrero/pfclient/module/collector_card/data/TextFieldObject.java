/*
 * Holds one text field of a card layout, loaded from JSON, and renders its text onto a card
 * canvas. drawText scales the field's stored rectangle and font size by the card matrix, then
 * sizes a TextView to that rectangle. It copies the view's drawing cache into a bitmap, then
 * rotates and places that bitmap on the canvas. The text is the value given through setValue, or
 * the placeholder when none is set. parseColorArray supplies the colour both for the view and for
 * getTextPaint.
 */
package com.fenrero.pfclient.module.collector_card.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.util.CustomPaints;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextFieldObject extends JSONBackedObject{
	public String field_name;
	public String field_placeholder;
	public String field_rotation;
	/**
	 * Any value other than "center" or "right" gives left-aligned, vertically centred text in
	 * drawText.
	 */
	public String field_alignment = "left";
	public String field_font;
	/**
	 * Font size before drawText doubles it and applies the card's vertical scale.
	 */
	public Number field_android_font_size = 1;
	public String[] field_options;
	public JSONArray field_font_color;
	public Number field_max_line_count = 1;
	/**
	 * Read as [x, y, width, height]; a missing entry counts as 0.
	 */
	public JSONArray field_position;
	private String value;
	
	public TextFieldObject(JSONObject jObj)
	{
		super.loadValues(jObj);
	}
	
	/**
	 * Turns [r, g, b] or [r, g, b, a] with entries 0-255 into a colour by moving the alpha to the
	 * front of an #AARRGGBB string, so [255, 0, 0, 128] gives "#80FF0000"; three entries give an
	 * opaque colour. Null, any other length or a JSON error leaves white.
	 */
	public int parseColorArray(JSONArray colArray)
	{
		int toReturn = Color.WHITE;
		try {
			if(colArray != null && colArray.length() == 4)
			{
				String rawString = String.format("#%02X%02X%02X%02X",
					    colArray.getInt(3),
					    colArray.getInt(0),
					    colArray.getInt(1),
					    colArray.getInt(2));
				
				toReturn = Color.parseColor(rawString);
			}
			else if(colArray != null && colArray.length() == 3)
			{
				String rawString = String.format("#ff%02X%02X%02X",
					    colArray.getInt(0),
					    colArray.getInt(1),
					    colArray.getInt(2));
				
				toReturn = Color.parseColor(rawString);
			}
			
		} catch (JSONException e) {
			
		}
		return toReturn;
	}
	
	public Paint getTextPaint()
	{
		Paint toReturn = new Paint();
		toReturn.setColor(parseColorArray(field_font_color));
		return toReturn;
	}
	
	public void drawText(Context context, Canvas canvas, Matrix cardMatrix)
	{
		if(canvas != null && cardMatrix != null)
		{
			/* Corner points (x,y)
			 * topleftX = point{0,1}
			 * width = point{2}
			 * height = point{3}
			 */
			float[] pts = new float[4];
			// Position values are doubled before mapping, so a field at [10, 20, 100, 30] starts
			// as the corner (20, 40) with size 200 x 60.
			pts[0] = field_position.optInt(0, 0) * 2;
			pts[1] = field_position.optInt(1, 0) * 2;
			pts[2] = field_position.optInt(2, 0) * 2;
			pts[3] = field_position.optInt(3, 0) * 2;
			// The top-left corner is mapped as a point; width and height are mapped as a vector,
			// so the translation is not added to them.
			cardMatrix.mapPoints(pts, 0, pts, 0, 1);
			cardMatrix.mapVectors(pts, 2, pts, 2, 1);
			
			// get the vertical scale factor of the card matrix
			
			float[] values = new float[9];
			cardMatrix.getValues(values);
			float vert_scalar = values[Matrix.MSCALE_Y];
			// Font size scales with the matrix's Y scale entry: size 12 under a Y scale of 0.5
			// becomes 12 * 2 * 0.5 = 12 px.
			float scaled_font_size = field_android_font_size.floatValue() * 2 * vert_scalar;
			
		    float bounding_x = pts[0];
		    float bounding_y = pts[1];
		    float bounding_width = pts[2];
		    float bounding_height = pts[3];
			
			// draw the text
		    String toDraw = getValue();
		    // A null value falls back to the placeholder.
		    if(toDraw == null)
		    {
		    	toDraw = field_placeholder;
		    }
		    
		    TextView tView = new TextView(context);
		    tView.setText(toDraw);
		    tView.setMaxLines(field_max_line_count.intValue());
		    tView.setEllipsize(TextUtils.TruncateAt.END);
		    tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaled_font_size);
		    tView.setTypeface(FontSelector.getTypeface(context, field_font));
		    tView.setTextColor(parseColorArray(field_font_color));
		    
		    // Bounds are truncated to whole pixels here and in the measure and layout calls below.
		    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams((int)bounding_width, (int)bounding_height);
		    tView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		    if(field_alignment.equals("center"))
		    {
		    	tView.setGravity(Gravity.CENTER);
		    } else if(field_alignment.equals("right"))
		    {
		    	tView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		    }
		    
		    tView.setLayoutParams(lParams);
		    
		    // Lay out the view and take a screenshot
		    LinearLayout layout = new LinearLayout(context);
		    layout.addView(tView);
		    layout.setDrawingCacheEnabled(true);
		    // Measuring with EXACTLY and laying out at the origin makes the drawing cache exactly
		    // bounding_width x bounding_height, whatever the text length; longer text is cut by
		    // the line limit and the end ellipsis.
		    layout.measure(View.MeasureSpec.makeMeasureSpec((int)bounding_width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int)bounding_height, View.MeasureSpec.EXACTLY));
		    layout.layout(0, 0, (int)bounding_width, (int)bounding_height);
		    Bitmap textBmp = layout.getDrawingCache();
		    int cropX = 0;
		    int cropY = 0;
		    int cropWidth = textBmp.getWidth();
		    int cropHeight = textBmp.getHeight();
		    // The crop spans the whole cache, so the bitmap keeps the full box size.
		    Bitmap cropBmp = Bitmap.createBitmap(textBmp, cropX, cropY, cropWidth, cropHeight);

		    // Rotate the bitmap based on the field rotation, apply any necessary translations, then draw onto the canvas
		    Matrix drawMatrix = new Matrix();
			if(field_rotation.equals("none"))
			{
				drawMatrix.setRotate(0);
				drawMatrix.postTranslate(bounding_x, bounding_y);
			}
			else if(field_rotation.equals("ccw"))
			{
				// Rotating -90 about the origin puts the bitmap at x in [0, height] and y in
				// [-width, 0]; adding width to y moves its top-left back to the box corner, so the
				// field's width runs upward.
				drawMatrix.setRotate(-90);
				drawMatrix.postTranslate(bounding_x, bounding_y+bounding_width);
			}
			else if(field_rotation.equals("cw"))
			{
				// Rotating 90 puts the bitmap at x in [-height, 0]; adding height to x moves it
				// back to the box corner, with the width running downward.
				drawMatrix.setRotate(90);
				drawMatrix.postTranslate(bounding_x+bounding_height, bounding_y);
			}
			// Any other rotation value keeps the identity matrix, so the bitmap is drawn at the
			// canvas origin.
			canvas.drawBitmap(cropBmp, drawMatrix, CustomPaints.getBitMapPaint());
			// The cache is turned off only after its bitmap has been drawn.
			layout.setDrawingCacheEnabled(false);
		}
	}

	public String getValue() {
		return value;
	}

	public void setValue(String loadedValue) {
		this.value = loadedValue;
	}
}
