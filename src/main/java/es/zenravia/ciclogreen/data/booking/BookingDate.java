/*
 * Parses one reservation of an asset from JSON, reading the start and return dates as "yyyy-MM-dd"
 * and the nested BookingAsset. In a Parcel the dates travel as text in that same format and are
 * parsed back on read, so any time of day is dropped. Equality and hashing use only the uuid,
 * which the JSON constructor sets to "" when the key is missing.
 */
package es.zenravia.ciclogreen.data.booking;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;

import java.util.Date;

import org.json.JSONObject;

/**
 * Data object to model one booking date (a reservation of an asset between two dates)
 */
public class BookingDate implements Parcelable {

    private static String logTag = BookingDate.class.toString();

    /**
     * The JSON constructor sets this to "" when absent, but the no-argument constructor leaves it
     * null.
     */
    private String uuid;
    private Date startDate;
    private Date returnDate;
    private String confirmationCode;
    private BookingAsset asset;
    private String userReport;
    private String status;


    public BookingDate(){}

    public BookingAsset getAsset() {
        return asset;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public Date getReturnDate() {
        return returnDate;
    }

    public String getUuid() {
        return uuid;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getStatus() {
        return status;
    }

    public String getUserReport() {
        return userReport;
    }

    @Override
    public int hashCode() {
        // Requires a non-null uuid, which the no-argument constructor does not provide.
        return uuid.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance is never equal.
        if (o == null || BookingDate.class != o.getClass()) return false;

        BookingDate that = (BookingDate) o;
        return uuid.equals(that.uuid);
    }


    // PARCELS DECLARATIONS

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        // Both dates are written as "yyyy-MM-dd" text. The field order is uuid, start, return,
        // asset, code, status, report, and the Parcel constructor reads them in that order.
        dest.writeString(DateUtils.formatDate(startDate, "yyyy-MM-dd"));
        dest.writeString(DateUtils.formatDate(returnDate, "yyyy-MM-dd"));
        dest.writeParcelable(asset, flags);
        dest.writeString(confirmationCode);
        dest.writeString(status);
        dest.writeString(userReport);
    }

    public BookingDate(JSONObject object) {

        try {

            // uuid, status and userReport fall back to "" when missing. The dates, the asset and
            // the confirmation code stay null.
            if (JsonHelper.hasNonNullKey(object, "uuid")) {
                uuid = object.getString("uuid");
            } else {
                uuid = "";
            }

            if (JsonHelper.hasNonNullKey(object, "start_date")) {
                startDate = DateUtils.parseWithFormat(object.getString("start_date"), "yyyy-MM-dd");
            }

            if (JsonHelper.hasNonNullKey(object, "return_date")) {
                returnDate = DateUtils.parseWithFormat(object.getString("return_date"), "yyyy-MM-dd");
            }

            if (JsonHelper.hasNonNullKey(object, "asset")) {
                asset = new BookingAsset(object.getJSONObject("asset"));
            }

            if (JsonHelper.hasNonNullKey(object, "confirmation_code")) {
                confirmationCode = object.getString("confirmation_code");
            }

            if (JsonHelper.hasNonNullKey(object, "status")) {
                status = object.getString("status");
            } else {
                status = "";
            }

            // Read from the key "userReport", spelled as it stands.
            if (JsonHelper.hasNonNullKey(object, "userReport")) {
                userReport = object.getString("userReport");
            } else {
                userReport = "";
            }


        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing CGBookingDate: " + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    protected BookingDate(Parcel in) {
        uuid = in.readString();
        // Uses the same format as writeToParcel, so each date comes back as midnight of its day.
        startDate = DateUtils.parseWithFormat(in.readString(), "yyyy-MM-dd");
        returnDate = DateUtils.parseWithFormat(in.readString(), "yyyy-MM-dd");
        asset = in.readParcelable(BookingAsset.class.getClassLoader());
        confirmationCode = in.readString();
        status = in.readString();
        userReport = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BookingDate> CREATOR = new Creator<BookingDate>() {
        @Override
        public BookingDate createFromParcel(Parcel in) {
            return new BookingDate(in);
        }

        @Override
        public BookingDate[] newArray(int size) {
            return new BookingDate[size];
        }
    };

}
