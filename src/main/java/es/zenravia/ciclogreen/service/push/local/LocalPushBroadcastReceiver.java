/*
 * Receives the alarms scheduled by LocalPushScheduler and turns them into notifications according
 * to the "type" extra. Types 10 and 11 are reminders, and 12 and 13 are challenge notifications
 * that carry the challenge uuid. Type 14 checks the manual track's pace and either notifies or
 * schedules itself again 15 minutes later. A non-positive notificationId or an unknown type
 * produces nothing.
 */
package es.zenravia.ciclogreen.service.push.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;

public class LocalPushBroadcastReceiver extends BroadcastReceiver {
    private static String TAG = LocalPushBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.debug(TAG, "Receiving broadcast service");

        // The default of -11 fails the positive check below, so an intent without an id is
        // ignored.
        int notificationId = intent.getIntExtra("notificationId", -11);
        int type = intent.getIntExtra("type", -1);

        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("text");
        String uuid = intent.getStringExtra("uuid");

        if (notificationId > 0) {

            switch (type) {
                case 10:
                case 11:
                    //Recordando actividad.
                    CGApplication.getInstance().getNotificationHelper().showTaggedMainNotification(notificationId, title, text, "push recordar realizar actividades");
                    break;
                case 12:
                    //Reto ranking
                    CGApplication.getInstance().getNotificationHelper().showTaggedRankingNotification(notificationId, title, text, uuid, "push challenge ranking");

                    break;
                case 13:
                    //Reto superar
                    CGApplication.getInstance().getNotificationHelper().showTaggedChallengeNotification(notificationId, title, text, uuid, "push challenge not overcome");

                    break;
                case 14:
                    //Pausa automatica push
                    // tenemos ruta activa por debajo del ritmo minimo?
                    TrackedActivity trackedActivity = CGApplication.getInstance().getTrackManager().getManualTrack();
                    // Notifies only when a manual track exists and its pace is under 3 km/h.
                    // Otherwise alarm 14 is rescheduled 15 minutes ahead, so the check repeats
                    // until the pace drops or the alert is cancelled.
                    if (trackedActivity != null && trackedActivity.calculatePaceKmPerHour(0, 300) < 3.0f)
                    {
                        // Lanzamos el push si menos de 3 km/h
                        CGApplication.getInstance().getNotificationHelper().showMainNotification(notificationId, title, text);
                    }
                    else
                    {
                        // Lanzamos otro push dentro de 15 minutos
                        LocalPushScheduler.scheduleManualPauseAlert(context, 15);
                    }
                    break;
            }
        }
    }
}
