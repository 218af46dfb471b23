/*
 * Exercises the logged-in user's bookings list and the screens it leads to, the booking detail and
 * the fault report. Each test logs in as one seeded user and then compares the screen with the
 * booking record the StubServer stores. A server starts before every test and stops after it, and
 * several tests change a booking's status or report. The row action depends on the booking's
 * state: cancel for one not yet begun, return for one in progress, and book again for a past one.
 */
package es.zenravia.ciclogreen.booking.fragments;

import static es.zenravia.ciclogreen.booking.fragments.BookingScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.LocalDate;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import stubserver.StubServer;

/** My bookings with cancel, return and book again, a booking's detail, reporting a fault, and their refusals. */
@RunWith(HostRunner.class)
public class MyReservesFragmentTest {

    /**
     * Fixed at class load. Return dates and rebooking dates are compared with its ISO text from
     * toString.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Ana's bookings, latest first: City bike 1 in two days (row 0) and the electric bike twelve days ago (row 1). */
    private Activity myBookings(String email, String password) throws Exception {
        // The screen the login opens is taken first, so the bookings list opens only after login
        // has finished.
        AppHost.next(AppHost.logIn(email, password));
        return open("FRAGMENT_TYPE_BOOKING_MY_BOOKING", null);
    }

    /**
     * Looks a booking up by its uuid in the server's bookings collection.
     */
    private JSONObject stored(String uuid) throws Exception {
        return server.find("bookings", "uuid", uuid);
    }

    @Test
    public void cancellingABookingNotYetBegunCancelsItOnTheServer() throws Exception {
        Activity list = myBookings("ana@example.com", "bici1234");
        // Row 0 is the booking two days ahead. It has not begun, so its action offers a cancel,
        // which the dialog title confirms.
        row(list, 0).findViewById(R.id.ly_action).performClick();
        assertEquals("Do you want to cancel this booking?", dialogText(R.id.tv_title));
        tapDialogAction();

        assertEquals("cancel", stored("bk000000-0000-4000-8000-000000000001").getString("status"));
    }

    @Test
    public void returningABookingInProgressEndsItToday() throws Exception {
        // This user's row 0 is in progress, so the same action button returns the booking instead
        // of cancelling it.
        Activity list = myBookings("marta@example.com", "verde2024");
        row(list, 0).findViewById(R.id.ly_action).performClick();
        tapDialogAction();

        JSONObject booking = stored("bk000000-0000-4000-8000-000000000004");
        assertEquals("giveback", booking.getString("status"));
        // Returning ends the booking early by setting its return date to today.
        assertEquals(TODAY.toString(), booking.getString("return_date"));
    }

    @Test
    public void bookingAgainAPastBookingOpensTheNewOne() throws Exception {
        Activity list = myBookings("ana@example.com", "bici1234");
        // Row 1 is the past electric-bike booking, and its action books the same asset again for a
        // new range.
        row(list, 1).findViewById(R.id.ly_action).performClick();
        pickDays(TODAY.plusDays(12), TODAY.plusDays(13));
        // The first tap confirms the new booking and the second closes the confirmation, which
        // opens the new booking's detail.
        tapDialogAction();
        tapDialogAction();

        // The booking that starts on day 12 is taken as the new one, and its confirmation code
        // must match the detail screen opened next.
        JSONObject again = server.all("bookings", b -> b.getString("start_date").equals(TODAY.plusDays(12).toString())).get(0);
        assertEquals("as000000-0000-4000-8000-000000000002", again.getString("asset"));
        assertEquals(again.getString("confirmation_code"), text(AppHost.next(list), R.id.tv_code));
    }

    @Test
    public void withoutBookingsTheListSaysSo() throws Exception {
        // A seeded user who has no bookings.
        Activity list = myBookings("eva@example.com", "ciclo9999");

        assertEquals(View.VISIBLE, list.findViewById(R.id.ly_no_items_find).getVisibility());
        assertEquals("You have no bookings", text(list, R.id.tv_no_items_find));
    }

