/*
 * Checks the permission flow started by the record button on the main screen. Each test gets a
 * fresh stub server and logs in as Ana, landing on MainActivity with the GPS provider shown as
 * enabled. The first test grants fine and coarse location through Robolectric's shadows and feeds
 * the result back by hand. It then expects a follow-up request for background location. The second
 * test sets the rationale flag, so the app shows its advice dialog first and asks for location
 * only once that dialog's action is tapped.
 */
package es.zenravia.ciclogreen.helpers;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.views.activities.MainActivity;
import es.zenravia.ciclogreen.views.activities.Screens;
import stubserver.StubServer;

/** Starting to record asks for location, then background location; a refused permission first gets the GPS advice. */
@RunWith(HostRunner.class)
public class PermissionUtilsTest {

    /**
     * Started and stopped around each test, so every test begins with the seeded data.
     */
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static MainActivity recordScreen() throws Exception {
        // logIn returns the login screen; next gives the screen it started, which must be
        // MainActivity for the cast to hold.
        MainActivity main = (MainActivity) AppHost.next(AppHost.logIn("ana@example.com", "bici1234"));
        // Sets the shadow location manager so the GPS provider reads as enabled during the flow.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return main;
    }

    @Test
    public void locationIsAskedThenBackgroundLocation() throws Exception {
        MainActivity main = recordScreen();
        main.findViewById(R.id.btn_play).performClick();
        // Robolectric records the request rather than showing the system prompt, so the test reads
        // it back.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(ACCESS_FINE_LOCATION));

        // Granting in the shadow alone does not call back the activity, so the result is delivered
        // below with the same code and permissions.
        shadowOf(main.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Only the first entry is checked: the follow-up request must start with background
        // location.
        assertEquals(ACCESS_BACKGROUND_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void refusedLocationFirstShowsTheGpsAdvice() throws Exception {
        MainActivity main = recordScreen();
        // With the rationale flag set for fine location, the tap must show the advice instead of
        // requesting straight away.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        main.findViewById(R.id.btn_play).performClick();
        // Lets the dialog be posted before it is read.
        AppHost.settle();

        assertEquals(main.getString(R.string.location_use_message), Screens.dialogMessage());
        // The advice dialog's action is what leads on to the permission request.
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_action).performClick();
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(ACCESS_FINE_LOCATION));
    }
}
