/*
 * Sets the label and style of the seat button on the routine side of a match. The user's own
 * reservation is looked up in the offer, and the offer's prereservation in the matched carpooling.
 * Codes returned by seatStatusCode here are numbered differently from CarpoolingSeatBinder's and
 * only fit this class's switch.
 */
package es.zenravia.ciclogreen.helpers;

import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.carpooling.CarPoolingReservation;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.Date;

public class RoutineSeatBinder {

    // Maps the reservation state to the style code used by bindSeatAction.
    public static int seatStatusCode(CarPooling carPooling, Date selectedDate, CarPoolingReservation ownReservation,
                              CarPoolingReservation prereservation) {
        // A day that is today or earlier wins over every reservation state.
        if (DateUtils.isBeforeNowOrToday(selectedDate.getTime(), false)) {
            return 1;
        }
        // Any own reservation that is not discarded maps to 4 before seats are checked, so it
        // stays actionable even on a full trip.
        if (ownReservation != null) {
            if (ownReservation.isDiscarded()) {
                return 2;
            }
            return 4;
        }
        // A prereservation outranks free seats: code 6 is returned even when seats remain.
        if (prereservation != null) {
            return 6;
        }
        if (carPooling.getAvailableSeats() > 0) {
            return 5;
        }
        return 3;
    }

    public static void bindSeatAction(BaseActivity activity, CarPooling carPooling, CarPooling cpMatched,
                                      Date date, LinearLayout seatReserve, TextView textSeatReserve) {
        CarPoolingReservation ownReservation = carPooling.findOwnReservation();
        CarPoolingReservation prereservation = cpMatched.findPrereservationByUuid(carPooling.getUuid());
        // Labels: a live reservation offers to cancel, a prereservation offers to accept, and with
        // neither the user may reserve.
        if (ownReservation != null) {
            if (ownReservation.isDiscarded()) {
                textSeatReserve.setText(activity.getResources().getString(R.string.carpooling_reserve_seat_canceled));
            } else {
                textSeatReserve.setText(activity.getResources().getString(R.string.carpooling_reserve_seat_cancel));
            }
        } else if (prereservation != null) {
            textSeatReserve.setText(activity.getResources().getString(R.string.carpooling_accept_seat));
        } else {
            textSeatReserve.setText(activity.getResources().getString(R.string.carpooling_reserve_seat));
        }

        switch (seatStatusCode(carPooling, date, ownReservation, prereservation)) {
            case 1:
            case 2:
            case 3:
                ViewStyler.applyDisabledButton(activity, seatReserve, textSeatReserve);
                break;
            // Own reservation gets the dark style, free seats the primary style, and a
            // prereservation the secondary style.
            case 4:
                ViewStyler.applyDarkButton(activity, seatReserve, textSeatReserve);
                break;
            case 5:
                ViewStyler.applyPrimaryButton(seatReserve, textSeatReserve);
                break;
            case 6:
                ViewStyler.applySecondaryButton(activity, seatReserve, textSeatReserve);
                break;
        }
    }
}
