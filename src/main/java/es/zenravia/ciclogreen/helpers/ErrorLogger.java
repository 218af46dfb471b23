/*
 * Sends caught exceptions to the Android error log under one tag; every alias method ends in log.
 */
package es.zenravia.ciclogreen.helpers;

import android.util.Log;

/**
 * Writes caught exceptions with their stack trace to the system log.
 */
public class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    public static void log(Exception e) {
        // String.valueOf turns a null message into the text null; passing the exception makes Log
        // print its stack trace.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void logError(Exception e) {
        log(e);
    }

    public static void logException(Exception e) {
        log(e);
    }

    public static void report(Exception e) {
        log(e);
    }
}
