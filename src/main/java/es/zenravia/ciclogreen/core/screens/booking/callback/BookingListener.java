/*
 * Callbacks from the booking flow: a booking made, or an asset's booking changed, each with either
 * a start and end date or a list of days.
 */
package es.zenravia.ciclogreen.core.screens.booking.callback;

import es.zenravia.ciclogreen.data.booking.BookingAsset;
import es.zenravia.ciclogreen.data.booking.BookingDate;

import java.util.Date;
import java.util.List;

public interface BookingListener {

    void onBooking(BookingDate booking, Date dateStart, Date dateEnd, List<Date> days);
    void onBookingChanged(BookingAsset asset, Date dateStart, Date dateEnd, List<Date> days);

}
