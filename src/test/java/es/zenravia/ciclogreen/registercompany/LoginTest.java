package es.zenravia.ciclogreen.registercompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.views.activities.LoginActivity;
import es.zenravia.ciclogreen.views.activities.MainActivity;
import stubserver.StubServer;

/** J03: logging in with e-mail and password from the login screen. */
@RunWith(HostRunner.class)
public class LoginTest {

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
    public void rightPasswordOpensTheMainScreen() throws Exception {
        LoginActivity activity = AppHost.logIn("ana@example.com", "bici1234");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ana@example.com", CGApplication.getInstance().getUser().getEmail());
    }

    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        LoginActivity activity = AppHost.logIn("ana@example.com", "wrong");

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(CGApplication.getInstance().getUser());
    }
}
