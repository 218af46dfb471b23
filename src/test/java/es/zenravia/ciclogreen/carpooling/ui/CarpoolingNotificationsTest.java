/*
 * Checks the carpooling notifications screen and the routes map opened from a trip. Each test logs
 * in as a different seeded user against one StubServer shared by the class. Expected texts are
 * built from the app's own string resources and today's date, so they hold whatever day the tests
 * run. The paging test adds ten reservations to the shared server, and those stay for any test
 * that runs after it.
 */
package es.zenravia.ciclogreen.carpooling.ui;

import static es.zenravia.ciclogreen.carpooling.ui.CarpoolScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.carpooling.CarpoolingRoutine;
import stubserver.StubServer;

/** The routes map of a routine and the carpooling notifications: requests and advices. */
@RunWith(HostRunner.class)
public class CarpoolingNotificationsTest {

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
    public void anAdviceOpensTheRoutineItSpeaksOf() throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        Activity notifications = open("FRAGMENT_TYPE_CARPOOLING_NOTIFICATIONS");
        // Formats tomorrow in the default locale as day, short month and year, the form the advice
        // text embeds. The expected message is built from the same resources the screen uses.
        String day = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.getDefault()));
        String approved = notifications.getString(R.string.carpooling_notif_passenger_driver_has_responded,
                notifications.getString(R.string.carpooling_notif_approved), day);
        List<String> shown = texts(notifications);
        assertTrue(shown.toString(), shown.contains("Luis") && shown.contains(approved));

        // Taps the main view of the row whose texts include that message. The activity this starts
        // is the routine the advice is about.
        tapInRow(notifications, R.id.ly_main, approved);
        Activity routine = AppHost.next(notifications);
        assertTrue(texts(routine).toString(), texts(routine).contains("Calle de Olid 12") && texts(routine).contains("Luis Martín"));
    }

    @Test
    public void scrollingToTheEndOfTheAdvicesShowsTheNextPage() throws Exception {
        // Ten more of Marta's seat requests to Luis's trip, older than her seeded one: eleven advices, one more than a page.
        for (int i = 10; i < 20; i++)
            server.add("reservations", new JSONObject(server.get("reservations", "uuid", "rs000000-0000-4000-8000-000000000002").toString())
                    .put("uuid", "rs000000-0000-4000-8000-0000000000" + i).put("date", LocalDate.now().plusDays(i).toString())
                    .put("created_at", LocalDate.now().minusDays(i) + "T09:00:00.000Z"));
        AppHost.logIn("marta@example.com", "verde2024");
        Activity notifications = open("FRAGMENT_TYPE_CARPOOLING_NOTIFICATIONS");
        // Counts the rows naming the sender that are bound on the laid-out screen now, so the
        // check below holds however many rows fit.
        long shown = texts(notifications).stream().filter("Luis"::equals).count();

        // scrollToEnd lays the screen out at 1080×1920 and scrolls to the bottom of the last
        // child, which is what makes the list fetch its next page.
        scrollToEnd(notifications, R.id.ly_data_list_view);
        assertEquals(shown + 1, texts(notifications).stream().filter("Luis"::equals).count());
    }

    @Test
    public void theMapShowsTheTripAndItsConfirmedPassengers() throws Exception {
        AppHost.logIn("luis@example.com", "pedal5678");
        Activity home = open("FRAGMENT_TYPE_COMPANY_SHARING_CAR");
        // Selects tomorrow in the week bar. pickDay first clicks the week arrows if the bar opens
        // on a different week.
        pickDay(home, 1);
        tapInRow(home, R.id.ly_user_content, "Driver", "Plaza de Olavide");
        Activity trip = AppHost.next(home);
        tap(trip, R.id.ly_map);

        // Peeking reads the started intent without taking it out of the queue, which leaves it for
        // AppHost.next below.
        Intent map = shadowOf(trip).peekNextStartedActivity();
        assertEquals("FRAGMENT_TYPE_CARPOOLING_MAP", map.getStringExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE"));
        ArrayList<CarpoolingRoutine> routes = map.getParcelableArrayListExtra("ciclogreen.INTENT_EXTRA_CG_ITEM");
        // The list holds the trip's own route first, then the confirmed passenger's.
        assertEquals("Plaza de Olavide", routes.get(0).getDepartureText());
        assertEquals("Calle de Olid 12", routes.get(1).getDepartureText());
        Activity screen = AppHost.next(trip);
        assertTrue(texts(screen).toString(), texts(screen).contains(screen.getString(R.string.menu_carpooling)));
    }
}
