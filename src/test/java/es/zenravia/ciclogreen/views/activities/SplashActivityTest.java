/*
 * Launches SplashActivity with different intents and checks where it leads. A stored session goes
 * to MainActivity, and a different android_version in the server's config brings up an update
 * dialog. A push's type and uuid extras open the matching screen, and an invite link without a
 * session goes to LoginActivity with the code. Tests that need a session log in first and discard
 * the intent that login started, so the next intent read belongs to the splash.
 */
package es.zenravia.ciclogreen.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import stubserver.StubServer;

/** The launch screen's version and session check, push targets and invite links. */
@RunWith(HostRunner.class)
public class SplashActivityTest {

    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void logIn() throws InterruptedException {
        // Robolectric's started-intent queue is shared, so the login's own intent is discarded
        // here; otherwise a test would read it instead of the splash's.
        shadowOf(AppHost.logIn("ana@example.com", "bici1234")).getNextStartedActivity();
    }

    private SplashActivity launch(Intent intent) throws InterruptedException {
        // setup runs the activity through create, start and resume, and settle follows before
        // anything is checked.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        AppHost.settle();
        return splash;
    }

    @Test
    public void storedUserWithTheServersVersionGoesToMain() throws Exception {
        logIn();
        Intent next = shadowOf(launch(new Intent(Intent.ACTION_MAIN))).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anotherServerVersionAsksForTheUpdate() throws Exception {
        logIn();
        // Changed in the server's db before launch, so the splash's check sees a version that
        // differs from the app's.
        server.db.getJSONObject("config").put("android_version", "0.3.0");
        SplashActivity splash = launch(new Intent(Intent.ACTION_MAIN));

        assertEquals(splash.getString(R.string.update_app_advice), Screens.dialogMessage());
        // Nothing starts while the update dialog waits for the user.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Confirming is expected to open the Play Store page for the app's package, read from the
        // data of the next started intent.
        Screens.confirmDialog();
        assertEquals("https://play.google.com/store/apps/details?id=es.zenravia.ciclogreen",
                shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void pushOpensItsTargetScreen() throws Exception {
        logIn();
        // Push extras: type 2 with a uuid, for which the splash is expected to open a
        // FragmentInsideActivity showing "Ride to work in spring".
        Intent push = new Intent(Intent.ACTION_MAIN).putExtra("type", "2").putExtra("uuid", "ch000000-0000-4000-8000-000000000001");
        // Takes the activity the splash started, not only its intent, so its window texts can be
        // searched.
        Activity screen = AppHost.next(launch(push));

        assertEquals(FragmentInsideActivity.class, screen.getClass());
        assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains("Ride to work in spring"));
    }

    @Test
    public void inviteLinkWithoutUserOpensLoginWithTheCode() throws Exception {
        // No logIn here, unlike the other tests; services are bound as in the SaaS test's setup.
        AppHost.bindServices();
        // The invite code travels as the invite query parameter of an https link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ciclogreen.com/app?invite=ANA101"));
        Intent next = shadowOf(launch(link)).getNextStartedActivity();

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The code must reach LoginActivity unchanged, as an extra on the intent that starts it.
        assertEquals("ANA101", next.getStringExtra(".INTENT_EXTRA_INVITATION_FRIEND"));
    }
}
