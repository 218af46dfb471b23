/*
 * Drives the logged-in app through its activity history against one StubServer that is started
 * before the first test and stopped after the last. It checks the period totals, the empty state,
 * the per-type summary reached from the carpooling section, changing an activity's transport, and
 * the error shown once cycles were spent. Records that a test edits stay edited on the shared
 * server for later tests unless the test puts them back. The company section and the reward code
 * are restored in finally blocks.
 */
package es.zenravia.ciclogreen.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.company.Screens;
import stubserver.StubServer;

/** My activities by period, the summary by type, and an activity's detail with its change of transport. */
@RunWith(HostRunner.class)
public class ActivityHistoryTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() { server = StubServer.start(); }

    @AfterClass
    public static void stopServer() { server.stop(); }

    /**
     * Logs in, moves to the screen that follows login and selects tab 1. It returns that main
     * activity, which holds the history list.
     */
    private static Activity history(String email, String password) throws Exception {
        Activity main = AppHost.next(AppHost.logIn(email, password));
        Screens.tab(main, 1);
        return main;
    }

    @Test
    public void historyOfTheMonthAndOfTheWeek() throws Exception {
        Activity main = history("ana@example.com", "bici1234");
        // Screens.texts is also the assertion message, so a failure prints the whole screen's
        // text. After the top-right menu tap, settle lets the reload finish before the second,
        // smaller totals are read.
        assertTrue(Screens.texts(main), Screens.texts(main).contains("8 Activities - 39 km - 5 CO2 | "));
        main.findViewById(R.id.ly_menu_top_right).performClick();
        AppHost.settle();
        assertTrue(Screens.texts(main), Screens.texts(main).contains("4 Activities - 17 km"));
    }

    @Test
    public void aWeekWithoutActivitiesShowsTheEmptyState() throws Exception {
        // Moves every stored activity of users whose id ends in 104 to a date long past, so the
        // current period has no activity to list.
        for (JSONObject a : server.all("activities", a -> a.getString("user").endsWith("104"))) a.put("created_at", "2000-01-01T08:00:00.000Z");
        Activity main = history("eva@example.com", "ciclo9999");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ly_no_items_find).getVisibility());
        assertTrue(Screens.texts(main), Screens.texts(main).contains("No activities"));
    }

    @Test
    public void summaryByTypeFromTheCarpoolingHistory() throws Exception {
        // The company record is edited on the server before login, so the app reads carpooling as
        // its main section. finally restores activity whether or not the assertion holds.
        JSONObject company = server.find("companies", "name", "GreenCorp");
        company.put("main_app_section", "carpooling");
        try {
            Activity main = AppHost.next(AppHost.logIn("luis@example.com", "pedal5678"));
            // Tab 5, then its first row, opens the history; the toolbar's right icon then opens
            // the summary screen.
            Screens.tab(main, 5);
            Screens.tapRow(main, R.id.rv_recyclerView, 0);
            Activity history = Screens.next(main);
            history.findViewById(R.id.btn_toolbar_right_icon).performClick();
            String summary = Screens.texts(Screens.next(history));
            assertTrue(summary, summary.contains("Commuting | Commuting trips | Leisure | Leisure trips"));
        } finally {
            company.put("main_app_section", "activity");
        }
    }

    @Test
    public void changingTheTransportOfTodaysActivitySavesIt() throws Exception {
        Activity main = history("marta@example.com", "verde2024");
        Screens.tapRow(main, R.id.rv_recyclerView, 0);
        Activity detail = Screens.next(main);
        assertTrue(Screens.texts(detail), Screens.texts(detail).contains("2.7 km | Distance | 21 | Cycles"));

        // The secondary action opens a dialog whose main action opens the transport list.
        detail.findViewById(R.id.ly_action_secondary).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_action).performClick();
        Dialog transports = ShadowDialog.getLatestDialog();
        ListView list = transports.findViewById(R.id.listview);
        // Rows are built through the adapter with a null convert view, and the one whose text
        // contains Electric scooter is clicked to select it. btn_success confirms the choice, and
        // the detail's main action saves it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Screens.texts(row).contains("Electric scooter")) row.performClick();
        }
        transports.findViewById(R.id.btn_success).performClick();
        detail.findViewById(R.id.ly_action).performClick();
        AppHost.settle();

        // The saved record must now point at the uuid of the Electric Scooter type, and the latest
        // dialog must mention the update.
        JSONObject stored = server.find("activities", "uuid", "ac000000-0000-4000-8000-000000000025");
        assertEquals(server.find("activity_types", "name", "Electric Scooter").getString("uuid"), stored.getString("activity_type"));
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("updated"));
    }

    @Test
    public void anActivityWhoseCyclesWereSpentKeepsItsTransport() throws Exception {
        // Adds a reward code for user 103, claimed today for 10 cycles. With it present, the
        // secondary action shows an error dialog that has no listview instead of the transport
        // list.
        JSONObject claim = server.add("reward_codes", new JSONObject().put("uuid", "rc-marta").put("user", "u0000000-0000-4000-8000-000000000103")
                .put("claimed_at", java.time.LocalDate.now().toString()).put("ciclos", 10));
        try {
            Activity main = history("marta@example.com", "verde2024");
            Screens.tapRow(main, R.id.rv_recyclerView, 0);
            Screens.next(main).findViewById(R.id.ly_action_secondary).performClick();

            Dialog error = ShadowDialog.getLatestDialog();
            assertTrue(Screens.texts(error.getWindow().getDecorView()).startsWith("Oops!"));
            assertEquals(null, error.findViewById(R.id.listview));
        } finally {
            server.remove("reward_codes", claim);
        }
    }
}
