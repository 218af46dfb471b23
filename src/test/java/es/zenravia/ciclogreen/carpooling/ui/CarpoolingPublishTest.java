/*
 * Drives the carpooling screens as a signed-in user against one StubServer started for the whole
 * class, and checks both what the screens show and what the server stored. Each test logs in
 * through AppHost, opens a screen by its fragment type name, then taps through the routine form's
 * steps in the order the form shows them: role, frequency, days, departure, destination, times and
 * confirm. Results are read back from dialog and screen texts and from the server's routines
 * collection. Because the server is shared, each test sees the changes that earlier tests made to
 * it.
 */
package es.zenravia.ciclogreen.carpooling.ui;

import static es.zenravia.ciclogreen.carpooling.ui.CarpoolScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;
import java.util.List;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import org.json.JSONObject;
import stubserver.StubServer;

/** The carpooling home by day and publishing a routine through the form's steps. */
@RunWith(HostRunner.class)
public class CarpoolingPublishTest {

    /**
     * Indexed 0 for Monday to 6 for Sunday, and compared with the stored days_of_the_week array at
     * the index computed from today's date.
     */
    private static final String[] WEEK = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    /**
     * Kept in the same order as WEEK, so one index selects both the button to tap and the name
     * expected on the server.
     */
    private static final int[] DAY_BUTTONS = {R.id.btn_week_day_1, R.id.btn_week_day_2, R.id.btn_week_day_3, R.id.btn_week_day_4,
            R.id.btn_week_day_5, R.id.btn_week_day_6, R.id.btn_week_day_7};
    /**
     * Started before the first test and stopped after the last, so data written by one test is
     * still there in the next.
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
    public void homeListsMyRoutinesAndTripsOfTheDay() throws Exception {
        AppHost.logIn("luis@example.com", "pedal5678");
        Activity home = open("FRAGMENT_TYPE_COMPANY_SHARING_CAR");
        List<String> today = texts(home);
        // Today's list must show Luis's routine with its seat count but not the Plaza de Castilla
        // routine, which the later check finds only after another day is picked.
        assertTrue(today.toString(), today.contains("Plaza de Olavide") && today.contains("0/3"));
        assertTrue(today.toString(), !today.contains("Plaza de Castilla"));

        pickDay(home, 2);
        List<String> later = texts(home);
        assertTrue(later.toString(), later.contains("Plaza de Castilla") && later.contains("Gym Chamartín"));
    }

    @Test
    public void aRoutinePublishedThroughTheFormIsListedOnItsDay() throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        Activity form = open("FRAGMENT_TYPE_CARPOOLING_ADD_TRIP");
        // Calendar counts Sunday as 1 and Saturday as 7, and adding 5 mod 7 turns this into a
        // Monday-first index: Monday gives (2+5)%7 = 0 and Sunday gives (1+5)%7 = 6.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;

        // Each Next is tapped only after its step is filled, because the form shows an error and
        // stays on an empty step, as theFormRefusesAStepLeftEmpty checks.
        tap(form, R.id.btn_passenger);
        tap(form, R.id.btn_daily);
        tap(form, DAY_BUTTONS[today]);
        tap(form, R.id.btn_weekly_date_next);
        pickPlace(form, R.id.ly_departure_address, "Calle Mayor 1", 40.4155, -3.7074);
        tap(form, R.id.btn_departure_place_next);
        pickPlace(form, R.id.ly_destiny_address, "Madrid HQ", 40.4168, -3.7038);
        tap(form, R.id.btn_destiny_place_next);
        pickTime(form, R.id.ly_hour_min, 7, 30);
        pickTime(form, R.id.ly_hour_max, 8, 0);
        tap(form, R.id.btn_departure_time_next);
        tap(form, R.id.btn_resume_confirm_trip);

        assertTrue(dialogTexts().toString(), dialogTexts().contains("Routine created."));
        // The routine is looked up by its departure text because the test does not know its id,
        // and the first match is taken.
        JSONObject stored = server.all("routines", r -> r.getString("departure_text").equals("Calle Mayor 1")).get(0);
        // Only today's button was tapped, so the array must hold exactly one name, for example
        // ["monday"] when run on a Monday.
        assertEquals("[\"" + WEEK[today] + "\"]", stored.getJSONArray("days_of_the_week").toString());
        assertEquals("07:30", stored.getString("departure_time_start"));
        // A freshly opened home must list the new routine among today's entries.
        assertTrue(texts(open("FRAGMENT_TYPE_COMPANY_SHARING_CAR")).contains("Calle Mayor 1"));
    }

    @Test
    public void aRoutineEditedFromTheHomeKeepsItsNewTimes() throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        Activity home = open("FRAGMENT_TYPE_COMPANY_SHARING_CAR");
        // Opens the more menu of Ana's passenger row and takes option 0, which opens a form
        // already holding the saved values, so the first three Next taps pass without input.
        tapInRow(home, R.id.ly_more, "Passenger", "Calle de Olid 12");
        chooseOption(0);
        Activity form = AppHost.next(home);

        tap(form, R.id.btn_weekly_date_next);
        tap(form, R.id.btn_departure_place_next);
        tap(form, R.id.btn_destiny_place_next);
        pickTime(form, R.id.ly_hour_min, 8, 0);
        pickTime(form, R.id.ly_hour_max, 9, 0);
        tap(form, R.id.btn_departure_time_next);
        tap(form, R.id.btn_resume_confirm_trip);

        assertTrue(dialogTexts().toString(), dialogTexts().contains("Routine updated."));
        // The departure text and all seven days must survive while the start time becomes 08:00,
        // so changing only the times leaves the other stored fields as they were.
        JSONObject routine = server.get("routines", "uuid", "ro000000-0000-4000-8000-000000000001");
        assertEquals("08:00", routine.getString("departure_time_start"));
        assertEquals("Calle de Olid 12", routine.getString("departure_text"));
        assertEquals(7, routine.getJSONArray("days_of_the_week").length());
    }

    @Test
    public void theFormRefusesAStepLeftEmpty() throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        Activity form = open("FRAGMENT_TYPE_CARPOOLING_ADD_TRIP");
        // Driver and daily are chosen but no day, so the first Next must show the empty-days error
        // and keep the days step on screen.
        tap(form, R.id.btn_driver);
        tap(form, R.id.btn_daily);

        tap(form, R.id.btn_weekly_date_next);
        assertTrue(dialogTexts().toString(), dialogTexts().contains(form.getString(R.string.err_carpooling_add_week_days_empty)));
        assertTrue(form.findViewById(R.id.ly_main_weekly_date).isShown());

        // The error dialog is accepted before the next tap. After one day is chosen, Next on the
        // departure step, which still has no place, must show the departure error instead.
        answerDialog(form.getString(R.string.accept));
        tap(form, R.id.btn_week_day_1);
        tap(form, R.id.btn_weekly_date_next);
        tap(form, R.id.btn_departure_place_next);
        assertTrue(dialogTexts().toString(), dialogTexts().contains(form.getString(R.string.err_carpooling_add_departure_must_add_place)));
        assertTrue(form.findViewById(R.id.ly_main_departure_place).isShown());
    }

    @Test
    public void aRefusedSaveShowsTheError() throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        Activity form = open("FRAGMENT_TYPE_CARPOOLING_ADD_TRIP");
        tap(form, R.id.btn_passenger);
        tap(form, R.id.btn_daily);
        tap(form, R.id.btn_week_day_1);
        tap(form, R.id.btn_weekly_date_next);
        pickPlace(form, R.id.ly_departure_address, "Calle Luna 3", 40.4155, -3.7074);
        tap(form, R.id.btn_departure_place_next);
        pickPlace(form, R.id.ly_destiny_address, "Madrid HQ", 40.4168, -3.7038);
        tap(form, R.id.btn_destiny_place_next);
        tap(form, R.id.btn_departure_time_next);
        // Emptying the server's tokens just before confirming makes the save request be refused.
        // The form must then show its save error, and no routine with this departure may exist on
        // the server.
        server.tokens.clear();

        tap(form, R.id.btn_resume_confirm_trip);
        assertTrue(dialogTexts().toString(), dialogTexts().contains(form.getString(R.string.err_carpooling_add_wrong)));
        assertTrue(server.all("routines", r -> r.getString("departure_text").equals("Calle Luna 3")).isEmpty());
    }
}
