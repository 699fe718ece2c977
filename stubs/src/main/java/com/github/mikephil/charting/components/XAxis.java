/*
 * Stand-in for MPAndroidChart 2.1's XAxis (com.github.mikephil.charting.components).
 * Why: MPAndroidChart is not served as a Maven package. Keeps the settings the app makes; the
 * stand-in LineChart draws vertical grid lines when grid lines are on.
 */
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private boolean avoidFirstLastClipping;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private XAxisPosition position = XAxisPosition.TOP;

    public void setAvoidFirstLastClipping(boolean enabled) {
        this.avoidFirstLastClipping = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
