/*
 * Keeps notification id 1 current while a manual track is recorded. Once started, a Timer rewrites
 * it every second with the last track's sport name, formatted active time and distance. The title
 * depends on whether the track's last event is of type 1. The task stops the updates itself when
 * there is no last track or that track is automatic.
 */
package es.zenravia.ciclogreen.service.location.tracking;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.CycleLabels;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;
import es.zenravia.ciclogreen.service.location.LocationService;

import java.math.RoundingMode;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationTimer {
    private static final String TAG = "es.zenravia.ciclogreen.service.location.b.b";

    private LocationService service;
    /**
     * Replaced on every start, since a cancelled Timer cannot be rescheduled.
     */
    private Timer updateTimer = null;

    public NotificationTimer(LocationService s) {
        service = s;
    }

    private void cancelUpdateTimer(){
        if(updateTimer!=null){
            updateTimer.cancel();
            updateTimer.purge();
        }
    }

    /**
     * Repeated calls leave a single running Timer, because the previous one is cancelled first.
     */
    public void startNotificationUpdates() {
        cancelUpdateTimer();
        final TimerTask updateNotificationTask = new TimerTask() {
            @Override
            public void run() {
                TrackedActivity track = CGApplication.getInstance().getTrackManager().getLastTrack();
                if(track!=null && !track.isAutomatic()){
                    String timerLabel = NumberFormatter.formatDuration(track.getActiveTimeMillis());
                    String distance = NumberFormatter.formatDecimal(track.getDistanceKm(), 1, RoundingMode.DOWN);

                    // Type 1 selects the normal title and any other type the pause title; the body
                    // text is the same in both branches.
                    if(track.isLastEventOfType(1)){
                        CGApplication.getInstance().getNotificationHelper().showNotification(1,service.getString(R.string.notification_text_simple,
                                CycleLabels.getSportName(service.getApplicationContext(), track.getActivityType()),timerLabel, distance),
                                service.getString(R.string.notification_title));
                    } else {
                        CGApplication.getInstance().getNotificationHelper().showNotification(1,service.getString(R.string.notification_text_simple,
                                CycleLabels.getSportName(service.getApplicationContext(), track.getActivityType()),timerLabel, distance),
                                service.getString(R.string.notification_title_pause));
                    }

                } else {
                    // Cancels this same Timer from inside its own task, ending the updates and
                    // clearing the notification.
                    stopNotificationUpdates();
                }
            }
        };
        updateTimer = new Timer();
        // No initial delay, then a period of 1000 ms.
        updateTimer.schedule(updateNotificationTask, 0, 1000);

    }

    public void stopNotificationUpdates() {
        Logger.debug(TAG, "unprogramNotificationTime");
        CGApplication.getInstance().getNotificationHelper().cancel(1);

        CGApplication.getInstance().getNotificationHelper().cancelAll();
        cancelUpdateTimer();
    }
}
