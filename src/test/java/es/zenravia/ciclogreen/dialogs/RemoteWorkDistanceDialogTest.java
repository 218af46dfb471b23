/*
 * Registers a remote-work day through the sport selector, the start button and the distance
 * dialog, then follows the next screen to its save. It checks both the texts on screen and the
 * records the StubServer keeps. The server lives for the whole class, while each test logs in
 * again and gets its own record screen in main. Server checks therefore filter by distance or
 * compare counts instead of assuming an empty store.
 */
package es.zenravia.ciclogreen.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.SportMath;
import stubserver.StubServer;

/** Registering a remote-work day from the record screen. */
@RunWith(HostRunner.class)
public class RemoteWorkDistanceDialogTest {

    private static StubServer server;
    /**
     * Set before every test by openRecordScreen, and openDistanceDialog clicks through this
     * activity.
     */
    private Activity main;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openRecordScreen() throws Exception {
        main = AppHost.next(AppHost.logIn("ana@example.com", "bici1234"));
    }

    @Test
    public void remoteWorkDayIsRegisteredWithTheDistanceGiven() throws Exception {
        Dialog dialog = openDistanceDialog();
        ((EditText) dialog.findViewById(R.id.et_distance)).setText("17");
        dialog.findViewById(R.id.ly_action).performClick();
        AppHost.settle();

        // Filtering on distance 17 keeps rows written by the other test in the shared server from
        // being counted.
        assertEquals(1, server.all("remote_work", w -> w.getInt("distance") == 17).size());
        assertTrue(!dialog.isShowing());

        // The day that follows counts the distance given, and its Save stores it on the server.
        Activity day = AppHost.next(main);
        // The cycles the screen must show, computed by the same helper from 13 and 17 instead of
        // being hard-coded.
        int cycles = SportMath.getPoints(13, 17);
        assertTrue(cycles > 0);
        assertEquals("17 " + day.getString(R.string.km_unit), ((TextView) day.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals(String.valueOf(cycles), ((TextView) day.findViewById(R.id.tv_cycles)).getText().toString());
        day.findViewById(R.id.ly_action).performClick();
        AppHost.settle();
        // The saved activity stores the 17 entered as 17000, a factor of 1000 on the figure shown,
        // together with the same cycles.
        assertEquals(1, server.all("activities", a -> a.getInt("distance") == 17000 && a.getInt("ciclos") == cycles).size());
    }

    @Test
    public void distanceOutOfRangeIsNotSent() throws Exception {
        Dialog dialog = openDistanceDialog();
        // Taken before sending, because the shared server may already hold remote-work rows from
        // the other test.
        int before = server.coll("remote_work").length();
        ((EditText) dialog.findViewById(R.id.et_distance)).setText("201");
        dialog.findViewById(R.id.ly_action).performClick();
        AppHost.settle();

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ly_wrong_distance).getVisibility());
        assertEquals(before, server.coll("remote_work").length());
    }

    /** Picks remote work, the last sport of the selector, taps start and, shown the current distance, asks to update it. */
    private Dialog openDistanceDialog() throws Exception {
        main.findViewById(R.id.ly_method_selector).performClick();
        Dialog selector = ShadowDialog.getLatestDialog();
        ListView list = selector.findViewById(R.id.listview);
        // getView with a null convert view builds a fresh row for the last position, and clicking
        // that row relies on the row's own listener, not the list's item-click callback.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        selector.findViewById(R.id.btn_success).performClick();
        main.findViewById(R.id.btn_play).performClick();
        AppHost.settle();
        // Tapping the cancel area of the dialog shown after start is what leads to the distance
        // dialog, so the next getLatestDialog call returns that one.
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_cancel).performClick();
        return ShadowDialog.getLatestDialog();
    }
}
