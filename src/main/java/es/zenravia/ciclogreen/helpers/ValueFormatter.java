/*
 * Formats counts and other numbers as display text through NumberFormatter.
 */
package es.zenravia.ciclogreen.helpers;

import android.content.Context;

/**
 * Counts as display text.
 */
public class ValueFormatter {

    public static String formatNumber(Context context, Integer value) {
        return NumberFormatter.formatNumber(value);
    }

    public static String formatValue(Context context, Number value) {
        // Null shows as 0; other values keep up to two decimals, so 3.14159 gives 3.14 and 2.0
        // gives 2.
        return value == null ? "0" : NumberFormatter.formatDecimal(value.doubleValue(), 2);
    }
}
