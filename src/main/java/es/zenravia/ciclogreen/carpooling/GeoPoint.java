/*
 * Stores a latitude and longitude pair. It is read from a GeoJSON-style object with a coordinates
 * array, written back to one by toGeoJson, and copied through parcels as two doubles.
 */
package es.zenravia.ciclogreen.carpooling;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.location.AddressLocation;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoPoint implements Parcelable {
    private static String LOG_TAG = AddressLocation.class.toString();
    public static final Creator<GeoPoint> CREATOR = new Creator<GeoPoint>() {
        @Override
        public GeoPoint createFromParcel(Parcel in) {
            return new GeoPoint(in);
        }

        @Override
        public GeoPoint[] newArray(int size) {
            return new GeoPoint[size];
        }
    };
    /**
     * Both start at 0, and a point keeps these values when its JSON has no coordinates.
     */
    private double latitude = 0f;
    private double longitude = 0f;

    public GeoPoint() {

    }

    /**
     * Converts the point to a GeoJSON Point object.
     * @return the GeoJSON object
     */
    public JSONObject toGeoJson() {
        // Builds {"type":"Point","coordinates":[latitude, longitude]}; the array order matches
        // what the JSON constructor reads back, so a point survives a round trip. On an error the
        // partly filled object is still returned.
        JSONObject res = new JSONObject();
        try {
            JSONArray coor = new JSONArray();
            coor.put(getLatitude());
            coor.put(getLongitude());
            res.put("type", "Point");
            res.put("coordinates", coor);
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "Error parsing CGAddressLocation to JSON: " + ex.getMessage());
            ex.printStackTrace();
        }
        return res;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Latitude goes first, then longitude; the parcel constructor reads them in the same
        // order.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    /**
     * Index 0 becomes latitude and index 1 longitude. An array with fewer than two numbers throws,
     * which is logged and swallowed, so latitude may be set while longitude stays 0.
     */
    public GeoPoint(JSONObject json) {
        try {
            if (JsonHelper.hasNonNullKey(json, "coordinates")) {
                JSONArray coor = json.getJSONArray("coordinates");
                latitude = coor.getDouble(0);
                longitude = coor.getDouble(1);
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "Error parsing CGPoint: " + ex.getMessage());
            ErrorLogger.log(ex);
        }
    }

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    protected GeoPoint(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }
}
