/*
 * Scheduled local notifications are tested here by firing their alarms. goOff() finds the first
 * pending alarm whose broadcast intent has the given type, sends its PendingIntent as the system
 * would, and settles. The test then checks posted notifications or the alarms that are pending
 * afterwards. Each test gets its own stub server.
 */
package es.zenravia.ciclogreen.service.push.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import stubserver.StubServer;

/** Local notifications the app schedules with the alarm manager and shows when the alarm goes off. */
@RunWith(HostRunner.class)
public class LocalPushSchedulerTest {

    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static List<Notification> posted() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The scheduled alarm whose broadcast carries this type, gone off as the system does it. */
    private static void goOff(int type) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            // The default of -1 means an alarm whose intent has no type never matches; only the
            // first match is fired.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", -1) == type) {
                // Sending the PendingIntent delivers the broadcast straight away, whatever the
                // alarm's trigger time.
                alarm.operation.send();
                AppHost.settle();
                return;
            }
        }
        // Fails the test when nothing of that type is scheduled.
        throw new AssertionError("no alarm of type " + type);
    }

    @Test
    public void theMainScreenSchedulesChallengeRankingRemindersThatOpenTheRanking() throws Exception {
        // Reaching the main screen after login is what schedules the type 12 reminders fired
        // below.
        AppHost.next(AppHost.logIn("ana@example.com", "bici1234"));
        goOff(12);

        assertEquals(1, posted().size());
        Intent target = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        assertEquals("FRAGMENT_TYPE_CHALLENGE_RANKING", target.getStringExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE"));
        // Only the presence of the item id is checked, not its value.
        assertNotNull(target.getStringExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_ID"));
    }

    @Test
    public void aPauseReminderWithoutATrackRunningWaitsAnotherQuarterHour() throws Exception {
        // No login, so no track is running when the pause reminder fires.
        AppHost.bindServices();
        LocalPushScheduler.scheduleDefaultPauseAlert(app());
        // Taken after scheduling and before firing, so the delay of the replacement alarm is
        // measured from here.
        long before = System.currentTimeMillis();
        goOff(14);

        assertEquals(0, posted().size());
        // The earliest trigger among all pending alarms is taken as the next reminder.
        long next = alarms().stream().mapToLong(a -> a.triggerAtTime).min().getAsLong();
        // A gap of 900,200 ms gives 15.003 minutes, which rounds to 15, so the check allows about
        // half a minute either way.
        assertEquals(15, Math.round((next - before) / 60000.0));
    }

    @Test
    public void stoppingTheExerciseCancelsThePendingPauseReminder() throws Exception {
        LocalPushScheduler.scheduleDefaultPauseAlert(app());
        LocalPushScheduler.cancelManualPauseAlert();

        // Counts only pending type 14 alarms, so other alarms do not affect the result.
        assertEquals(0, alarms().stream().filter(a -> shadowOf(a.operation).getSavedIntent().getIntExtra("type", -1) == 14).count());
    }
}
