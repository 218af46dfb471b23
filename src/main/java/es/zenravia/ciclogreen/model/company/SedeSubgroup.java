/*
 * A leaf entry under a SedeGroup that holds a uuid, a name and coordinates. It is parsed from one
 * JSON object and written to a Parcel as two strings followed by two doubles. Equality and hashing
 * use only uuid.
 */
package es.zenravia.ciclogreen.model.company;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;

import org.json.JSONObject;

public class SedeSubgroup implements Parcelable {
    //This object contain the company subgroups

    private static String TAG = SedeSubgroup.class.toString();
    private String uuid;
    private String name;
    private double latitude;
    private double longitude;

    public SedeSubgroup(JSONObject jsonObject) {

        // Any exception during parsing is logged and swallowed, leaving the remaining fields at
        // null or 0.0.
        try {

            // A missing uuid becomes "-1", so several subgroups without a uuid all compare equal
            // and share one hash code.
            if (jsonObject.has("uuid")) {
                this.uuid = jsonObject.getString("uuid");
            } else {
                this.uuid = "-1";
            }

            if (JsonHelper.hasNonNullKey(jsonObject, "name"))
                this.name = jsonObject.getString("name");

            if (JsonHelper.hasNonNullKey(jsonObject, "latitude"))
                this.latitude = jsonObject.getDouble("latitude");

            if (JsonHelper.hasNonNullKey(jsonObject, "longitude"))
                this.longitude = jsonObject.getDouble("longitude");
            

        } catch (Exception ex) {

            Logger.error(TAG, "Error parsing CGCompanySaasSedeSubgroup: " + ex.getMessage());
            ErrorLogger.logException(ex);
        }
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof SedeSubgroup))
            return false;
        SedeSubgroup oSedeSubgroup = (SedeSubgroup) obj;

        // TextUtils.equals treats two null uuids as equal, for example on two objects rebuilt from
        // a Parcel that carried null.
        return TextUtils.equals(this.uuid, oSedeSubgroup.uuid);
    }

    @Override
    public int hashCode() {

        return this.uuid.hashCode();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract the Parcel constructor reads back: uuid, name, latitude,
        // longitude.
        dest.writeString(this.uuid);
        dest.writeString(this.name);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);

    }

    protected SedeSubgroup(Parcel in) {
        this.uuid = in.readString();
        this.name = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Parcelable.Creator<SedeSubgroup> CREATOR = new Parcelable.Creator<SedeSubgroup>() {
        @Override
        public SedeSubgroup createFromParcel(Parcel source) {
            return new SedeSubgroup(source);
        }

        @Override
        public SedeSubgroup[] newArray(int size) {
            return new SedeSubgroup[size];
        }
    };
}
