// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (not served here).
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;

    /**
     * Stored only; the chart here draws no description either way.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
