/*
 * Converts JSON arrays into booking assets or booking dates, one object per element in array
 * order, logging and stopping at the first element that throws.
 */
package es.zenravia.ciclogreen.api.parser;

import es.zenravia.ciclogreen.data.booking.BookingAsset;
import es.zenravia.ciclogreen.data.booking.BookingDate;
import es.zenravia.ciclogreen.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clase para el proceso del JSON referente a las reservas y sus fechas.
 */
public class BookingParser {
    private static final String TAG = "d";

    /**
     * If building one element throws, the loop stops and the items already built are returned, so
     * a failure at index 3 still yields three bookings; a null array yields an empty list.
     */
    public static List<BookingAsset> parseBookings(JSONArray jsonArray)
    {
        List<BookingAsset> items = new ArrayList<>();
        try
        {
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject json = jsonArray.getJSONObject(i);
                BookingAsset cgBooking = new BookingAsset(json);
                items.add(cgBooking);
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error parsing CGBooking list: "+e.getMessage());
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Follows the same partial-result rule, producing one BookingDate per element, so an empty
     * array simply returns an empty list.
     */
    public static List<BookingDate> parseBookingDates(JSONArray jsonArray)
    {
        List<BookingDate> items = new ArrayList<>();
        try
        {
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject json = jsonArray.getJSONObject(i);
                BookingDate cgBookingDate = new BookingDate(json);
                items.add(cgBookingDate);
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error parsing CGBookingDate list: "+e.getMessage());
            e.printStackTrace();
        }
        return items;
    }

}
