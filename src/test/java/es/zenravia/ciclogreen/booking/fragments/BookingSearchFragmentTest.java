/*
 * Drives the sustainable-assets booking search through Robolectric. The BookingScreens helpers tap
 * rows, pick date ranges in the calendar and answer dialogs, and each test then checks both what
 * the screen shows and what the StubServer holds in its bookings collection. Every test starts a
 * server, logs in and opens the search screen before it touches anything. As the assertions show,
 * the unfiltered list has City bike 1 at row 0, the electric bike at row 1 and the folding bike at
 * row 2.
 */
package es.zenravia.ciclogreen.booking.fragments;

import static es.zenravia.ciclogreen.booking.fragments.BookingScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import stubserver.StubServer;

/** Searching for an asset by dates and booking it, an asset's information, and the refusals the booking rests on. */
@RunWith(HostRunner.class)
public class BookingSearchFragmentTest {

    /**
     * Computed once at class load, and every day offset below counts from it, so the dates line up
     * with seeded bookings placed relative to today.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private StubServer server;
    private Activity search;

    @Before
    public void openSearch() throws Exception {
        server = StubServer.start();
        // logIn returns the login screen and next takes the screen it starts, so the search screen
        // opens only once the user is logged in.
        AppHost.next(AppHost.logIn("ana@example.com", "bici1234"));
        search = open("FRAGMENT_TYPE_COMPANY_BOOKING_SUSTANAIBLE", null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void bookingFreeDatesStoresItAndOpensItsDetail() throws Exception {
        // ly_search opens the range calendar. settle lets the search request finish, because the
        // row names are read right after it.
        search.findViewById(R.id.ly_search).performClick();
        pickDays(TODAY.plusDays(6), TODAY.plusDays(7));
        AppHost.settle();
        // Luis's City bike 1 booking holds those days, so only the other two assets are offered
        assertEquals("[Electric bike, Folding bike]", rowNames(search).toString());

        // Once filtered, index 1 is the folding bike, and its action button books it directly
        // without going through the info screen.
        row(search, 1).findViewById(R.id.ly_action).performClick();
        // The first tap confirms the booking and the second closes the success dialog; closing
        // that dialog is what opens the booking detail read further down.
        tapDialogAction();
        assertEquals("Booking confirmed.", dialogMessage());
        tapDialogAction();

        // Matching on both user and asset isolates the new booking, and exactly one match shows
        // that no duplicate was written.
        List<JSONObject> mine = server.all("bookings", b -> b.getString("user").equals("u0000000-0000-4000-8000-000000000101")
                && b.getString("asset").equals("as000000-0000-4000-8000-000000000003"));
        assertEquals(1, mine.size());
        assertEquals(TODAY.plusDays(6).toString(), mine.get(0).getString("start_date"));
        assertEquals(TODAY.plusDays(7).toString(), mine.get(0).getString("return_date"));
        Activity detail = AppHost.next(search);
        assertEquals(mine.get(0).getString("confirmation_code"), text(detail, R.id.tv_code));
    }

    @Test
    public void assetInfoShowsItsTermsAndItsTakenDaysCannotBePicked() throws Exception {
        // Tapping the row itself, not its action, opens the asset's info screen.
        row(search, 1).performClick();
        Activity info = AppHost.next(search);
        // Once the asset is shown, no loading indicator covers it
        assertEquals(View.GONE, info.findViewById(R.id.progressBar).getVisibility());
        assertEquals("Electric bike", text(info, R.id.tv_title));
        // This is the asset's booking limit. The last test's range runs from day 2 to day 5, which
        // covers four days and so goes past it.
        assertEquals("3 Days", text(info, R.id.tv_days));

        info.findViewById(R.id.ly_action).performClick();
        // The seed blocks the electric bike on the 9th and 10th day from today
        assertFalse(dayCell(TODAY.plusDays(9)).isEnabled());
        // Day 8 sits just before the blocked pair, so this checks that the block does not spill
        // onto the day beside it.
        assertTrue(dayCell(TODAY.plusDays(8)).isEnabled());
    }

    @Test
    public void daysHeldByAnotherBookingAreRefused() throws Exception {
        row(search, 0).performClick();
        Activity info = AppHost.next(search);
        info.findViewById(R.id.ly_action).performClick();
        // Luis holds City bike 1 on days 6 and 7; the range spans them
        pickDays(TODAY.plusDays(5), TODAY.plusDays(8));
        tapDialogAction();

        assertEquals("Could not check availability.", dialogMessage());
        // The count stays at four, so the refused range wrote no booking.
        assertEquals(4, server.all("bookings", b -> true).size());
    }

    @Test
    public void aSecondBookingOfMineOnTheSameDaysIsRefused() throws Exception {
        // Row 2 of the unfiltered list is the folding bike, which the logged-in user already holds
        // on these days.
        row(search, 2).findViewById(R.id.ly_action).performClick();
        pickDays(TODAY.plusDays(2), TODAY.plusDays(3));
        tapDialogAction();

        assertEquals("Folding bike is already in use right now.", dialogMessage());
        assertEquals(4, server.all("bookings", b -> true).size());
    }

    @Test
    public void aRangeLongerThanTheAssetAllowsKeepsTheCalendarOpen() throws Exception {
        row(search, 1).findViewById(R.id.ly_action).performClick();
        pickDays(TODAY.plusDays(2), TODAY.plusDays(5));

        // The calendar dialog is still the latest dialog and still showing, so the over-long range
        // was not accepted.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("You have reached the maximum number of booking days.", calendarMessage());
    }
}
