/*
 * Checks the reminder shown on the main screen when the app's notifications are off. Before each
 * test the shadow NotificationManager is set to report notifications disabled. Logging in as Ana
 * then shows a Material snackbar whose action opens the app's notification settings. A second
 * login in the same test must show no snackbar, because the reminder is limited to once within its
 * interval.
 */
package es.zenravia.ciclogreen.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import stubserver.StubServer;

/** The reminder, on the main screen, to allow the app's notifications when they are off. */
@RunWith(HostRunner.class)
public class NotificationPermissionHelperTest {

    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        // Set before any login, so the main screen sees notifications off when it first checks.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Searches the whole decor view, because the snackbar is added outside the content layout; the
     * result is null when no snackbar is shown.
     */
    private static TextView snackbarPart(Activity activity, int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void withNotificationsOffTheMainScreenOffersTheirSettingsOnceInTheInterval() throws Exception {
        Activity main = AppHost.next(AppHost.logIn("ana@example.com", "bici1234"));
        // The ids come from the Material library, which builds the snackbar's text and action
        // views.
        assertEquals("Notifications are turned off.", snackbarPart(main, com.google.android.material.R.id.snackbar_text).getText().toString());

        snackbarPart(main, com.google.android.material.R.id.snackbar_action).performClick();
        // The shadow records the started intent rather than opening settings, so its action is
        // compared.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        Activity again = AppHost.next(AppHost.logIn("ana@example.com", "bici1234"));
        // Same user, same server and no time passed, so the reminder must not come back.
        assertNull(snackbarPart(again, com.google.android.material.R.id.snackbar_text));
    }
}
