/*
 * Models a carpool entry, either a driver's trip or a passenger's routine, adding seats,
 * reservations, car details and savings figures to CarpoolingRoutine. Approved, discarded and
 * pending lists are all filtered on demand from one reservation list, so they never hold separate
 * state. Savings come from the straight-line distance between the departure and arrival points.
 * Parcels carry the base fields first and then this class's fields in a fixed order that
 * readFromParcel mirrors. The methods after the Parcelable section are alternate names over the
 * same fields.
 */
package es.zenravia.ciclogreen.carpooling;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.SportMath;
import es.zenravia.ciclogreen.helpers.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarPooling extends CarpoolingRoutine implements Parcelable {
    private static String logTag = CarPooling.class.toString();

    /**
     * cycles, saving and co2 come either from the JSON keys "ciclos", "saving" and "co2" or from
     * calculateSavings.
     */
    private double cycles;
    private double saving;
    private double co2;
    private String description = "";
    /**
     * Never read from JSON; it stays 0 until calculateSavings finds a positive distance.
     */
    private double distance = 0d;

    /**
     * With the default of 0 and no approved reservations, getAvailableSeats returns 0 and isFull
     * is true.
     */
    private Integer seats = 0;
    private List<CarPoolingReservation> reservations = new ArrayList<CarPoolingReservation>();
    /**
     * Reused as a holder for the car: its name holds the brand and its comment holds the model.
     */
    private RoutineComment car = new RoutineComment();

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    /**
     * Example: three reservations with two approved give 2.
     */
    public Integer getApprovedCount() {
        int count = 0;
        for (CarPoolingReservation r : getReservations()) {
            if (r.isApproved()) {
                count++;
            }
        }
        return count;
    }

    public String getDescription() {
        return description;
    }

    public double getDistance() {
        return distance;
    }

    @Override
    public int hashCode() {
        // Based only on the uuid, so two entries with the same uuid land in the same hash bucket.
        return getUuid().hashCode();
    }

    /**
     * Matches on the uuid of the user of each reservation's routine, not on the reservation
     * itself. Every reservation must have a routine with a user, and the application must have a
     * current user. Returns the first match in list order, or null.
     */
    public CarPoolingReservation findOwnReservation() {
        String userId = CGApplication.getInstance().getCurrentUser().getUuid();

        for (CarPoolingReservation b : getReservations()) {
            String reservationUuid = b.getRoutine().getUser().getUuid();

            if (reservationUuid.equals(userId)) {
                return b;
            }
        }

        return null;
    }

    /**
     * Not bounded at zero: 2 seats with 3 approved reservations gives -1.
     */
    public Integer getAvailableSeats() {
        return getSeats() - getApprovedCount();
    }

    public List<CarPoolingReservation> getApprovedReservations() {
        List<CarPoolingReservation> ret = new ArrayList<CarPoolingReservation>();
        for (CarPoolingReservation b : getReservations()) {
            if (b.isApproved()) {
                ret.add(b);
            }
        }

        return ret;
    }

    public List<CarPoolingReservation> getDiscardedReservations() {
        List<CarPoolingReservation> ret = new ArrayList<CarPoolingReservation>();
        for (CarPoolingReservation b : getReservations()) {
            if (b.isDiscarded()) {
                ret.add(b);
            }
        }

        return ret;
    }

    /**
     * A reservation flagged both approved and discarded appears in the other two lists but never
     * here.
     */
    public List<CarPoolingReservation> getPendingReservations() {
        List<CarPoolingReservation> ret = new ArrayList<CarPoolingReservation>();
        for (CarPoolingReservation b : getReservations()) {
            if (!b.isApproved() && !b.isDiscarded()) {
                ret.add(b);
            }
        }

        return ret;
    }

    /**
     * Returns the live list, so callers that change it change this object.
     */
    public List<CarPoolingReservation> getReservations() {
        return reservations;
    }

    /**
     * Compares the given id with the uuid of the reservation's routine, not with the reservation's
     * own uuid.
     */
    public CarPoolingReservation findReservationById(String uuid) {
        for (CarPoolingReservation b : getReservations()) {
            if (b.getRoutine().getUuid().equals(uuid)) {
                return b;
            }
        }
        return null;
    }

    public double getSaving() {
        return saving;
    }

    public double getCo2() {
        return co2;
    }

    public double getCycles() {
        return cycles;
    }

    public Integer getSeats() {
        return seats;
    }

    public RoutineComment getCar() {
        return car;
    }

    /**
     * True only at exactly zero, so an over-approved trip with -1 seats left is not reported full.
     */
    public boolean isFull() {
        return getAvailableSeats() == 0;
    }

    public void setSeats(Integer seats) {
        this.seats = seats;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCar(RoutineComment car) {
        this.car = car;
    }

    /**
     * Latitudes are passed before longitudes to DrawableUtils.distance. Example: a result of 12000
     * gives kms 12, and that value feeds all three SportMath calls. When the two points coincide
     * the distance is 0, so the previous cycles, co2, saving and distance are kept. The local
     * floats shadow the fields until they are assigned.
     */
    public void calculateSavings() {
        float distance = 0f;

        distance += DrawableUtils.distance(getDeparturePoint().getLatitude(), getArrivalPoint().getLatitude(),
                getDeparturePoint().getLongitude(), getArrivalPoint().getLongitude(),
                0f, 0f);

        if (distance > 0) {
            float kms = distance / 1000;
            float cycles = SportMath.computeUnits(5, kms);
            float co2 = SportMath.getEmissionFactor(5, kms);
            float saving = SportMath.getAltEmissionFactor(5, kms);

            this.cycles = cycles;
            this.co2 = co2;
            this.saving = saving;
            this.distance = distance;
        }
    }

    public CarPooling() {
        super();
    }

    // PARCELABLE
    @Override
    public void readFromParcel(Parcel in) {
        // Must read the same fields in the same order that writeToParcel writes them.
        super.readFromParcel(in);

        cycles = in.readDouble();
        saving = in.readDouble();
        co2 = in.readDouble();
        description = in.readString();
        distance = in.readDouble();
        seats = in.readInt();

        // A null or empty array leaves a fresh empty list, never null.
        Parcelable[] reservations = in.readParcelableArray(CarPoolingReservation.class.getClassLoader());
        this.reservations = new ArrayList<CarPoolingReservation>();
        if (reservations != null && reservations.length > 0) {
            for (int i = 0; i < reservations.length; i++) {
                this.reservations.add((CarPoolingReservation) reservations[i]);
            }
        }

        car = in.readParcelable(RoutineComment.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base Class
        super.writeToParcel(dest, flags);

        // CarPooling Fields

        dest.writeDouble(cycles);
        dest.writeDouble(saving);
        dest.writeDouble(co2);
        dest.writeString(description);
        dest.writeDouble(distance);
        dest.writeInt(seats);

        // A null or empty list is written as a zero-length array, so the reader always finds an
        // array in this slot.
        CarPoolingReservation[] reservations = new CarPoolingReservation[0];
        if (this.reservations != null && this.reservations.size() > 0) {
            reservations = new CarPoolingReservation[this.reservations.size()];
            for (int i = 0, size = this.reservations.size(); i < size; i++) {
                reservations[i] = this.reservations.get(i);
            }
        }
        dest.writeParcelableArray(reservations, flags);

        dest.writeParcelable(car, flags);
    }

    /**
     * The type is handed to the base constructor. The keys below are read only when non-null, and
     * the first exception ends parsing, keeping whatever was already set.
     */
    public CarPooling(JSONObject object, int type) {
        super(object, type);

        try {

            if (JsonHelper.hasNonNullKey(object, "description")) {
                description = object.getString("description");
            }

            if (JsonHelper.hasNonNullKey(object, "ciclos")) {
                cycles = object.getDouble("ciclos");
            }

            if (JsonHelper.hasNonNullKey(object, "saving")) {
                saving = object.getDouble("saving");
            }

            if (JsonHelper.hasNonNullKey(object, "co2")) {
                co2 = object.getDouble("co2");
            }

            // Each element becomes a CarPoolingReservation, which in turn builds nested CarPooling
            // objects for its routine and trip.
            if (JsonHelper.hasNonNullKey(object, "reservations")) {
                JSONArray array = object.getJSONArray("reservations");
                int numItems = array.length();
                for (int i = 0; i < numItems; i++) {
                    JSONObject jsonReservation = array.getJSONObject(i);
                    CarPoolingReservation reservation = new CarPoolingReservation(jsonReservation);
                    reservations.add(reservation);
                }
            }

            if (JsonHelper.hasNonNullKey(object, "seats")) {
                seats = object.getInt("seats");
            }

            // The car model is read only when present, so a missing car_model does not skip the
            // rest of the parsing.
            if (JsonHelper.hasNonNullKey(object, "car_brand")) {
                car.setName(object.getString("car_brand"));
                // Checked inside the brand test, so a model without a brand is ignored.
                if (JsonHelper.hasNonNullKey(object, "car_model")) {
                    car.setComment(object.getString("car_model"));
                }
            }

            // The company is taken from inside the publisher object, not from the top level.
            if (JsonHelper.hasNonNullKey(object, "publisher")) {
                JSONObject userJSON = object.getJSONObject("publisher");
                BaseUser publisher = new BaseUser(userJSON);
                setUser(publisher);

                if (JsonHelper.hasNonNullKey(userJSON, "company")) {
                    setCompany(userJSON.getString("company"));
                }
            }

        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing CGCarPooling: " + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    protected CarPooling(Parcel in) {
        // The base constructor runs first; readFromParcel then reads the base fields before this
        // class's own.
        super();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CarPooling> CREATOR = new Creator<CarPooling>() {
        @Override
        public CarPooling createFromParcel(Parcel in) {
            return new CarPooling(in);
        }

        @Override
        public CarPooling[] newArray(int size) {
            return new CarPooling[size];
        }
    };

    // Names the screens and the publish form use for the fields above. Status 1 is a driver's
    // trip (offered seats, car details), status 0 a passenger's routine.
    public boolean isDriver() {
        return getStatus() == 1;
    }

    public boolean hasDetails() {
        return isDriver();
    }

    /** A driver's trip opens the trip detail, a passenger's routine the routine detail. */
    public boolean isJourney() {
        return isDriver();
    }

    /** A routine repeats on week days; a one-off journey has a trip date instead. */
    public boolean isRoutine() {
        // A trip date of 0 or less means no concrete date, so the entry counts as a routine.
        return getTripDate() <= 0;
    }

    public String getId() {
        return getUuid();
    }

    public long getJourneyDate() {
        return getTripDate();
    }

    public long getConcreteDate() {
        return getTripDate();
    }

    public void setConcreteDate(long concreteDate) {
        setTripDate(concreteDate);
    }

    public void clearSelectedDays() {
        clearDays();
    }

    public int getSelectedDaysCount() {
        return countDays();
    }

    public GeoPoint getOrigin() {
        return getDeparturePoint();
    }

    public GeoPoint getDestination() {
        return getArrivalPoint();
    }

    public String getOriginAddress() {
        return getDepartureText();
    }

    public String getDestinationAddress() {
        return getArrivalText();
    }

    public String getDepartureAddress() {
        return getDepartureText();
    }

    public void setDepartureAddress(String departureAddress) {
        setDepartureText(departureAddress);
    }

    public void calculateDistance() {
        calculateSavings();
    }

    public List<CarPoolingReservation> getItems() {
        return getReservations();
    }

    public List<CarPoolingReservation> getConfirmedSeats() {
        return getApprovedReservations();
    }

    /**
     * True as soon as one reservation is approved.
     */
    public boolean hasConfirmedSeats() {
        return !getApprovedReservations().isEmpty();
    }

    /** Drivers' offers still waiting for this routine's answer. */
    public List<CarPoolingReservation> getRequests() {
        return getPendingPrereservations();
    }

    public List<CarPoolingReservation> getDeleteRequests() {
        return getDiscardedReservations();
    }

    /** This routine's seat reservation that is approved or pending, or null when it has none. */
    public CarPoolingReservation getReservation() {
        // Returns the first reservation in list order that is not discarded, without telling
        // approved from pending.
        for (CarPoolingReservation r : getReservations()) {
            if (!r.isDiscarded()) {
                return r;
            }
        }
        return null;
    }

}
