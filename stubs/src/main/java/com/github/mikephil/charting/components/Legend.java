/*
 * Stand-in for MPAndroidChart 2.1's Legend (com.github.mikephil.charting.components).
 * Why: MPAndroidChart is not served as a Maven package. The stand-in LineChart draws no legend;
 * this only keeps the flag the app sets.
 */
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
