/*
 * Opening the main screen is what schedules the challenge reminders checked here. The test reads
 * every alarm from the alarm manager shadow and keeps those whose intent has type 12. Each kept
 * alarm must trigger on a Monday at hour 9. The first reminder intent is then passed straight to
 * LocalPushBroadcastReceiver, and the test checks that the notification it shows opens the ranking
 * of that reminder's challenge.
 */
package es.zenravia.ciclogreen.service.push.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.challenge.view.Screens;
import stubserver.StubServer;

/** Opening the tracking screen schedules the reminders of the open challenges; a reminder opens the ranking. */
@RunWith(HostRunner.class)
public class ChallengeRemindersTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void openChallengesGetARankingReminderOnMondayThatOpensTheRanking() throws Exception {
        Screens.main("ana@example.com", "bici1234");
        Context app = RuntimeEnvironment.getApplication();
        List<Intent> ranking = new ArrayList<>();
        // The shadow lists every pending alarm, including other types, which the type check below
        // skips.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getIntExtra("type", 0) != 12) continue;
            ranking.add(intent);
            // The trigger time is read in the default time zone of the test run.
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
            assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        }
        // Without at least one match, the day and hour checks above would pass with nothing
        // checked.
        assertFalse(ranking.isEmpty());

        // The receiver is called directly and synchronously instead of letting the alarm fire.
        new LocalPushBroadcastReceiver().onReceive(app, ranking.get(0));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id that the reminder intent carries, with 0 if the
        // extra is absent.
        Notification shown = shadowOf(manager).getNotification(ranking.get(0).getIntExtra("notificationId", 0));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("FRAGMENT_TYPE_CHALLENGE_RANKING", opens.getStringExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE"));
        // toUri(0) writes the intent's extras into the string, so the check passes wherever the
        // challenge uuid is stored.
        assertTrue(opens.toUri(0).contains(ranking.get(0).getStringExtra("uuid")));
    }
}
