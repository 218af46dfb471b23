/*
 * Holds one route with its counts, distance, duration, rhythm, CO2 and euro figures, two end
 * points and the stop and track point lists, built either empty, from a JSON object or from a
 * Parcel. All three constructors start from the same defaults (uuid and method -1, numbers 0,
 * empty points and lists), so any value not supplied stays defined. writeToParcel and the Parcel
 * constructor write and read the fields in one fixed order, which must stay in step. Identity for
 * equals and hashCode is the uuid alone.
 */
package es.zenravia.ciclogreen.model;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.model.location.AddressLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Route implements Parcelable {

    /* My logging tag */
    private static String logTag = Route.class.toString();

    /**
     * Every constructor and setter assigns an int here, so uuid is never null and equals and
     * hashCode can dereference it.
     */
    private Integer uuid;
    private Integer method;
    private Integer cycles;
    private Integer distance;
    private Integer duration;
    private float rhythm;
    private float co2;
    private float euros;
    private AddressLocation departurePoint;
    private AddressLocation arrivalPoint;
    private List<AddressLocation> stops;
    private List<AddressLocation> track;

    public Route()  {
        uuid = -1;
        method = -1;
        cycles = 0;
        distance = 0;
        duration = 0;
        rhythm = 0;
        co2 = 0;
        euros = 0;
        departurePoint = new AddressLocation();
        arrivalPoint = new AddressLocation();
        stops = new ArrayList<>();
        track = new ArrayList<>();
    }

    /**
     * Creates a route from a JSON object; keys that are missing keep their default values.
     * @param json
     */
    public Route(JSONObject json) {

        //First set default values
        uuid = -1;
        method = -1;
        cycles = 0;
        distance = 0;
        duration = 0;
        rhythm = 0;
        co2 = 0;
        euros = 0;
        departurePoint = new AddressLocation();
        arrivalPoint = new AddressLocation();
        stops = new ArrayList<>();
        track = new ArrayList<>();

        // Keys are read in order inside one try, so a value of the wrong type stops parsing there:
        // fields read before it keep their parsed values, all later ones keep the defaults, and
        // the error is only logged.
        try {
            //Now try to parse values if available, otherwise skip them and leave default values
            if (JsonHelper.hasNonNullKey(json, "uuid")) {
                uuid = json.getInt("uuid");
            }
            if (JsonHelper.hasNonNullKey(json, "method")) {
                method = json.getInt("method");
            }
            // JSON key names differ from field names: "ciclos" fills cycles, "rythm" fills rhythm
            // and "eur" fills euros.
            if (JsonHelper.hasNonNullKey(json, "ciclos")) {
                cycles = json.getInt("ciclos");
            }
            if (JsonHelper.hasNonNullKey(json, "distance")) {
                distance = json.getInt("distance");
            }
            if (JsonHelper.hasNonNullKey(json, "duration")) {
                duration = json.getInt("duration");
            }
            if (JsonHelper.hasNonNullKey(json, "rythm")) {
                rhythm = (float) json.getDouble("rythm");
            }
            if (JsonHelper.hasNonNullKey(json, "co2")) {
                co2 = (float) json.getDouble("co2");
            }
            if (JsonHelper.hasNonNullKey(json, "eur")) {
                euros = (float) json.getDouble("eur");
            }
            // Each end point is parsed by AddressLocation from its nested object; a missing or
            // null key leaves the empty AddressLocation from the defaults.
            if (JsonHelper.hasNonNullKey(json, "departure_point")) {
                JSONObject departureObj = json.getJSONObject("departure_point");
                departurePoint = new AddressLocation(departureObj);
            }
            if (JsonHelper.hasNonNullKey(json, "arrival_point")) {
                JSONObject arrivalObj = json.getJSONObject("arrival_point");
                arrivalPoint = new AddressLocation(arrivalObj);
            }
            if (JsonHelper.hasNonNullKey(json, "stops")) {
                // Each array element must be an object; elements are appended in array order, so
                // stops keep their JSON order.
                JSONArray jArray = json.getJSONArray("stops");

                //jArray is now a JSONArray holding JSONObject siblings
                for(int i=0, size = jArray.length(); i<size; i++)
                {
                    //Extract JSONObject from JSONArray
                    JSONObject obj = jArray.getJSONObject(i);
                    AddressLocation stop = new AddressLocation(obj);
                    stops.add(stop);
                }
            }
            if (JsonHelper.hasNonNullKey(json, "track")) {
                // Parsed the same way as stops; for example, a three-element array gives a
                // three-element track list in the same order.
                JSONArray jArray = json.getJSONArray("track");

                //jArray is now a JSONArray holding JSONObject siblings
                for(int i=0, size = jArray.length(); i<size; i++)
                {
                    //Extract JSONObject from JSONArray
                    JSONObject obj = jArray.getJSONObject(i);
                    AddressLocation trackElement = new AddressLocation(obj);
                    track.add(trackElement);
                }
            }
        } catch (Exception e) {
            AppLog.Logger.error(logTag, "Error parsing CGRoute: " + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    /**
     * Uses only uuid, matching equals; routes still carrying the default -1 all hash alike and
     * compare equal.
     */
    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if (!(other instanceof Route))
            return false;

        Route otherRoute = (Route) other;
        return this.uuid.equals(otherRoute.uuid);
    }

    /**
     * Defaults are set first, then every field is overwritten in exactly the order writeToParcel
     * wrote them: five ints, three floats, two parcelables, then two arrays.
     */
    protected Route(Parcel in) {

        uuid = -1;
        method = -1;
        cycles = 0;
        distance = 0;
        duration = 0;
        rhythm = 0;
        co2 = 0;
        euros = 0;
        departurePoint = new AddressLocation();
        arrivalPoint = new AddressLocation();
        stops = new ArrayList<>();
        track = new ArrayList<>();

        uuid = in.readInt();
        method = in.readInt();
        cycles = in.readInt();
        distance = in.readInt();
        duration = in.readInt();
        rhythm = in.readFloat();
        co2 = in.readFloat();
        euros = in.readFloat();
        departurePoint = in.readParcelable(AddressLocation.class.getClassLoader());
        arrivalPoint = in.readParcelable(AddressLocation.class.getClassLoader());

        // Elements are cast back to AddressLocation one by one; a null or zero-length array leaves
        // stops empty.
        Parcelable[] stopsParcelables = in.readParcelableArray(AddressLocation.class.getClassLoader());
        stops = new ArrayList<>();
        if (null != stopsParcelables && stopsParcelables.length > 0) {
            for (int i = 0 ; i < stopsParcelables.length ; i ++) {
                stops.add((AddressLocation)stopsParcelables[i]);
            }
        }

        Parcelable[] trackParcelables = in.readParcelableArray(AddressLocation.class.getClassLoader());
        track = new ArrayList<>();
        if (null != trackParcelables && trackParcelables.length > 0) {
            for (int i = 0 ; i < trackParcelables.length ; i ++) {
                track.add((AddressLocation)trackParcelables[i]);
            }
        }
    }

    /**
     * The write order here is the read order in the Parcel constructor; adding, removing or
     * reordering a field needs the same change there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uuid);
        dest.writeInt(method);
        dest.writeInt(cycles);
        dest.writeInt(distance);
        dest.writeInt(duration);
        dest.writeFloat(rhythm);
        dest.writeFloat(co2);
        dest.writeFloat(euros);
        dest.writeParcelable(departurePoint, flags);
        dest.writeParcelable(arrivalPoint, flags);

        // A null or empty list is written as a zero-length array, which the Parcel constructor
        // reads back as an empty list; lists are copied into arrays because writeParcelableArray
        // takes an array.
        AddressLocation[] stopsParcelables = new AddressLocation[0];
        if (null != stops && stops.size() > 0) {
            stopsParcelables = new AddressLocation[stops.size()];
            for (int i = 0, stopsSize = stops.size(); i < stopsSize; i++) {
                stopsParcelables[i] = stops.get(i);
            }
        }
        dest.writeParcelableArray(stopsParcelables, flags);

        AddressLocation[] trackParcelables = new AddressLocation[0];
        if (null != track && track.size() > 0) {
            trackParcelables = new AddressLocation[track.size()];
            for (int i = 0, trackSize = track.size(); i < trackSize; i++) {
                trackParcelables[i] = track.get(i);
            }
        }
        dest.writeParcelableArray(trackParcelables, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild routes from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<Route> CREATOR = new Parcelable.Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel in) {
            return new Route(in);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };

    /**
     * Returns -1 when no uuid was given, since that is the default every constructor sets.
     */
    public int getUuid() {
        return uuid;
    }

    public int getMethod() {
        return method;
    }

    public int getCycles() {
        return cycles;
    }

    public void setCycles(int cycles) {
        this.cycles = cycles;
    }

    public int getDuration() {
        return duration;
    }

    public int getDistance() {
        return distance;
    }

    public float getRhythm() {
        return rhythm;
    }

    public void setRhythm(float rhythm) {
        this.rhythm = rhythm;
    }

    public float getCo2() {
        return co2;
    }

    public float getEuros() {
        return euros;
    }

    public AddressLocation getDeparturePoint() {
        return departurePoint;
    }

    public AddressLocation getArrivalPoint() {
        return arrivalPoint;
    }

    /**
     * Returns the internal list itself, so changes made by the caller change this route; setStops
     * likewise stores the given list without copying.
     */
    public List<AddressLocation> getStops() {
        return stops;
    }

    public List<AddressLocation> getTrack() {
        return track;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    /**
     * Stores the given point as is; writeToParcel passes it straight to writeParcelable.
     */
    public void setDeparturePoint(AddressLocation departurePoint) {
        this.departurePoint = departurePoint;
    }

    public void setArrivalPoint(AddressLocation arrivalPoint) {
        this.arrivalPoint = arrivalPoint;
    }

    public void setStops(List<AddressLocation> stops) {
        this.stops = stops;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCo2(float co2) {
        this.co2 = co2;
    }

    public void setEuros(float euros) {
        this.euros = euros;
    }
}
