/*
 * Stand-in for MPAndroidChart 2.1's YAxis (com.github.mikephil.charting.components).
 * Why: MPAndroidChart is not served as a Maven package. Keeps the settings the app makes; the
 * stand-in LineChart uses the min/max values (when set) as the vertical range.
 */
package com.github.mikephil.charting.components;

public class YAxis {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private boolean enabled = true;
    private Float axisMin;
    private Float axisMax;
    private float[] gridDash;
    private boolean drawLimitLinesBehindData;
    private boolean drawGridLines = true;
    private boolean startAtZero = true;
    private int labelCount = 6;
    private boolean forceLabels;
    private boolean drawLabels = true;

    public void removeAllLimitLines() {
        // The stand-in keeps no limit lines.
    }

    public void setAxisMinValue(float min) {
        this.axisMin = min;
    }

    public void setAxisMaxValue(float max) {
        this.axisMax = max;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        this.gridDash = new float[] {lineLength, spaceLength, phase};
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        this.drawLimitLinesBehindData = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setStartAtZero(boolean enabled) {
        this.startAtZero = enabled;
    }

    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The minimum set with setAxisMinValue, or null. */
    public Float getAxisMinValue() {
        return axisMin;
    }

    /** The maximum set with setAxisMaxValue, or null. */
    public Float getAxisMaxValue() {
        return axisMax;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public boolean isStartAtZeroEnabled() {
        return startAtZero;
    }
}
