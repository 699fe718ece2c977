/*
 * Stand-in for MPAndroidChart 2.1's LineChart (com.github.mikephil.charting.charts).
 * Why: MPAndroidChart is not served as a Maven package. A plain View that keeps the LineData and
 * settings the app gives it and draws plainly: each data set as a line (dashed if asked) in its
 * colour and width, with its circles, x from the entry index, y scaled between the left axis'
 * min/max (or the data's own range), plus the x grid and the border when they are on. No labels,
 * legend, description, touch or animation.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Draws everything in onDraw from the stored data and the left axis. Every data set is scaled by
 * the left axis, whatever its axis dependency, while MPAndroidChart scales a set that depends on
 * the right axis by the right axis.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description;
    private boolean pinchZoom;
    private boolean highlightEnabled = true;
    private boolean drawBorders;
    private int borderColor = Color.BLACK;
    private float borderWidth = 1f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    /**
     * Only stored: nothing here reads the highlight flag, so it changes nothing, unlike
     * MPAndroidChart.
     */
    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    public void setBorderWidth(float width) {
        this.borderWidth = width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float pad = 12 * density;
        float left = pad;
        float top = pad;
        float right = getWidth() - pad;
        float bottom = getHeight() - pad;
        if (right <= left || bottom <= top) {
            return;
        }

        // Ranges: x from 0 to the last index, y from the axis limits or the data.
        int maxX = 0;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        if (data != null) {
            maxX = Math.max(0, data.getXVals().size() - 1);
            for (LineDataSet set : data.getDataSets()) {
                for (Entry e : set.getYVals()) {
                    maxX = Math.max(maxX, e.getXIndex());
                    minY = Math.min(minY, e.getVal());
                    maxY = Math.max(maxY, e.getVal());
                }
            }
        }
        // The y range here ignores the left axis' startAtZero flag. In MPAndroidChart 2.1 that
        // flag is on by default and pulls the axis minimum down to zero for positive data; here
        // the minimum is the lowest value unless setAxisMinValue was called.
        if (axisLeft.getAxisMinValue() != null) {
            minY = axisLeft.getAxisMinValue();
        }
        if (axisLeft.getAxisMaxValue() != null) {
            maxY = axisLeft.getAxisMaxValue();
        }
        if (minY > maxY) {
            minY = 0f;
            maxY = 1f;
        } else if (minY == maxY) {
            minY -= 1f;
            maxY += 1f;
        }
        float stepX = maxX > 0 ? (right - left) / maxX : 0f;
        float spanY = maxY - minY;

        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        if (xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(Color.LTGRAY);
            paint.setStrokeWidth(1f);
            for (int i = 0; i <= maxX; i++) {
                float x = maxX > 0 ? left + i * stepX : (left + right) / 2;
                canvas.drawLine(x, top, x, bottom, paint);
            }
        }
        if (drawBorders) {
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth * density);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (data == null) {
            return;
        }

        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) {
                continue;
            }
            Path path = new Path();
            float[] xs = new float[entries.size()];
            float[] ys = new float[entries.size()];
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                xs[i] = maxX > 0 ? left + e.getXIndex() * stepX : (left + right) / 2;
                ys[i] = bottom - (e.getVal() - minY) / spanY * (bottom - top);
                if (i == 0) {
                    path.moveTo(xs[i], ys[i]);
                } else {
                    path.lineTo(xs[i], ys[i]);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            float[] dash = set.getDash();
            paint.setPathEffect(dash == null ? null : new DashPathEffect(
                    new float[] {dash[0] * density, dash[1] * density}, dash[2] * density));
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);

            float r = set.getCircleSize() * density;
            for (int i = 0; i < xs.length; i++) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(xs[i], ys[i], r, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(xs[i], ys[i], r / 2, paint);
                }
            }
        }
    }
}
