/*
 * Holds a circular area and moves it between a JSON answer, Android parcels and callers. The JSON
 * constructor reads each field only when the key is present and non-null, leaving 0.0 otherwise.
 * The parcel constructor reads the three doubles in the exact order writeToParcel writes them.
 */
package es.zenravia.ciclogreen.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;

/**
 * A circle on the map: centre and radius in metres (JSON "latitude", "longitude", "radius").
 */
public class DelimitedArea implements Parcelable {

    private double latitude;
    private double longitude;
    private double radius;

    public DelimitedArea() {
    }

    public DelimitedArea(JSONObject json) {
        try {
            // A missing key leaves its field at 0.0. On any parse error the error is logged, and
            // the fields read before it are kept.
            if (JsonHelper.hasNonNullKey(json, "latitude"))
                latitude = json.getDouble("latitude");
            if (JsonHelper.hasNonNullKey(json, "longitude"))
                longitude = json.getDouble("longitude");
            if (JsonHelper.hasNonNullKey(json, "radius"))
                radius = json.getDouble("radius");
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Order must match writeToParcel: latitude, longitude, radius. Changing one side without the
     * other swaps the values.
     */
    protected DelimitedArea(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readDouble();
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(radius);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this public static field. It rebuilds instances through the parcel
     * constructor.
     */
    public static final Parcelable.Creator<DelimitedArea> CREATOR = new Parcelable.Creator<DelimitedArea>() {
        @Override
        public DelimitedArea createFromParcel(Parcel in) {
            return new DelimitedArea(in);
        }

        @Override
        public DelimitedArea[] newArray(int size) {
            return new DelimitedArea[size];
        }
    };
}
