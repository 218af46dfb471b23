/*
 * Drives the record screen of a freshly logged-in user through the layer dialog and checks where
 * its choices end up: the stored preferences and the switch icon. It also reads the bundled KML
 * resource directly through KmlParser. One StubServer is started for the whole class and stopped
 * after its last test, so both tests share its data.
 */
package es.zenravia.ciclogreen.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.kml.KmlParser;
import es.zenravia.ciclogreen.kml.Placemark;
import stubserver.StubServer;

/** The map layers chosen on the record screen and the points of interest read from the KML files. */
@RunWith(HostRunner.class)
public class PoiRoutesDialogTest {

    /**
     * Shared by every test in the class and only started and stopped here.
     */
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
    public void layerTogglesAreKeptAndShown() throws Exception {
        Activity main = AppHost.next(AppHost.logIn("ana@example.com", "bici1234"));
        main.findViewById(R.id.ly_poi_routes).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_markers_poi).performClick();
        dialog.findViewById(R.id.btn_short_path).performClick();

        // The default passed is false, so this holds only if the tap stored true.
        assertTrue(PreferencesUtils.getBoolean(main, "ciclogreen_pref_poi_markers", false));
        // Here the default is true, the opposite of the expected value, so a missing key fails and
        // only a stored false passes.
        assertFalse(PreferencesUtils.getBoolean(main, "ciclogreen_pref_poi_short_path", true));
        // getCreatedFromResId reports which resource the icon's drawable came from, so the switch
        // picture is checked without comparing bitmaps.
        assertEquals(R.drawable.ic_switch_on, shadowOf(((ImageView) dialog.findViewById(R.id.iv_markers_poi)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void poisAreReadFromTheRawKml() throws Exception {
        Activity main = AppHost.next(AppHost.logIn("ana@example.com", "bici1234"));
        List<Placemark> pois = KmlParser.loadPlacemarks(main, R.raw.red_cicloturista_ciclosend_marzo2023_poi);

        assertEquals("Aljaraque", pois.get(0).getName());
        assertEquals(37.27, pois.get(0).getPosition().latitude, 1e-9);
        assertEquals(-7.02, pois.get(0).getPosition().longitude, 1e-9);
    }
}
