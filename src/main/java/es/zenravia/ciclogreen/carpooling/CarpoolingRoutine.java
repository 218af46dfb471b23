/*
 * Holds one carpooling routine and moves it between server JSON, Android parcels and the app's
 * screens. A routine has departure and arrival points with their texts, a departure time window, a
 * trip date or a set of weekdays, an end date, a user with a company, and the trip reservations
 * tied to it. The JSON constructor fills fields key by key, while writeToParcel and readFromParcel
 * copy the same fields in one fixed order. countDays, isActive and the prereservation filters
 * derive values from that state, and equals and hashCode identify a routine by its uuid alone.
 */
package es.zenravia.ciclogreen.carpooling;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.user.BaseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarpoolingRoutine implements Parcelable {

    /**
     * Lets Android rebuild routines from a parcel; createFromParcel hands the parcel to the
     * protected constructor, which reads the fields back in the order writeToParcel wrote them.
     */
    public static final Creator<CarpoolingRoutine> CREATOR = new Creator<CarpoolingRoutine>() {
        @Override
        public CarpoolingRoutine createFromParcel(Parcel in) {
            return new CarpoolingRoutine(in);
        }

        @Override
        public CarpoolingRoutine[] newArray(int size) {
            return new CarpoolingRoutine[size];
        }
    };
    private static String LOG_TAG = CarpoolingRoutine.class.toString();
    private String uuid = "";
    private String company = "";
    /**
     * Stays -1 unless the JSON constructor, setStatus or a parcel supplies a value; isActive
     * treats only 1 as active.
     */
    private int status = -1;

    private GeoPoint departurePoint = new GeoPoint();
    private String departureText = "";
    private String departureTimeStart = "";
    private String departureTimeEnd = "";

    private GeoPoint arrivalPoint = new GeoPoint();
    private String arrivalText = "";

    /**
     * Both dates hold the values DateUtils.parseDateMillis returns, and 0 means unset; countDays
     * treats any positive tripDate as a single-day routine.
     */
    private long tripDate = 0;
    private long endDate = 0;

    /**
     * One flag per weekday, set from the JSON days_of_the_week array, the setters or a parcel;
     * clearDays resets all seven.
     */
    private boolean monday;
    private boolean tuesday;
    private boolean wednesday;
    private boolean thursday;
    private boolean friday;
    private boolean saturday;
    private boolean sunday;

    /**
     * The default constructor sets this, but the JSON constructor leaves it null when the object
     * has no user key.
     */
    private BaseUser user;

    /**
     * Null unless the JSON has approved_trips or a parcel supplies one.
     */
    private CarPooling approvedTrips;
    /**
     * getPrereservations hands out this same list, so changes made through it change the routine;
     * readFromParcel replaces it with a new list.
     */
    private List<CarPoolingReservation> prereservations = new ArrayList<>();

    /**
     * Builds a placeholder with uuid "-1" and an empty user; since equals compares uuids, every
     * routine made this way equals every other.
     */
    public CarpoolingRoutine() {
        uuid = "-1";
        user = new BaseUser();
    }


    /**
     * Reads each key only when it is present and not null, so absent keys keep their field
     * defaults, and the status comes from the caller rather than the JSON. All parsing runs in one
     * try block: an exception is logged and stops parsing, leaving the fields read so far and
     * defaults for the rest, and it never reaches the caller.
     */
    public CarpoolingRoutine(JSONObject json, int status) {
        this.status = status;

        try {
            if (JsonHelper.hasNonNullKey(json, "uuid")) {
                uuid = json.getString("uuid");
            }
            if (JsonHelper.hasNonNullKey(json, "departure_point")) {
                departurePoint = new GeoPoint(json.getJSONObject("departure_point"));
            }
            if (JsonHelper.hasNonNullKey(json, "departure_text")) {
                departureText = json.getString("departure_text");
            }

            if (JsonHelper.hasNonNullKey(json, "departure_time_start")) {
                departureTimeStart = json.getString("departure_time_start");
                // If seconds are returned, then retrieve only the hours and minutes part
                String[] parts = departureTimeStart.split(":");
                // A server time such as "07:45:00" splits into three parts and is cut to "07:45";
                // a value already like "07:45" has two parts and is kept as is.
                if (parts.length == 3) {
                    departureTimeStart = parts[0] + ":" + parts[1];
                }

            }
            if (JsonHelper.hasNonNullKey(json, "departure_time_end")) {
                departureTimeEnd = json.getString("departure_time_end");
                // If seconds are returned, then retrieve only the hours and minutes part
                String[] parts = departureTimeEnd.split(":");
                // Same trimming as the start time, so both ends of the window end up in
                // hours:minutes form.
                if (parts.length == 3) {
                    departureTimeEnd = parts[0] + ":" + parts[1];
                }
            }
            if (JsonHelper.hasNonNullKey(json, "arrival_point")) {
                arrivalPoint = new GeoPoint(json.getJSONObject("arrival_point"));
            }
            if (JsonHelper.hasNonNullKey(json, "arrival_text")) {
                arrivalText = json.getString("arrival_text");
            }
            if (JsonHelper.hasNonNullKey(json, "trip_date")) {
                String date = json.getString("trip_date");
                tripDate = DateUtils.parseDateMillis(date);
            }
            if (JsonHelper.hasNonNullKey(json, "end_date")) {
                String date = json.getString("end_date");
                endDate = DateUtils.parseDateMillis(date);
            }
            if (JsonHelper.hasNonNullKey(json, "days_of_the_week")) {
                JSONArray days = json.getJSONArray("days_of_the_week");
                int lp = 0;
                int n = days.length();
                String day;
                // Each entry sets its weekday flag; names other than the seven lowercase English
                // day names are ignored, and repeated names just set the same flag again. No flag
                // is cleared here, so days absent from the array stay false.
                while (lp < n) {
                    day = days.get(lp).toString();
                    if (day.equals("monday")) {
                        monday = true;
                    } else if (day.equals("tuesday")) {
                        tuesday = true;
                    } else if (day.equals("wednesday")) {
                        wednesday = true;
                    } else if (day.equals("thursday")) {
                        thursday = true;
                    } else if (day.equals("friday")) {
                        friday = true;
                    } else if (day.equals("saturday")) {
                        saturday = true;
                    } else if (day.equals("sunday")) {
                        sunday = true;
                    }
                    lp++;
                }
            }
            if (JsonHelper.hasNonNullKey(json, "user")) {
                JSONObject user = json.getJSONObject("user");
                this.user = new BaseUser(user);
                // The company is read from the nested user object, not from the routine itself,
                // and stays "" when that object lacks it.
                if (JsonHelper.hasNonNullKey(user, "company")) {
                    company = user.getString("company");
                }
            }
            if (JsonHelper.hasNonNullKey(json, "approved_trips")) {
                approvedTrips = new CarPooling(json.getJSONObject("approved_trips"), 1);
            }

            if (JsonHelper.hasNonNullKey(json, "prereservations")) {
                JSONArray preresTrips = json.getJSONArray("prereservations");
                int n = preresTrips.length();
                JSONObject preres;
                CarPoolingReservation reservation;
                // Every entry must be an object; a non-object entry throws, ends parsing through
                // the catch, and keeps the reservations added before it.
                for (int lp = 0; lp < n; lp++) {
                    preres = preresTrips.getJSONObject(lp);
                    reservation = new CarPoolingReservation(preres);
                    prereservations.add(reservation);
                }
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "Error parsing CGCarpoolingRoutine: " + ex.getMessage());
            ErrorLogger.log(ex);
        }

    }

    /**
     * Used by CREATOR; all state comes from readFromParcel.
     */
    protected CarpoolingRoutine(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True only for status 1; the default -1 counts as inactive.
     */
    public boolean isActive() {
        return getStatus() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This field order is a contract with readFromParcel: both must change together, or every
        // later field is read into the wrong place.
        dest.writeString(uuid);

        dest.writeParcelable(departurePoint, flags);
        dest.writeString(departureText);
        dest.writeString(departureTimeStart);
        dest.writeString(departureTimeEnd);

        dest.writeParcelable(arrivalPoint, flags);
        dest.writeString(arrivalText);

        // Booleans go out as ints, 1 for true and 0 for false, because readFromParcel compares
        // each with 1.
        dest.writeInt(monday ? 1 : 0);
        dest.writeInt(tuesday ? 1 : 0);
        dest.writeInt(wednesday ? 1 : 0);
        dest.writeInt(thursday ? 1 : 0);
        dest.writeInt(friday ? 1 : 0);
        dest.writeInt(saturday ? 1 : 0);
        dest.writeInt(sunday ? 1 : 0);

        dest.writeLong(tripDate);
        dest.writeLong(endDate);

        dest.writeParcelable(user, flags);
        dest.writeInt(status);
        dest.writeString(company);
        dest.writeParcelable(approvedTrips, flags);

        // The list goes out as an array; a null or empty list writes a zero-length array, so
        // readFromParcel always finds one.
        CarPoolingReservation[] preres = new CarPoolingReservation[0];
        if (prereservations != null && prereservations.size() > 0) {
            preres = new CarPoolingReservation[prereservations.size()];
            for (int i = 0, n = prereservations.size(); i < n; i++) {
                preres[i] = prereservations.get(i);
            }
        }
        dest.writeParcelableArray(preres, flags);

    }

    public void readFromParcel(Parcel in) {
        uuid = in.readString();
        // Nested parcelables need their own class loaders to be rebuilt as the right types.
        departurePoint = in.readParcelable(GeoPoint.class.getClassLoader());
        departureText = in.readString();
        departureTimeStart = in.readString();
        departureTimeEnd = in.readString();

        arrivalPoint = in.readParcelable(GeoPoint.class.getClassLoader());
        arrivalText = in.readString();

        monday = in.readInt() == 1;
        tuesday = in.readInt() == 1;
        wednesday = in.readInt() == 1;
        thursday = in.readInt() == 1;
        friday = in.readInt() == 1;
        saturday = in.readInt() == 1;
        sunday = in.readInt() == 1;

        tripDate = in.readLong();
        endDate = in.readLong();

        user = in.readParcelable(BaseUser.class.getClassLoader());
        status = in.readInt();
        company = in.readString();
        approvedTrips = in.readParcelable(CarPooling.class.getClassLoader());

        // A fresh list is always built, so prereservations is empty rather than null when the
        // array is null or empty; each element is cast back, which relies on writeToParcel having
        // stored only reservations.
        Parcelable[] preres = in.readParcelableArray(CarPoolingReservation.class.getClassLoader());
        prereservations = new ArrayList<>();
        if (preres != null && preres.length > 0) {
            for (int i = 0, n = preres.length; i < n; i++) {
                prereservations.add((CarPoolingReservation) preres[i]);
            }
        }
    }

    /**
     * Resets only the seven weekday flags; tripDate, endDate and the departure times are left as
     * they are.
     */
    public void clearDays() {
        monday = false;
        tuesday = false;
        wednesday = false;
        thursday = false;
        friday = false;
        sunday = false;
        saturday = false;

    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setTripDate(long tripDate) {
        this.tripDate = tripDate;
    }

    public void setFriday(boolean friday) {
        this.friday = friday;
    }

    public void setMonday(boolean monday) {
        this.monday = monday;
    }

    public void setSaturday(boolean saturday) {
        this.saturday = saturday;
    }

    public void setSunday(boolean sunday) {
        this.sunday = sunday;
    }

    public void setThursday(boolean thursday) {
        this.thursday = thursday;
    }

    public void setTuesday(boolean tuesday) {
        this.tuesday = tuesday;
    }

    public void setWednesday(boolean wednesday) {
        this.wednesday = wednesday;
    }


    /**
     * A positive tripDate counts as exactly one day, whatever the flags say. Otherwise each set
     * flag adds one: with tripDate 0 and Monday, Wednesday and Friday set, the result is 3, and
     * with no flags set it is 0.
     */
    public int countDays() {
        Integer days = 0;
        if (getTripDate() > 0) {
            days = 1;
        } else {
            if (monday) {
                days++;
            }
            if (tuesday) {
                days++;
            }
            if (wednesday) {
                days++;
            }
            if (thursday) {
                days++;
            }
            if (friday) {
                days++;
            }
            if (sunday) {
                days++;
            }
            if (saturday) {
                days++;
            }
        }
        return days;
    }

    public void setArrivalPoint(GeoPoint arrivalPoint) {
        this.arrivalPoint = arrivalPoint;
    }

    public void setArrivalText(String arrivalText) {
        this.arrivalText = arrivalText;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setDeparturePoint(GeoPoint departurePoint) {
        this.departurePoint = departurePoint;
    }

    public void setDepartureText(String departureText) {
        this.departureText = departureText;
    }

    public void setDepartureTimeEnd(String departureTimeEnd) {
        this.departureTimeEnd = departureTimeEnd;
    }

    public void setDepartureTimeStart(String departureTimeStart) {
        this.departureTimeStart = departureTimeStart;
    }

    public long getTripDate() {
        return tripDate;
    }

    public boolean isFriday() {
        return friday;
    }

    public boolean isMonday() {
        return monday;
    }

    public boolean isSaturday() {
        return saturday;
    }

    public boolean isSunday() {
        return sunday;
    }

    public boolean isThursday() {
        return thursday;
    }

    public boolean isTuesday() {
        return tuesday;
    }

    public boolean isWednesday() {
        return wednesday;
    }

    public GeoPoint getArrivalPoint() {
        return arrivalPoint;
    }

    public String getArrivalText() {
        return arrivalText;
    }

    public long getEndDate() {
        return endDate;
    }

    public CarPooling getApprovedTrips() {
        return approvedTrips;
    }

    public String getUuid() {
        return uuid;
    }

    public GeoPoint getDeparturePoint() {
        return departurePoint;
    }

    public String getDepartureText() {
        return departureText;
    }

    public String getDepartureTimeEnd() {
        return departureTimeEnd;
    }

    public String getDepartureTimeStart() {
        return departureTimeStart;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CarpoolingRoutine)) {
            return false;
        }
        CarpoolingRoutine routine = (CarpoolingRoutine) o;

        // Identity rests on uuid alone, matching hashCode; two routines with the same uuid are
        // equal even if every other field differs.
        if (uuid.equals(routine.getUuid())) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    /**
     * Compares the given uuid with each reservation's trip uuid, not with the reservation's own,
     * and returns the first match in list order, or null when none match.
     */
    public CarPoolingReservation findPrereservationByUuid(String uuid) {
        for (CarPoolingReservation cur : getPrereservations()) {
            if (cur.getTrip().getUuid().equals(uuid)) {
                return cur;
            }
        }
        return null;
    }

    public List<CarPoolingReservation> getPrereservations() {
        return prereservations;
    }

    /**
     * Builds a new list of the approved reservations in their stored order; the stored list is not
     * changed.
     */
    public List<CarPoolingReservation> getConfirmedPrereservations() {
        List<CarPoolingReservation> prereservations = new ArrayList<>();
        for (CarPoolingReservation cur : getPrereservations()) {
            if (cur.isApproved()) {
                prereservations.add(cur);
            }
        }
        return prereservations;
    }

    /**
     * Keeps reservations that are neither approved nor discarded, so together with
     * getConfirmedPrereservations it leaves out only the discarded ones that were never approved.
     */
    public List<CarPoolingReservation> getPendingPrereservations() {
        List<CarPoolingReservation> prereservations = new ArrayList<>();
        for (CarPoolingReservation cur : getPrereservations()) {
            if (!cur.isApproved() && !cur.isDiscarded()) {
                prereservations.add(cur);
            }
        }
        return prereservations;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public String getCompany() {
        return company;
    }

    public BaseUser getUser() {
        return user;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }
}
