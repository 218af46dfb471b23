/*
 * Schedules one-shot RTC_WAKEUP alarms that deliver to LocalPushBroadcastReceiver with
 * notificationId, type, title, text and, for challenges, uuid extras. Pause alerts use the fixed
 * request code 14, so cancelManualPauseAlert can rebuild the same PendingIntent and cancel it.
 * Reminder and challenge alarms use request codes hashed from the fire time and id, so alarms set
 * for different times coexist. Each reminder scheduler cancels any shown notification 10 or 11 and
 * sets two alarms. The challenge scheduler sets a ranking alert for the next Monday at 09:00 and,
 * when the target is not reached, an alert 7 days before the end at 18:00.
 */
package es.zenravia.ciclogreen.service.push.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.PendingIntents;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.challenge.Challenge;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.Calendar;

public class LocalPushScheduler {
    private static String TAG = "es.zenravia.ciclogreen.service.push.local.a";

    /**
     * Lanzamos pausa con 45 minutos por defecto
     */
    public static void scheduleDefaultPauseAlert(Context context)
    {
        // The default delay is 45 minutes.
        LocalPushScheduler.scheduleManualPauseAlert(context, 45);
    }

    public static void scheduleManualPauseAlert(Context context, int default_minutes) {
        Logger.debug(TAG, "Iniciamos alertOnPlayManualToStooped ");

        // Cancelamos la alerta anterior
        LocalPushScheduler.cancelManualPauseAlert();
        try {
            Calendar c = Calendar.getInstance();

            // The fire time is now plus the given minutes, seconds included; for example, 14:10:30
            // plus 45 gives 14:55:30.
            c.add(Calendar.MINUTE, default_minutes);

            int notificationId = 14;
            String title = context.getResources().getString(R.string.automatic_advert_on_manual_no_pause_title);
            String text = context.getResources().getString(R.string.automatic_advert_on_manual_no_pause);
            scheduleSimpleAlarm(context, c, notificationId, title, text);

            Logger.debug(TAG, "Lanzando push recordando al usar play " + notificationId + " => " + DateUtils.formatDate(c.getTime(), "yyyy-MM-dd HH:mm:ss"));
        } catch (NullPointerException np) {
            Logger.error(TAG, "Error al lanzar alertToStartUsingCiclogreen");
        }
    }

    public static void scheduleChallengeAlerts(BaseActivity activity, Challenge challenge) {

        Logger.debug(TAG, "Iniciamos alertToChallenge ");

        // The id is the current time in seconds, cast to int, plus 1; the second alert uses plus
        // 2. For example, 1000000 seconds gives ids 1000001 and 1000002, so the two alerts never
        // share an id.
        int notificationId = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        notificationId = notificationId + 1;

        CGApplication.getInstance().getNotificationHelper().cancelNotification(notificationId);

        // The ranking alert is set only when DateUtils.isAfterNowOrToday accepts the challenge
        // end, with its flag set to true.
        if (DateUtils.isAfterNowOrToday(challenge.getEnd(), true))
        {
            try {
                Calendar c = Calendar.getInstance();

                // Programamos para el proximo lunes
                switch(c.get(Calendar.DAY_OF_WEEK)){
                    case Calendar.SUNDAY:
                        c.add(Calendar.DAY_OF_YEAR,1);
                        break;
                    case Calendar.MONDAY:
                        c.add(Calendar.DAY_OF_YEAR,7);
                        break;
                    case Calendar.TUESDAY:
                        c.add(Calendar.DAY_OF_YEAR,6);
                        break;
                    case Calendar.WEDNESDAY:
                        c.add(Calendar.DAY_OF_YEAR,5);
                        break;
                    case Calendar.THURSDAY:
                        c.add(Calendar.DAY_OF_YEAR,4);
                        break;
                    case Calendar.FRIDAY:
                        c.add(Calendar.DAY_OF_YEAR,3);
                        break;
                    case Calendar.SATURDAY:
                        c.add(Calendar.DAY_OF_YEAR,2);
                        break;
                }
                c.set(Calendar.HOUR_OF_DAY, 9);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);


                // Type 12 makes the receiver show the ranking notification with the challenge
                // uuid.
                int type = 12;

                String title = activity.getResources().getString(R.string.notification_local_challenge_ranking_title);
                String text = activity.getResources().getString(R.string.notification_local_challenge_ranking_message, challenge.getName());

                scheduleChallengeAlarm(activity,c, notificationId, type, challenge, title,text);

                Logger.debug(TAG, "Lanzando ranking reto " + challenge.getUuid() + ", " + notificationId + "," + DateUtils.formatDate(c.getTime(), "yyyy-MM-dd HH:mm:ss"));
            } catch (NullPointerException np) {
                Logger.error(TAG, "Error al lanzar local alertToChallenge");
            }
        }

