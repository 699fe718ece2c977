/*
 * Stand-in for MPAndroidChart 2.1's Entry (com.github.mikephil.charting.data).
 * Why: MPAndroidChart is not served as a Maven package. One point: a value and its x index.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }

    @Override
    public String toString() {
        return "Entry{x=" + xIndex + ", val=" + val + "}";
    }
}
