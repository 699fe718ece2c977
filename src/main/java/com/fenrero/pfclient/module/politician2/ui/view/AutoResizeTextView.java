package com.fenrero.pfclient.module.politician2.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, from the size it was given down to a floor, until the wrapped
 * text fits the width and height it is measured to exactly.
 */
public class AutoResizeTextView extends TextView{

	private static final float MIN_TEXT_SIZE_PX = 8f;

	/**
	 * the size set through setTextSize, in px: the largest size tried
	 */
	private float max_text_size;

	public AutoResizeTextView(Context context) {
		super(context);
		max_text_size = getTextSize();
	}

	/**
	 * size in sp, as TextView.setTextSize(float)
	 */
	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		max_text_size = getTextSize();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY){
			int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int height = MeasureSpec.getSize(heightMeasureSpec) - getCompoundPaddingTop() - getCompoundPaddingBottom();
			if(width > 0){
				TextPaint paint = new TextPaint(getPaint());
				float size = max_text_size;
				paint.setTextSize(size);
				while(size > MIN_TEXT_SIZE_PX && textHeight(paint, width) > height){
					size = Math.max(MIN_TEXT_SIZE_PX, size - 1f);
					paint.setTextSize(size);
				}
				if(size != getTextSize()){
					super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int textHeight(TextPaint paint, int width){
		StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
		return layout.getHeight();
	}
}
