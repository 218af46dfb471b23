// Stand-in for MPAndroidChart's com.github.mikephil.charting.highlight.Highlight (not served here).
package com.github.mikephil.charting.highlight;

public class Highlight {
}