    @Test
    public void aCancelTheServerRefusesNamesTheAsset() throws Exception {
        Activity list = myBookings("ana@example.com", "bici1234");
        stored("bk000000-0000-4000-8000-000000000001").put("status", "inactive");
        row(list, 0).findViewById(R.id.ly_action).performClick();
        tapDialogAction();

        // The refusal names the row's asset, so the message says which booking could not be
        // cancelled.
        assertEquals("Could not cancel the booking of City bike 1.", dialogMessage());
    }

    @Test
    public void detailShowsTheCodeAndIsReloadedAfterCancelling() throws Exception {
        Activity list = myBookings("ana@example.com", "bici1234");
        // Tapping the row itself opens the detail. While the booking stands, the detail shows its
        // code and offers cancel as its primary action.
        row(list, 0).performClick();
        Activity detail = AppHost.next(list);
        assertEquals("City bike 1", text(detail, R.id.tv_title));
        assertEquals("K7QX2M", text(detail, R.id.tv_code));
        assertEquals("Cancel booking", text(detail, R.id.lbl_action));

        detail.findViewById(R.id.ly_action).performClick();
        tapDialogAction();
        // After the cancel the detail reloads and hides its code section, which shows the change
        // reached the screen that was already open.
        assertEquals(View.GONE, detail.findViewById(R.id.ly_code).getVisibility());
    }

    @Test
    public void reportingAFaultStoresItOnTheBooking() throws Exception {
        // Row 1, the past booking, already carries a report, and the message field is prefilled
        // with it.
        Activity report = reportOf(1);
        assertEquals("The front light flickers.", ((EditText) report.findViewById(R.id.et_message)).getText().toString());
        ((EditText) report.findViewById(R.id.et_message)).setText("The chain came off.");
        report.findViewById(R.id.ly_action).performClick();
        // settle waits for the send to finish before the stored report and the thank-you text are
        // read.
        AppHost.settle();

        assertEquals("The chain came off.", stored("bk000000-0000-4000-8000-000000000002").getString("userReport"));
        assertEquals("Thank you. The fault has been reported.", text(report, R.id.tv_no_items_find));
    }

    @Test
    public void anEmptyFaultReportIsNotSent() throws Exception {
        Activity report = reportOf(1);
        ((EditText) report.findViewById(R.id.et_message)).setText("");
        report.findViewById(R.id.ly_action).performClick();
        AppHost.settle();

        // An empty message is stopped by the input layout's error. The stored report keeps its
        // earlier text, so nothing was sent.
        assertEquals("Write a message", ((TextInputLayout) report.findViewById(R.id.input_layout_message)).getError().toString());
        assertEquals("The front light flickers.", stored("bk000000-0000-4000-8000-000000000002").getString("userReport"));
    }

    @Test
    public void aFaultOnABookingNotYetBegunIsRefused() throws Exception {
        // Row 0 has not begun, so a fault report on it is refused with a dialog and its stored
        // report stays empty.
        Activity report = reportOf(0);
        ((EditText) report.findViewById(R.id.et_message)).setText("Flat tyre.");
        report.findViewById(R.id.ly_action).performClick();
        AppHost.settle();

        assertEquals("Could not report the fault.", dialogMessage());
        assertTrue(stored("bk000000-0000-4000-8000-000000000001").getString("userReport").isEmpty());
    }

    /** Opens the fault report of one of Ana's bookings from its detail. */
    private Activity reportOf(int row) throws Exception {
        // Each call logs in again and opens a new list. row is the list index described in
        // myBookings.
        Activity list = myBookings("ana@example.com", "bici1234");
        row(list, row).performClick();
        Activity detail = AppHost.next(list);
        // The detail's secondary action opens the report screen, which next then takes.
        detail.findViewById(R.id.ly_action_secondary).performClick();
        return AppHost.next(detail);
    }
}
