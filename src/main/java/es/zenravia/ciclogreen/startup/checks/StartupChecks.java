/*
 * Gives callers a single static call that runs every startup check against the given activity. The
 * activity is passed along so each check can show its own UI there.
 */
package es.zenravia.ciclogreen.startup.checks;

import es.zenravia.ciclogreen.notifications.NotificationPermissionHelper;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

/**
 * Checks run when the main tracking screen is shown: for now the reminder to allow push
 * notifications, which shows itself at most once per interval.
 */
public class StartupChecks {

    public static void run(BaseActivity activity) {
        NotificationPermissionHelper.showNotificationPermissionPrompt(activity);
    }
}
