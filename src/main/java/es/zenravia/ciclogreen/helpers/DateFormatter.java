/*
 * Formats a millisecond time with a date pattern by handing both to DateUtils.formatMillis.
 */
package es.zenravia.ciclogreen.helpers;

/**
 * Formats a time in milliseconds with a date pattern.
 */
public class DateFormatter {

    public static String format(long timeInMillis, String pattern) {
        return DateUtils.formatMillis(timeInMillis, pattern);
    }
}
