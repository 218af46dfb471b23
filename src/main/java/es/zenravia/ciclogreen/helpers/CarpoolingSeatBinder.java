/*
 * Sets the label and style of the seat button for a carpooling offer seen against one of the
 * user's routines. bindSeatAction looks up the routine's reservation in the offer and the offer's
 * prereservation in the routine, and picks the label from those two. It then asks seatStatusCode
 * for a numeric code, and that code selects one ViewStyler style.
 */
package es.zenravia.ciclogreen.helpers;

import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.carpooling.CarPoolingReservation;
import es.zenravia.ciclogreen.carpooling.CarpoolingRoutine;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.Date;

public class CarpoolingSeatBinder {

    // Maps the reservation state to the style code used by bindSeatAction.
    public static int seatStatusCode(CarPooling incoming, Date selectedDate,
                              CarPoolingReservation ownReservation, CarPoolingReservation prereservation) {
        // The date check comes first, so a selected day that is today or earlier disables the
        // button even when the reservation is approved.
        if (DateUtils.isBeforeNowOrToday(selectedDate.getTime(), false)) {
            return 1;
        }
        if (ownReservation != null) {
            if (ownReservation.isDiscarded()) {
                return 2;
            }
            if (ownReservation.isApproved()) {
                return 5;
            }
            // A pending reservation is only actionable while seats remain; for example a pending
            // one on a trip with 0 available seats falls through to 3 and is disabled.
            if (incoming.getAvailableSeats() > 0) {
                return 4;
            }
            return 3;
        }
        if (prereservation != null) {
            return 7;
        }
        if (incoming.getAvailableSeats() > 0) {
            return 6;
        }
        return 3;
    }

    public static void bindSeatAction(BaseActivity activity, CarPooling carPooling, CarpoolingRoutine routine,
                                      Date date, LinearLayout seatReserve, TextView textSeatReserve) {
        // The offer's reservations are searched by the routine's uuid, while the routine's
        // prereservations are searched by the offer's uuid.
        CarPoolingReservation ownReservation = carPooling.findReservationById(routine.getUuid());
        CarPoolingReservation prereservation = routine.findPrereservationByUuid(carPooling.getUuid());
        if (ownReservation != null) {
            if (ownReservation.isDiscarded()) {
                textSeatReserve.setText(activity.getResources().getString(R.string.carpooling_reserve_seat_canceled));
            } else if (ownReservation.isApproved()) {
                textSeatReserve.setText(activity.getResources().getString(R.string.carpooling_reserve_seat_cancel));
            } else {
                textSeatReserve.setText(activity.getResources().getString(R.string.carpooling_accept_seat));
            }
        } else if (prereservation != null) {
            textSeatReserve.setText(activity.getResources().getString(R.string.carpooling_reserve_seat_cancel));
        } else {
            textSeatReserve.setText(activity.getResources().getString(R.string.carpooling_offer_seat));
        }

        switch (seatStatusCode(carPooling, date, ownReservation, prereservation)) {
            // Codes 1 to 3 (past date, discarded reservation, no seats left) all render the
            // disabled style.
            case 1:
            case 2:
            case 3:
                ViewStyler.applyDisabledButton(activity, seatReserve, textSeatReserve);
                break;
            case 4:
                ViewStyler.applyPrimaryButton(seatReserve, textSeatReserve);
                break;
            // Approved reservations and prereservations (code 7) share the dark style.
            case 5:
                ViewStyler.applyDarkButton(activity, seatReserve, textSeatReserve);
                break;
            case 6:
                if (prereservation != null) {
                    ViewStyler.applySecondaryButton(activity, seatReserve, textSeatReserve);
                } else {
                    ViewStyler.applyPrimaryButton(seatReserve, textSeatReserve);
                }
                ViewStyler.applyPrimaryButton(seatReserve, textSeatReserve);
                break;
            case 7:
                ViewStyler.applyDarkButton(activity, seatReserve, textSeatReserve);
                break;
        }
    }
}
