/*
 * Turns numbers, durations and dates into display strings. Decimal output goes through
 * formatDecimal, which uses the default locale's separators with no grouping and drops trailing
 * zeros. The many alias methods only pick a rounding mode or pass the value through. Durations and
 * dates are handed to DateUtils.
 */
package es.zenravia.ciclogreen.helpers;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Numbers, durations and dates as display text.
 */
public class NumberFormatter {

    public static String formatDecimal(double value, int decimals, RoundingMode mode) {
        // A plain DecimalFormat takes the default locale's symbols, so 2.5 shows as 2,5 on a
        // Spanish device.
        DecimalFormat format = new DecimalFormat();
        format.setGroupingUsed(false);
        // With no minimum, trailing zeros are dropped: 3.0 gives 3 and 2.50 gives 2.5.
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(decimals);
        // Example: 2.456 with 2 decimals gives 2.46 under HALF_UP and 2.45 under DOWN.
        format.setRoundingMode(mode);
        return format.format(value);
    }

    public static String formatDecimal(double value, int decimals) {
        return formatDecimal(value, decimals, RoundingMode.HALF_UP);
    }

    public static String formatDecimals(double value, int decimals) {
        return formatDecimal(value, decimals);
    }

    public static String format(double value, int decimals) {
        return formatDecimal(value, decimals);
    }

    public static String format(double value, int decimals, RoundingMode mode) {
        return formatDecimal(value, decimals, mode);
    }

    public static String formatNumber(double value, int decimals) {
        return formatDecimal(value, decimals);
    }

    public static String formatRounded(double value, int decimals, RoundingMode mode) {
        return formatDecimal(value, decimals, mode);
    }

    public static String formatRoundedFloat(double value, int decimals, RoundingMode mode) {
        return formatDecimal(value, decimals, mode);
    }

    public static String format(int value) {
        return String.valueOf(value);
    }

    public static String format(Integer value) {
        return formatNumber(value);
    }

    public static String formatNumber(Integer value) {
        // Null is shown as 0 rather than as the text null.
        return value == null ? "0" : String.valueOf(value);
    }

    public static String formatNumber(int value) {
        return String.valueOf(value);
    }

    public static String formatInteger(Integer value) {
        return formatNumber(value);
    }

    public static String formatInteger(int value) {
        return String.valueOf(value);
    }

    public static String formatInt(int value) {
        return String.valueOf(value);
    }

    public static String formatCount(int value) {
        return String.valueOf(value);
    }

    public static String formatPoints(int value) {
        return String.valueOf(value);
    }

    /* Kilometres with one decimal, cut down */
    public static String formatDistance(double kilometers) {
        // Cutting down never shows a distance larger than the one covered: 12.79 gives 12.7.
        return formatDecimal(kilometers, 1, RoundingMode.DOWN);
    }

    /* Milliseconds as HH:MM:SS */
    public static String formatTime(long millis) {
        // Milliseconds are cut to whole seconds, so 3723999 ms becomes 3723 s before formatting.
        return DateUtils.formatSeconds((int) (millis / 1000));
    }

    public static String formatDuration(long millis) {
        return formatTime(millis);
    }

    public static String formatDurationMillis(int millis) {
        return formatTime(millis);
    }

    public static String formatTimeUnit(int value) {
        // Pads to two digits: 7 gives 07, while 123 stays 123.
        return String.format(Locale.getDefault(), "%02d", value);
    }

    public static String twoDigits(int value) {
        return formatTimeUnit(value);
    }

    public static String formatDate(long millis) {
        // Day first, then month, then a four-digit year, in the default time zone handling of
        // DateUtils.
        return DateUtils.formatMillis(millis, "dd/MM/yyyy");
    }

    public static String formatTimestamp(long millis) {
        return DateUtils.formatMillis(millis, "dd/MM/yyyy HH:mm");
    }

    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first character is raised, using the default locale, and the rest is kept; null
        // or empty text comes back unchanged.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static String format(String text) {
        return capitalize(text);
    }

    public static String formatTitle(String text) {
        return capitalize(text);
    }
}
