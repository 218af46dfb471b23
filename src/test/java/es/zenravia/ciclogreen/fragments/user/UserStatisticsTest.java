/*
 * Checks the statistics screens against the figures the StubServer serves: a user's own statistics
 * for the default period and another one, the per-sport cycle breakdown, a failed period load, and
 * a colleague's public profile reached from a ranking. Navigation goes through the Screens helpers
 * by tab and row index. Each check compares a joined text dump of a screen and passes that dump as
 * the assertion message, so a failure shows everything on screen.
 */
package es.zenravia.ciclogreen.fragments.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.company.Screens;
import stubserver.StubServer;

/** My statistics by period, and a colleague's public profile. */
@RunWith(HostRunner.class)
public class UserStatisticsTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() { server = StubServer.start(); }

    @AfterClass
    public static void stopServer() { server.stop(); }

    /** Logs Ana in and opens the statistics entry of her profile menu. */
    private static Activity myStatistics() throws Exception {
        Activity main = AppHost.next(AppHost.logIn("ana@example.com", "bici1234"));
        // Tab 5 and then its first row lead to the statistics screen that opens next.
        Screens.tab(main, 5);
        Screens.tapRow(main, R.id.rv_recyclerView, 0);
        return Screens.next(main);
    }

    @Test
    public void myStatisticsOfTheMonth() throws Exception {
        String texts = Screens.texts(myStatistics());
        // Each expected run must appear unbroken in the dump, so the order of labels and figures
        // on screen is checked too.
        assertTrue(texts, texts.contains("309 | Cycles | 39 | Kilometres | 5 kg | CO2 | 7 € | Saved | 8 | Activities"));
        assertTrue(texts, texts.contains("Modal split | Electric scooter | 4 km | 2 Activities | 18 Cycles | Cycling | 24 km"));
        assertTrue(texts, texts.contains("Challenges | Taken part | 3 | Completed | 0"));
    }

    @Test
    public void anotherPeriodReloadsTheFigures() throws Exception {
        Activity statistics = myStatistics();
        // The top-right control switches the period, and the screen has to request new figures for
        // it.
        statistics.findViewById(R.id.ly_menu_top_right).performClick();
        AppHost.settle();
        assertTrue(Screens.texts(statistics), Screens.texts(statistics).contains("129 | Cycles | 17 | Kilometres"));
    }

    @Test
    public void aPeriodThatFailsToLoadSaysSo() throws Exception {
        Activity statistics = myStatistics();
        // Stopping the server before the tap makes the period request fail, which must show up as
        // the server-error toast.
        server.stop();
        try {
            statistics.findViewById(R.id.ly_menu_top_right).performClick();
            AppHost.settle();
            assertEquals(statistics.getString(R.string.ws_error_server), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restarts the server into the shared field even when an assertion fails, so later
            // tests and stopServer still have a running one.
            server = StubServer.start();
        }
    }

    @Test
    public void cycleDetailsAreTheServersOnly() throws Exception {
        Activity statistics = myStatistics();
        View details = statistics.findViewById(R.id.rv_cyclesDetails);
        // The breakdown stays hidden until its header is tapped, and it needs a layout pass before
        // its rows have text.
        assertEquals(View.GONE, details.getVisibility());
        statistics.findViewById(R.id.ly_cycles_details).performClick();
        Screens.layout(statistics);
        // The comparison is exact, so any sport row beyond the three the server returns would fail
        // the test.
        assertEquals("Electric Scooter | 18 Cycles | Cycling | 190 Cycles | Walking | 101 Cycles", Screens.texts(details));
    }

    @Test
    public void aColleaguesProfileFromTheRanking() throws Exception {
        Activity main = AppHost.next(AppHost.logIn("ana@example.com", "bici1234"));
        Screens.tab(main, 0);
        Screens.tapRow(main, R.id.rv_recyclerView, 2);
        Activity ranking = Screens.next(main);
        Screens.tapRow(ranking, R.id.rv_recyclerView, 2);
        // Row 2 of the first tab's list opens a ranking, and row 2 of that ranking opens the
        // colleague's profile.
        String profile = Screens.texts(Screens.next(ranking));
        assertTrue(profile, profile.contains("Luis Martín | GreenCorp"));
        assertTrue(profile, profile.contains("261 | Cycles | 55 | Kilometres"));
        assertTrue(profile, profile.contains("Cycling | 25 km | 5 Activities | 205 Cycles | Bus | 29 km | 5 Activities | 56 Cycles | Badges"));
    }
}
