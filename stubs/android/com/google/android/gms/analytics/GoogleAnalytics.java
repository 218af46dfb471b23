// Stand-in for Google Analytics (play-services-analytics, not served here): only the members the app calls.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stands in for Google Analytics v4 (play-services-analytics), which is not served here:
 * the entry point that hands out trackers.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
