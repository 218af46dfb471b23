/*
 * Parses a bookable asset from JSON after the CommonItem fields, turning each "unavailable" entry
 * in "yyyy-MM-dd" form into a Date. Parcels carry the base fields, then the max days, description,
 * return instructions and the dates, each date wrapped in a DateValue. The Parcel constructor
 * reads everything back in that order. Equality and hashing use only the uuid.
 */
package es.zenravia.ciclogreen.data.booking;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.model.CommonItem;
import es.zenravia.ciclogreen.model.misc.DateValue;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bookable asset: description, return instructions, maximum days allowed and unavailable dates.
 */
public class BookingAsset extends CommonItem implements Parcelable {

    private static String logTag = BookingAsset.class.toString();
    /**
     * description and returnInstructions stay null when missing from the JSON, unlike
     * maxDaysAllowed, which defaults to 0.
     */
    private String description;
    private String returnInstructions;
    private Integer maxDaysAllowed = 0;
    private ArrayList<Date> unavailableDates = new ArrayList<Date>();

    public BookingAsset() {
    }

    public ArrayList<Date> getUnavailableDates() {
        return unavailableDates;
    }

    public String getDescription() {
        return description;
    }

    public String getReturnInstructions() {
        return returnInstructions;
    }

    public Integer getMaxDaysAllowed() {
        return maxDaysAllowed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance is never equal. Both uuids must be
        // non-null.
        if (o == null || BookingAsset.class != o.getClass()) return false;

        BookingAsset that = (BookingAsset) o;
        return getUuid().equals(that.getUuid());
    }

    @Override
    public int hashCode() {
        return getUuid().hashCode();
    }

    // PARCELS DECLARATIONS

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is base, max days, description, return instructions, dates, and the
        // Parcel constructor reads them in that same order.
        super.writeToParcel(dest, flags);

        dest.writeInt(maxDaysAllowed);
        dest.writeString(description);
        dest.writeString(returnInstructions);

        // Each Date is wrapped in a DateValue so the list can be written as a Parcelable array. A
        // null or empty list is written as a zero-length array.
        DateValue[] dates = new DateValue[0];
        if(unavailableDates != null && unavailableDates.size() > 0) {
            dates = new DateValue[unavailableDates.size()];
            for (int i = 0, size = unavailableDates.size(); i < size; i++) {
                dates[i] = new DateValue(unavailableDates.get(i));
            }
        }
        dest.writeParcelableArray(dates, flags);
    }

    public BookingAsset(JSONObject object) {
        super(object);
        try {

            if (JsonHelper.hasNonNullKey(object, "description")) {
                description = object.getString("description");
            }

            if (JsonHelper.hasNonNullKey(object, "return_instructions")) {
                returnInstructions = object.getString("return_instructions");
            }

            if (JsonHelper.hasNonNullKey(object, "max_days_allowed")) {
                maxDaysAllowed = object.getInt("max_days_allowed");
            }

            if (JsonHelper.hasNonNullKey(object, "unavailable")) {


                JSONArray datesNotAvailable = object.getJSONArray("unavailable");

                // Entries are parsed one by one: a JSONException on one entry is logged and the
                // loop moves on to the next. Any other exception reaches the outer catch and ends
                // parsing of the asset.
                for (int i = 0; i < datesNotAvailable.length(); i++) {
                    try {
                        unavailableDates.add(DateUtils.parseWithFormat(datesNotAvailable.getString(i), "yyyy-MM-dd"));
                        // Logs the whole list so far on every iteration.
                        AppLog.debug(logTag, "datesNotAvailable: " + unavailableDates.toString());
                    } catch (JSONException e1) {
                        AppLog.error(logTag, "Error parsing dates not available: " + e1.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing CGBooking: " + e.getMessage());
            ErrorLogger.logException(e);
        }
    }


    protected BookingAsset(Parcel in) {
        super();

        // Reads the base fields first, so the stream position matches what super.writeToParcel
        // wrote.
        readFromParcel(in);
        maxDaysAllowed = in.readInt();
        description = in.readString();
        returnInstructions = in.readString();

        // dates
        Parcelable[] dates = in.readParcelableArray(DateValue.class.getClassLoader());
        // Replaced with a fresh list, which stays empty when the array is null or empty.
        unavailableDates = new ArrayList<Date>();
        if (dates != null && dates.length > 0) {
            for (int i = 0; i < dates.length; i++) {
                unavailableDates.add(((DateValue) dates[i]).getDate());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BookingAsset> CREATOR = new Creator<BookingAsset>() {
        @Override
        public BookingAsset createFromParcel(Parcel in) {
            return new BookingAsset(in);
        }

        @Override
        public BookingAsset[] newArray(int size) {
            return new BookingAsset[size];
        }
    };

}
