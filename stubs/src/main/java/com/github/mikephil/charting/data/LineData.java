/*
 * Stand-in for MPAndroidChart 2.1's LineData (com.github.mikephil.charting.data).
 * Why: MPAndroidChart is not served as a Maven package. The x labels and the data sets of a
 * LineChart.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private final List<String> xVals;
    private final List<LineDataSet> dataSets;
    private boolean drawValues = true;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        this.xVals = xVals == null ? new ArrayList<String>() : new ArrayList<String>(xVals);
        this.dataSets = dataSets == null ? new ArrayList<LineDataSet>()
                : new ArrayList<LineDataSet>(dataSets);
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }
}
