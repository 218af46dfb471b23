/*
 * Describes a place as an address string, a latitude/longitude pair and a position index. It can
 * be built from a GeoPoint and an address, parsed from JSON, set through setters or restored from
 * a Parcel. The JSON form also accepts an "end_location" object whose coordinates take precedence
 * over the top-level ones.
 */
package es.zenravia.ciclogreen.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.carpooling.GeoPoint;

import org.json.JSONObject;

public class AddressLocation implements Parcelable {

    private static String TAG = AddressLocation.class.toString();

    /**
     * Defaults: an empty address, 0 for both coordinates and -1 for position; these remain
     * whenever a source does not supply a value.
     */
    private String address = "";
    private double latitude = 0, longitude = 0;
    private Integer position = -1;

    public AddressLocation() {
    }

    /**
     * Builds the location with the address and the GeoPoint object which contains
     * latitude and longitude
     *
     * @param point   Must not be null.
     * @param address Must not be null.
     */
    public AddressLocation(GeoPoint point, String address) {

        this.address = address;
        this.latitude = point.getLatitude();
        this.longitude = point.getLongitude();
    }

    public AddressLocation(JSONObject addressLocation) {
        try {
            if (JsonHelper.hasNonNullKey(addressLocation, "address")) {
                address = addressLocation.getString("address");
            }

            if (JsonHelper.hasNonNullKey(addressLocation, "latitude")) {
                latitude = addressLocation.getDouble("latitude");
            }

            if (JsonHelper.hasNonNullKey(addressLocation, "longitude")) {
                longitude = addressLocation.getDouble("longitude");
            }

            if (JsonHelper.hasNonNullKey(addressLocation, "position")) {
                position = addressLocation.getInt("position");
            }

            // This block runs after the top-level coordinates are read, so "lat" and "lng"
            // override them. For example, {"latitude":1,"longitude":5,"end_location":{"lat":2}}
            // ends with latitude 2 and longitude 5.
            if (JsonHelper.hasNonNullKey(addressLocation, "end_location")) {
                JSONObject endLocationAddr = addressLocation.getJSONObject("end_location");

                if (JsonHelper.hasNonNullKey(endLocationAddr, "lat")) {
                    latitude = endLocationAddr.getDouble("lat");
                }

                if (JsonHelper.hasNonNullKey(endLocationAddr, "lng")) {
                    longitude = endLocationAddr.getDouble("lng");
                }
            }
        } catch (Exception e){
            // Errors are logged and swallowed, so a malformed field leaves that field and every
            // later one at its earlier value.
            AppLog.error(TAG, "Error parsing CGAddressLocation: " + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.address);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        // The Integer position is unboxed to an int here. The four values are written in the same
        // order the Parcel constructor reads them.
        dest.writeInt(this.position);
    }

    protected AddressLocation(Parcel in) {
        this.address = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.position = in.readInt();
    }

    public static final Parcelable.Creator<AddressLocation> CREATOR = new Parcelable.Creator<AddressLocation>() {
        @Override
        public AddressLocation createFromParcel(Parcel source) {
            return new AddressLocation(source);
        }

        @Override
        public AddressLocation[] newArray(int size) {
            return new AddressLocation[size];
        }
    };

}
