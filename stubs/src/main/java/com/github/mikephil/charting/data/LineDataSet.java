/*
 * Stand-in for MPAndroidChart 2.1's LineDataSet (com.github.mikephil.charting.data).
 * Why: MPAndroidChart is not served as a Maven package. Keeps the entries and the look the app
 * sets; the stand-in LineChart draws from it. The getters are for LineChart and tests.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

    private final List<Entry> yVals;
    private final String label;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private float[] dash;                 // null: solid line
    private int color = 0xff8cebff;
    private int circleColor = 0xff8cebff;
    private boolean drawCircleHole = true;
    private int circleColorHole = 0xffffffff;
    private float lineWidth = 1f;
    private float circleSize = 4f;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<Entry>() : yVals;
        this.label = label;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        this.axisDependency = dependency;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        this.dash = new float[] {lineLength, spaceLength, phase};
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public void setDrawCircleHole(boolean enabled) {
        this.drawCircleHole = enabled;
    }

    public void setCircleColorHole(int color) {
        this.circleColorHole = color;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void setCircleSize(float size) {
        this.circleSize = size;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    /** {lineLength, spaceLength, phase}, or null for a solid line. */
    public float[] getDash() {
        return dash;
    }

    public int getColor() {
        return color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }

    public int getCircleHoleColor() {
        return circleColorHole;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getCircleSize() {
        return circleSize;
    }
}
