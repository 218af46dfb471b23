/*
 * Checks that a user whose company is marked inactive is sent to the offboarding screen after
 * login. From there the user reaches a profile that still shows their name. Tapping Statistics on
 * that profile starts the statistics screen, but the intent goes to OffboardingActivity rather
 * than the normal screen host.
 */
package es.zenravia.ciclogreen.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.fragments.user.Ui;
import es.zenravia.ciclogreen.views.activities.OffboardingActivity;
import stubserver.StubServer;

/** A user whose company programme ended lands on offboarding and keeps a read-only profile. */
@RunWith(HostRunner.class)
public class OffboardingTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        // The company record is changed in the stub server before any login, so the login response
        // reports the company as inactive.
        server.find("companies", "name", "Ciudad Activa").put("is_active", false);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void inactiveCompanyLeadsToOffboardingProfile() throws Exception {
        // Eva is expected to belong to the company changed above; the started screen's class is
        // the check.
        Activity offboarding = AppHost.next(AppHost.logIn("eva@example.com", "ciclo9999"));
        assertEquals(OffboardingActivity.class, offboarding.getClass());

        // Ui.tap finds the view by its text, so the label here has to match the screen.
        Ui.tap(offboarding, "Go to my profile");
        Activity profile = AppHost.next(offboarding);
        assertEquals("Eva Ruiz", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());

        Ui.tap(profile, "Statistics");
        Intent next = shadowOf(profile).getNextStartedActivity();
        // The statistics screen is still routed through the offboarding activity, carrying the
        // fragment type as an extra.
        assertEquals(OffboardingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("FRAGMENT_TYPE_USER_STATISTICS", next.getStringExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE"));
    }
}
