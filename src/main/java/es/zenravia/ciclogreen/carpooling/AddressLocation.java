/*
 * Holds a named place made of an icon key, address text and an optional GeoPoint, built from JSON,
 * from an icon and a name, or from a Parcel. The JSON constructor lets the base class read its own
 * fields first, then reads each of its keys only when present and non-null. A Parcel carries the
 * base fields first, then icon, address and location, and the Parcel constructor reads them back
 * in that same order.
 */
package es.zenravia.ciclogreen.carpooling;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.model.CommonItem;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;

import org.json.JSONObject;

public class AddressLocation extends CommonItem implements Parcelable {

    private static String logTag = AddressLocation.class.toString();

    /**
     * Defaults to "other" when the JSON has no usable "icon" key or when the no-argument
     * constructor is used.
     */
    private String icon = "other";
    private String address = "";
    /**
     * Stays null until set or parsed, and is written to the Parcel even when null.
     */
    GeoPoint location = null;

    public AddressLocation() {
    }

    public String getAddress() {
        return address;
    }

    public String getIcon() {
        return icon;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    // PARCELS DECLARATIONS

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base Class
        super.writeToParcel(dest, flags);

        dest.writeString(icon);
        dest.writeString(address);
        dest.writeParcelable(location, flags);
    }

    /**
     * The address keeps its empty default and the location stays null; only the icon and the base
     * name are set.
     */
    public AddressLocation(String icon, String name) {
        super();

        this.icon = icon;
        setName(name);
    }

    /**
     * If a read throws, for example when "location" is not an object, the error is logged and not
     * rethrown. Fields read before the failure keep their new values and the rest keep their
     * defaults.
     */
    public AddressLocation(JSONObject object) {
        super(object);

        try {

            if (JsonHelper.hasNonNullKey(object, "icon")) {
                icon = object.getString("icon");
            }

            if (JsonHelper.hasNonNullKey(object, "address")) {
                address = object.getString("address");
            }

            if (JsonHelper.hasNonNullKey(object, "location")) {
                location = new GeoPoint(object.getJSONObject("location"));
            }

        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing CGAddressLocation: " + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    /**
     * The read order must match writeToParcel exactly, or every later field is read from the wrong
     * bytes.
     */
    protected AddressLocation(Parcel in) {
        super.readFromParcel(in);
        icon = in.readString();
        address = in.readString();
        location = in.readParcelable(GeoPoint.class.getClassLoader());
    }

    public static final Creator<AddressLocation> CREATOR = new Creator<AddressLocation>() {
        @Override
        public AddressLocation createFromParcel(Parcel in) {
            return new AddressLocation(in);
        }

        @Override
        public AddressLocation[] newArray(int size) {
            return new AddressLocation[size];
        }
    };

}
