// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (not served here).
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    /**
     * Stored only; the chart here draws no legend either way.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
