/*
 * Links a passenger's routine with a driver's trip through a reservation that carries approved,
 * discarded and routine-approved flags plus date strings. The JSON constructor builds the routine
 * as a CarPooling of type 0 and the trip as type 1, so each reservation owns its own nested
 * copies. In a Parcel the three flags travel as ints, 1 or 0, followed by the strings and the two
 * nested objects, in the order readFromParcel reads them.
 */
package es.zenravia.ciclogreen.carpooling;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;

import java.util.Date;

import org.json.JSONObject;

public class CarPoolingReservation implements Parcelable {

    private static String logTag = CarPoolingReservation.class.toString();

    private String uuid = "";
    private boolean approved = false;
    private boolean discarded = false;
    private String date = "";
    private String updatedAt = "";
    /**
     * Kept apart from approved and read from "routine_approved".
     */
    private boolean routineApproved = false;

    /**
     * Both stay null when the JSON lacks the key. The CarPooling lookups by routine uuid
     * dereference routine without a null check.
     */
    private CarPooling routine;
    private CarPooling trip;

    public String getDate() {
        return date;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUuid() {
        return uuid;
    }

    public CarPooling getRoutine() {
        return routine;
    }

    public CarPooling getTrip() {
        return trip;
    }

    public boolean isApproved() {
        return approved;
    }

    public boolean isDiscarded() {
        return discarded;
    }

    public boolean isRoutineApproved() {
        return routineApproved;
    }

    // PARCELABLE
    public void readFromParcel(Parcel in) {
        uuid = in.readString();
        // Any value other than 1 reads back as false.
        approved = (in.readInt() == 1);
        discarded = (in.readInt() == 1);
        routineApproved = (in.readInt() == 1);
        date = in.readString();
        updatedAt = in.readString();
        routine = in.readParcelable(CarpoolingRoutine.class.getClassLoader());
        trip = in.readParcelable(CarPooling.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeInt(approved ? 1 : 0);
        dest.writeInt(discarded ? 1 : 0);
        dest.writeInt(routineApproved ? 1 : 0);
        dest.writeString(date);
        dest.writeString(updatedAt);
        dest.writeParcelable(routine, flags);
        dest.writeParcelable(trip, flags);
    }

    /**
     * Each key is read only when present and non-null. The discarded flag comes from the key
     * "discarted".
     */
    public CarPoolingReservation(JSONObject object) {
        try {

            if (JsonHelper.hasNonNullKey(object, "uuid")) {
                uuid = object.getString("uuid");
            }

            if (JsonHelper.hasNonNullKey(object, "approved")) {
                approved = object.getBoolean("approved");
            }

            if (JsonHelper.hasNonNullKey(object, "discarted")) {
                discarded = object.getBoolean("discarted");
            }

            if (JsonHelper.hasNonNullKey(object, "date")) {
                date = object.getString("date");
            }

            if (JsonHelper.hasNonNullKey(object, "updated_at")) {
                Date updatedAtDate = DateUtils.parseDate(object.getString("updated_at"));
                // Stores display text in "dd MMM yyyy" form, not the raw server value.
                updatedAt = DateUtils.formatDate(updatedAtDate, "dd MMM yyyy");
            }

            if (JsonHelper.hasNonNullKey(object, "routine")) {
                // Type 0 is passed for the routine and 1 for the trip.
                routine = new CarPooling(object.getJSONObject("routine"),0);
            }

            if (JsonHelper.hasNonNullKey(object, "trip")) {
                trip = new CarPooling(object.getJSONObject("trip"),1);
            }

            if (JsonHelper.hasNonNullKey(object, "routine_approved")) {
                routineApproved = object.getBoolean("routine_approved");
            }

        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing CGCarpoolingReservation: " + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    protected CarPoolingReservation(Parcel in) {
        super();
        readFromParcel(in);
    }

    public static final Parcelable.Creator<CarPoolingReservation> CREATOR = new Parcelable.Creator<CarPoolingReservation>() {
        @Override
        public CarPoolingReservation createFromParcel(Parcel in) {
            return new CarPoolingReservation(in);
        }

        @Override
        public CarPoolingReservation[] newArray(int size) {
            return new CarPoolingReservation[size];
        }
    };

    /** The requesting passenger's routine, under the names the screens use. */
    public CarPooling getPassenger() {
        // Both methods return the same routine object as getRoutine.
        return routine;
    }

    public CarPooling getCarPooling() {
        return routine;
    }

}
