package es.zenravia.ciclogreen.helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Builds PendingIntents, choosing flags by platform version.
 */
public class PendingIntents {

    /**
     * On Android 12 and later, a PendingIntent must declare mutability, so FLAG_MUTABLE is used.
     * On older versions, FLAG_ONE_SHOT makes the intent usable only once. FLAG_UPDATE_CURRENT gives
     * a PendingIntent that matches an earlier one (same request code and target) the new extras.
     */
    public static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context,requestCode, intent,PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getActivity(context,requestCode, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * The caller's flags are passed through unchanged. On Android 12 and later, they must include
     * FLAG_MUTABLE or FLAG_IMMUTABLE.
     */
    public static PendingIntent getActivityPendingIntentWithFlags(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context,requestCode, intent,flags);
    }

    /**
     * Broadcast version of the same version-dependent flag choice.
     */
    public static PendingIntent getBroadcastPendingIntent(Context context, int requestCode, Intent intent) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getBroadcast(context,requestCode, intent,PendingIntent.FLAG_MUTABLE);
        } else {
            return PendingIntent.getBroadcast(context,requestCode, intent,PendingIntent.FLAG_ONE_SHOT);
        }
    }
}