        int notificationId2 = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        notificationId2 = notificationId2 + 2;

        CGApplication.getInstance().getNotificationHelper().cancelNotification(notificationId2);

        // A reached target schedules no second alert; only the id computed above is cancelled.
        if (challenge.isTargetReached()) {
            // Se supero el reto, entonces no notificamos
        } else {
            // No se supero el reto, notificamos
            try {
                Calendar c = Calendar.getInstance();

                // Seven days before the end at 18:00:00; for example, an end on the 30th gives the
                // 23rd. The alert is set only if that time passes isAfterNowOrToday with its flag
                // set to false.
                c.setTimeInMillis(challenge.getEnd());
                c.add(Calendar.DAY_OF_YEAR, -7);
                c.set(Calendar.HOUR_OF_DAY, 18);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);

                if (DateUtils.isAfterNowOrToday(c.getTimeInMillis(), false)) {

                    int type = 13;

                    String title = activity.getResources().getString(R.string.notification_local_challenge_not_overcome_title);
                    String text = activity.getResources().getString(R.string.notification_local_challenge_not_overcome_message, challenge.getName());

                    scheduleChallengeAlarm(activity,c, notificationId2, type, challenge, title,text);

                    Logger.debug(TAG, "Lanzando superar reto " + challenge.getUuid() + ", " + notificationId2 + "," + DateUtils.formatDate(c.getTime(), "yyyy-MM-dd HH:mm:ss"));
                }
            } catch (NullPointerException np) {
                Logger.error(TAG, "Error al lanzar local alertToChallenge x2");
            }
        }
    }

    public static void scheduleRememberActivityAlerts(Context context) {

        Logger.debug(TAG, "Iniciamos alertToRememberActivity ");

        // Ids 10 and 11 are also used by scheduleStartUsingAlerts, so each method cancels the
        // notifications the other may have shown. Their alarms are not cancelled, because they
        // have different fire times and therefore different request codes.
        int notificationId = 10;
        CGApplication.getInstance().getNotificationHelper().cancelNotification(notificationId);
        try {
            Calendar c = Calendar.getInstance();

            // The first reminder fires 10 days ahead at 12:00:00, and the second one below fires
            // 30 days ahead.
            c.add(Calendar.DAY_OF_YEAR, 10);
            c.set(Calendar.HOUR_OF_DAY, 12);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);


            int type = 10;

            String title = context.getResources().getString(R.string.notification_local_remember_activity_title);
            String text = context.getResources().getString(R.string.notification_local_remember_activity_message);

            // scheduleAlarm sends type as both the id and the type, so the local notificationId is
            // used only for the cancel and the log.
            scheduleAlarm(context, c, type, title,text);

            Logger.debug(TAG, "Lanzando para recordar x2 "+notificationId+" => " + DateUtils.formatDate(c.getTime(), "yyyy-MM-dd HH:mm:ss"));
        } catch (NullPointerException np) {
            Logger.error(TAG, "Error al lanzar local alertToRememberActivity");
        }

        notificationId = 11;
        CGApplication.getInstance().getNotificationHelper().cancelNotification(notificationId);
        try {
            Calendar c = Calendar.getInstance();

            c.add(Calendar.DAY_OF_YEAR, 10+20);// A los 10 + 20 dias
            c.set(Calendar.HOUR_OF_DAY, 12);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);


            int type = 11;

            String title = context.getResources().getString(R.string.notification_local_remember_activity_title);
            String text = context.getResources().getString(R.string.notification_local_remember_activity_again_message);

            scheduleAlarm(context, c, type, title,text);

            Logger.debug(TAG, "Lanzando para recordar x2 "+notificationId+" => " + DateUtils.formatDate(c.getTime(), "yyyy-MM-dd HH:mm:ss"));
        } catch (NullPointerException np) {
            Logger.error(TAG, "Error al lanzar alertToRememberActivity x2");
        }
    }

    public static void scheduleStartUsingAlerts(Context context) {

        Logger.debug(TAG, "Iniciamos alertToStartUsingCiclogreen ");

        int notificationId = 10;
        CGApplication.getInstance().getNotificationHelper().cancelNotification(notificationId);
        try {
            Calendar c = Calendar.getInstance();

            // The first alert fires 3 days ahead at 12:00:00, and the second fires 7 days ahead.
            int default_days_to_launch_start_using_notification_first_try = 3;
            c.add(Calendar.DAY_OF_YEAR, default_days_to_launch_start_using_notification_first_try);
            c.set(Calendar.HOUR_OF_DAY, 12);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);


            int type = 10;

            String title = context.getResources().getString(R.string.notification_local_start_using_ciclogreen_title);
            String text = context.getResources().getString(R.string.notification_local_start_using_ciclogreen_message);

            scheduleAlarm(context, c, type, title,text);

            Logger.debug(TAG, "Lanzando push recordando nada mas empezar "+notificationId+" => " + DateUtils.formatDate(c.getTime(), "yyyy-MM-dd HH:mm:ss"));
        } catch (NullPointerException np) {
            Logger.error(TAG, "Error al lanzar alertToStartUsingCiclogreen");
        }

        notificationId = 11;
        CGApplication.getInstance().getNotificationHelper().cancelNotification(notificationId);
        try {
            Calendar c = Calendar.getInstance();
            int default_days_to_launch_start_using_notification_second_try = 7;
            c.add(Calendar.DAY_OF_YEAR, default_days_to_launch_start_using_notification_second_try);
            c.set(Calendar.HOUR_OF_DAY, 12);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);


            int type = 11;

            String title = context.getResources().getString(R.string.notification_local_start_using_ciclogreen_title);
            String text = context.getResources().getString(R.string.notification_local_start_using_ciclogreen_again_message);

            scheduleAlarm(context, c, type, title,text);

            Logger.debug(TAG, "Lanzando nada mas empezar x2 "+notificationId+" => " + DateUtils.formatDate(c.getTime(), "yyyy-MM-dd HH:mm:ss"));
        } catch (NullPointerException np) {
            Logger.error(TAG, "Error al lanzar alertToStartUsingCiclogreen x2");
        }
    }

    /**
     * The request code is the hash of the fire time in milliseconds joined to the type, so a
     * repeat call with the same time and type reuses the same PendingIntent.
     */
    private static void scheduleAlarm(Context context, Calendar c, int type, String title, String text) {

        Intent alertIntent = new Intent(context, LocalPushBroadcastReceiver.class);
        alertIntent.putExtra("notificationId", type);
        alertIntent.putExtra("type", type);
        alertIntent.putExtra("title", title);
        alertIntent.putExtra("text", text);

        // Codigo de peticion por fecha e id
        int timestamp_list_id = (c.getTimeInMillis() + "_" + type).hashCode();

        PendingIntent alertPendingIntent = PendingIntents.getBroadcastPendingIntent(context, timestamp_list_id, alertIntent);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), alertPendingIntent);

    }
    /**
     * type becomes the notificationId extra and type_push becomes the type the receiver switches
     * on; the challenge uuid is added for the notification.
     */
    private static void scheduleChallengeAlarm(BaseActivity activity, Calendar c, int type, int type_push, Challenge challenge, String title, String text) {
        Intent alertIntent = new Intent(activity, LocalPushBroadcastReceiver.class);
        alertIntent.putExtra("notificationId", type);
        alertIntent.putExtra("type", type_push);

        alertIntent.putExtra("uuid", challenge.getUuid());
        alertIntent.putExtra("title", title);
        alertIntent.putExtra("text", text);

        // Codigo de peticion por fecha e id
        int timestamp_list_id = (c.getTimeInMillis() + "_" + type).hashCode();

        PendingIntent alertPendingIntent = PendingIntents.getBroadcastPendingIntent(activity, timestamp_list_id, alertIntent);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), alertPendingIntent);
    }
    private static void scheduleSimpleAlarm(Context context, Calendar c, int type, String title, String text) {

        Intent alertIntent = new Intent(context, LocalPushBroadcastReceiver.class);
        alertIntent.putExtra("notificationId", type);
        alertIntent.putExtra("type", type);
        alertIntent.putExtra("title", title);
        alertIntent.putExtra("text", text);

        // Codigo de peticion fijo por id, para poder cancelar la alarma pendiente
        int timestamp_list_id = type;

        // The request code equals the id, so cancelManualPauseAlert can rebuild a matching
        // PendingIntent with code 14.
        PendingIntent alertPendingIntent = PendingIntents.getBroadcastPendingIntent(context, timestamp_list_id, alertIntent);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), alertPendingIntent);
    }

    public static void cancelManualPauseAlert() {
        Logger.debug(TAG, "stopAlertOnPlayManualToStooped alertOnPlayManualToStooped ");
        // Cancels the pending 14 alarm and removes a shown notification with id 14.
        Context context = CGApplication.getInstance();
        Intent alertIntent = new Intent(context, LocalPushBroadcastReceiver.class);
        // The intent carries no extras, but PendingIntent matching ignores extras, so it still
        // matches the alarm set with code 14. Both the alarm and the PendingIntent are cancelled.
        PendingIntent alertPendingIntent = PendingIntents.getBroadcastPendingIntent(context, 14, alertIntent);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alertPendingIntent);
        alertPendingIntent.cancel();
        CGApplication.getInstance().getNotificationHelper().cancelNotification(14);// 14 id como notificationId
    }
}
