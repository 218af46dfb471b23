/*
 * Exercises seat requests and seat offers between a passenger and a driver, from both sides. One
 * user acts in the app, while the other's moves are made either by logging in as them or by direct
 * calls to the server's API through CarpoolScreens.call. The helpers reach a routine's matches or
 * a trip's detail by picking a day in the home's week bar and tapping a row found by its texts.
 * All tests share one StubServer started for the class, so every reservation, offer and trip a
 * test creates stays for later tests. Tests use different days ahead, and the filled-trip test
 * puts back the seat count it lowered.
 */
package es.zenravia.ciclogreen.carpooling.ui;

import static es.zenravia.ciclogreen.carpooling.ui.CarpoolScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.LocalDate;
import java.util.List;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import stubserver.StubServer;

/** My routine's detail, my trip's detail as driver, matches, and a match's detail with a seat request or offer. */
@RunWith(HostRunner.class)
public class CarpoolingSeatsTest {

    /**
     * Uuids of two seeded records: the driver's trip, and a passenger's pending seat request on
     * that trip.
     */
    private static final String LUIS_TRIP = "tr000000-0000-4000-8000-000000000001";
    private static final String MARTA_REQUEST = "rs000000-0000-4000-8000-000000000002";
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Ana's matches for her routine on a coming day, from the home's Matches button. */
    private static Activity anasMatches(int daysAhead) throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        Activity home = open("FRAGMENT_TYPE_COMPANY_SHARING_CAR");
        pickDay(home, daysAhead);
        // Taps the action view inside the passenger row, which opens the matches. Tapping
        // ly_user_content in the same row opens the routine detail instead, as a later test does.
        tapInRow(home, R.id.ly_action, "Passenger", "Calle de Olid 12");
        return AppHost.next(home);
    }

    /** Luis's trip detail in two days' time, opened from his home. */
    private static Activity luisTrip() throws Exception {
        AppHost.logIn("luis@example.com", "pedal5678");
        Activity home = open("FRAGMENT_TYPE_COMPANY_SHARING_CAR");
        pickDay(home, 2);
        tapInRow(home, R.id.ly_user_content, "Driver", "Plaza de Olavide");
        return AppHost.next(home);
    }

    @Test
    public void aSeatRequestFromAMatchReachesTheDriversTrip() throws Exception {
        Activity matches = anasMatches(2);
        // Opens the match's detail from its card. The request is then sent from that detail's
        // action button, whereas the filled-trip test sends it from the list's own action.
        tapInRow(matches, R.id.ly_user_content_ci, "Luis Martín");
        Activity match = AppHost.next(matches);
        assertTrue(texts(match).toString(), texts(match).contains("Leon"));

        tap(match, R.id.ly_action);
        answerDialog(match.getString(R.string.accept));
        assertTrue(dialogTexts().toString(), dialogTexts().contains(match.getString(R.string.carpooling_passenger_request_send_success)));
        String day = LocalDate.now().plusDays(2).toString();
        // Exactly one reservation must match this trip, day and routine, and it must still be
        // unapproved until the driver answers.
        assertEquals(1, server.all("reservations", r -> r.getString("trip").equals(LUIS_TRIP) && r.getString("date").equals(day)
                && r.getString("routine").equals("ro000000-0000-4000-8000-000000000001") && !r.getBoolean("approved")).size());

        // Logs in as the driver; the requester's name must then appear on the trip detail.
        Activity trip = luisTrip();
        assertTrue(texts(trip).toString(), texts(trip).contains("Ana"));
    }

    @Test
    public void theDriversAnswerChangesTheSeats() throws Exception {
        Activity trip = luisTrip();
        // No seat is taken on this day yet. Approving the pending request must raise the count to
        // 1 of 3.
        assertTrue(texts(trip).toString(), texts(trip).contains("Seats: 0/3"));

        tapInRow(trip, R.id.ly_approve, "Marta");
        // The first accept confirms the approval. After the server check, the second accept closes
        // the result dialog, and then the screen shows the new seat count.
        answerDialog(trip.getString(R.string.accept));
        assertTrue(server.get("reservations", "uuid", MARTA_REQUEST).getBoolean("approved"));
        answerDialog(trip.getString(R.string.accept));
        assertTrue(texts(trip).toString(), texts(trip).contains("Seats: 1/3"));
    }

    @Test
    public void aRequestForATripThatFilledMeanwhileGetsTheFullMessage() throws Exception {
        Activity matches = anasMatches(3);
        // Meanwhile Luis cuts his trip to one seat and Marta accepts the seat he had offered her that day.
        assertEquals(200, call(server, "luis@example.com", "PUT", "trips/" + LUIS_TRIP + "/", "{\"seats\": 1}"));
        assertEquals(200, call(server, "marta@example.com", "POST", "prereservations/pr000000-0000-4000-8000-000000000001/approve/", "{}"));

        // The matches were loaded before the trip filled, so the row still offers a seat. Only the
        // answer to the request brings up the full message.
        tapInRow(matches, R.id.ly_action_ci, "Luis Martín");
        answerDialog(matches.getString(R.string.accept));
        assertTrue(dialogTexts().toString(), dialogTexts().contains(matches.getString(R.string.err_carpooling_places_request_full_wrong)));
        // Puts the seat count back to 3, because the shared server keeps it for later tests. Its
        // response code is not checked.
        call(server, "luis@example.com", "PUT", "trips/" + LUIS_TRIP + "/", "{\"seats\": 3}");
    }

    @Test
    public void aSeatOfferedByTheDriverIsAcceptedInTheRoutine() throws Exception {
        AppHost.logIn("luis@example.com", "pedal5678");
        Activity home = open("FRAGMENT_TYPE_COMPANY_SHARING_CAR");
        // Opens the driver's matches for the fourth day from the driver row's action. Offering a
        // seat there must create exactly one prereservation for the passenger's routine.
        pickDay(home, 4);
        tapInRow(home, R.id.ly_action, "Driver", "Plaza de Olavide");
        Activity matches = AppHost.next(home);
        tapInRow(matches, R.id.ly_action_ci, "Ana García");
        answerDialog(matches.getString(R.string.accept));
        List<JSONObject> offers = server.all("prereservations", p -> p.getString("routine").equals("ro000000-0000-4000-8000-000000000001"));
        assertEquals(1, offers.size());

        // Switches account: the passenger sees the offer in the routine detail and approves it,
        // which must set approved on that same prereservation.
        AppHost.logIn("ana@example.com", "bici1234");
        home = open("FRAGMENT_TYPE_COMPANY_SHARING_CAR");
        pickDay(home, 4);
        tapInRow(home, R.id.ly_user_content, "Passenger", "Calle de Olid 12");
        Activity routine = AppHost.next(home);
        assertTrue(texts(routine).toString(), texts(routine).contains("Luis"));
        tapInRow(routine, R.id.ly_approve, "Luis");
        answerDialog(routine.getString(R.string.accept));
        assertTrue(server.get("prereservations", "uuid", offers.get(0).getString("uuid")).getBoolean("approved"));
    }

    @Test
    public void scrollingToTheEndOfTheMatchesShowsTheNextPage() throws Exception {
        // Ten more trips of Luis on one day in five days' time: eleven matches, one more than a page.
        String day = LocalDate.now().plusDays(5).toString();
        // Each copy keeps the seeded trip's fields but gets a new uuid and becomes a one-time trip
        // on that day, so all ten match only on that day.
        for (int i = 10; i < 20; i++)
            server.add("trips", new JSONObject(server.get("trips", "uuid", LUIS_TRIP).toString())
                    .put("uuid", "tr000000-0000-4000-8000-0000000000" + i).put("trip_type", "one_time").put("trip_date", day));
        Activity matches = anasMatches(5);
        // Counts the match rows bound before scrolling. Scrolling to the end must add exactly one.
        long shown = texts(matches).stream().filter("Luis Martín"::equals).count();

        scrollToEnd(matches, R.id.ly_data_list_view);
        assertEquals(shown + 1, texts(matches).stream().filter("Luis Martín"::equals).count());
    }

    @Test
    public void aRoutineWithoutSeatsIsRemovedFromItsDetail() throws Exception {
        AppHost.logIn("luis@example.com", "pedal5678");
        Activity home = open("FRAGMENT_TYPE_COMPANY_SHARING_CAR");
        pickDay(home, 2);
        // Found by its departure text alone; the detail it opens must show that routine's
        // destination.
        tapInRow(home, R.id.ly_user_content, "Plaza de Castilla");
        Activity routine = AppHost.next(home);
        assertTrue(texts(routine).toString(), texts(routine).contains("Gym Chamartín"));

        tap(routine, R.id.btn_toolbar_right_icon);
        // The second entry of the toolbar menu removes the routine, and accept confirms it. The
        // record must be gone from the server, and a freshly opened home must no longer list it.
        chooseOption(1);
        answerDialog(routine.getString(R.string.accept));
        assertTrue(server.all("routines", r -> r.getString("uuid").equals("ro000000-0000-4000-8000-000000000003")).isEmpty());
        assertFalse(texts(open("FRAGMENT_TYPE_COMPANY_SHARING_CAR")).contains("Plaza de Castilla"));
    }
}
