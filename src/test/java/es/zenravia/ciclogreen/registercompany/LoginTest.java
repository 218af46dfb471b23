/*
 * Checks login from the login screen against the stub server, which is started once for the class.
 * A correct password must start MainActivity and set the current user on CGApplication. A wrong
 * one must start nothing and leave no user set. The recovery test builds the login screen by hand,
 * switches to the login form, types an e-mail and taps recover. It then checks the confirmation
 * dialog and the mail stored in the server's outbox.
 */
package es.zenravia.ciclogreen.registercompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.views.activities.Screens;
import es.zenravia.ciclogreen.views.activities.LoginActivity;
import es.zenravia.ciclogreen.views.activities.MainActivity;
import stubserver.StubServer;

/** Logging in with e-mail and password from the login screen. */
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
        // logIn drives the login screen and returns it, so the tests inspect what that screen
        // started.
        LoginActivity activity = AppHost.logIn("ana@example.com", "bici1234");

        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null here means the login did not lead anywhere.
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ana@example.com", CGApplication.getInstance().getUser().getEmail());
    }

    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        LoginActivity activity = AppHost.logIn("ana@example.com", "wrong");

        assertNull(shadowOf(activity).getNextStartedActivity());
        // No user is stored after a failed login; this test relies on no earlier test in the class
        // leaving a user set.
        assertNull(CGApplication.getInstance().getUser());
    }

    @Test
    public void forgottenPasswordSendsTheRecoveryMail() throws Exception {
        // Bound before the activity is built by hand, since logIn is not used here to do it.
        AppHost.bindServices();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches to the e-mail login form, which holds the e-mail field and the recover button.
        activity.findViewById(R.id.btn_go_to_login).performClick();
        ((EditText) activity.findViewById(R.id.et_email)).setText("luis@example.com");
        activity.findViewById(R.id.btn_recoverpassword).performClick();
        // Waits for the recovery request and the dialog it shows.
        AppHost.settle();

        assertEquals(activity.getString(R.string.recover_password_sent), Screens.dialogMessage());
        // Index 0 assumes this is the only mail sent while this class's server runs.
        assertEquals("luis@example.com", server.db.getJSONArray("outbox").getJSONObject(0).getString("to"));
    }
}
