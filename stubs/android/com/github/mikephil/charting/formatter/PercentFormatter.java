// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.PercentFormatter (not served here).
package com.github.mikephil.charting.formatter;

/**
 * Formats nothing here, unlike the library's, which writes values with a percent sign.
 */
public class PercentFormatter extends ValueFormatter {
}
