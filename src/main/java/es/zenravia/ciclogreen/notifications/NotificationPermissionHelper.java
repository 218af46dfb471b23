/*
 * Decides, at most once per interval, whether to remind the user that notifications are off, and
 * offers a snackbar action that opens the system settings for this app.
 * showNotificationPermissionPrompt asks shouldShowPushCheck, then stores the current time with
 * recordPushCheckTime before reading the setting, so the interval restarts on every check whether
 * or not the snackbar appears. Both helpers share one preference key holding the time in epoch
 * milliseconds.
 */
package es.zenravia.ciclogreen.notifications;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.Calendar;

public class NotificationPermissionHelper {


    public static void showNotificationPermissionPrompt(final BaseActivity activity) {
        if (!shouldShowPushCheck(activity)) {
            //it is not necessary to show the notification check
            return;
        }

        recordPushCheckTime(activity);
        //if user has push notifications disabled, show snackBar
        if (!CGApplication.getInstance().getNotificationHelper().areNotificationsEnabled()) {
            activity.showSnackbar(activity.getResources().getString(R.string.message_no_notifications_permission_snackbar),
                    activity.getResources().getString(R.string.message_no_notifications_permission_snackbar_enable),
                    new OnActionListener() {
                        @Override
                        public void onAction() {
                            // On O and later the app's notification settings screen is opened by
                            // package extra; older versions get the app details screen through a
                            // package URI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivity(intent);
                            }
                        }
                    });
        }
    }


    /**
     * Checks the time passed since the last push notifications check. Returns true when no check
     * was stored yet or when the stored time is older than the allowed interval (120).
     */
    private static boolean shouldShowPushCheck(Context ctx) {
        // Any stored value of 0 or below, like the default -1, also counts as unset; a positive
        // one is handed with 120 to DateUtils.isMinuteDifferenceExceeded, whose answer is returned
        // as is.
        long lastPushCheck = PreferencesUtils.getLong2(ctx, "ciclogreen.pref_timer_notifications_push_check_showed", -1L);
        if (lastPushCheck > 0) {
            return DateUtils.isMinuteDifferenceExceeded(120, lastPushCheck);
        }
        return true;
    }

    /**
     * Set system time in preferences
     */
    private static void recordPushCheckTime(Context context) {
        // Calendar time in milliseconds since the epoch, the same unit shouldShowPushCheck reads
        // back.
        PreferencesUtils.putValue(context, "ciclogreen.pref_timer_notifications_push_check_showed",  Calendar.getInstance().getTimeInMillis());
    }
}
