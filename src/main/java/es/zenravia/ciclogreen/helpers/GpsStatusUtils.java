/*
 * Reads whether the GPS provider is on, and colours a signal icon from that state and from the
 * latest fix.
 */
package es.zenravia.ciclogreen.helpers;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * GPS state and the GPS signal indicator: red when off or without a fix, yellow for a poor fix,
 * green for a good one.
 */
public class GpsStatusUtils {

    /**
     * Location accuracy is in metres; a fix at or under 20 counts as good.
     */
    private static final float GOOD_ACCURACY = 20f;

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void updateGps(Context context, Location location, LinearLayout layout, ImageView icon) {
        updateGpsLocation(context, location, layout, icon);
    }

    public static void updateGpsLocation(Context context, Location location, LinearLayout layout, ImageView icon) {
        // A missing context or view leaves the display unchanged.
        if (context == null || layout == null || icon == null) {
            return;
        }
        // The indicator is made visible on every update, even when it is red.
        layout.setVisibility(View.VISIBLE);
        int color;
        if (!isGpsEnabled(context) || location == null) {
            color = Color.RED;
        } else if (location.hasAccuracy() && location.getAccuracy() <= GOOD_ACCURACY) {
            color = Color.GREEN;
        } else {
            color = Color.YELLOW;
        }
        // setColorFilter tints the whole icon with the chosen colour.
        icon.setColorFilter(color);
    }
}
