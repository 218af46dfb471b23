/*
 * Represents one group of a company's locations: a name, coordinates and a list of SedeSubgroup
 * entries. It is parsed from JSON inside CompanyToRegister and carried through Parcels with it.
 * Equality and hashing depend only on uuid. The Parcel write and read sequences must match field
 * for field, with subgroups flattened through SedeSubgroup's own Parcelable code.
 */
package es.zenravia.ciclogreen.model.company;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SedeGroup implements Parcelable {
    //This object contain the company groups

    private static String TAG = SedeGroup.class.toString();
    private String uuid;
    private String name;
    /**
     * Both coordinates default to 0.0 when their key fails the JsonHelper.hasNonNullKey check.
     */
    private double latitude;
    private double longitude;
    /**
     * Non-null after either constructor, since both assign a fresh list before anything can fail.
     */
    private List<SedeSubgroup> subgroups = new ArrayList<>();

    public SedeGroup(JSONObject jsonObject) {

        subgroups = new ArrayList<>();

        // A single try covers every key, so an exception logs and stops parsing and leaves later
        // fields at null or 0.0.
        try {

            // A missing uuid becomes "-1", the same fallback CompanyToRegister and SedeSubgroup
            // use.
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


            // The local list is assigned only after every element parses, so a non-object element
            // leaves subgroups empty. SedeSubgroup catches its own field errors, so a bad field
            // inside one subgroup does not abort this loop.
            List<SedeSubgroup> subgroupList = new ArrayList<SedeSubgroup>();
            if (JsonHelper.hasNonNullKey(jsonObject, "subgroups")) {
                JSONArray arraySubgroups = jsonObject.getJSONArray("subgroups");
                for (int i = 0; i < arraySubgroups.length(); i++) {
                    JSONObject obj = arraySubgroups.getJSONObject(i);
                    subgroupList.add(new SedeSubgroup(obj));
                }

                this.subgroups = subgroupList;
            }



        } catch (Exception ex) {

            Logger.error(TAG, "Error parsing CGCompanySaasSedeGroup: " + ex.getMessage());
            ErrorLogger.logException(ex);
        }

    }

    public String getName() {
        return name;
    }


    /**
     * Returns the live list, so caller changes are kept and later written to the Parcel.
     */
    public List<SedeSubgroup> getSubgroups() {
        return subgroups;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof SedeGroup))
            return false;
        SedeGroup oSedeGroup = (SedeGroup) obj;

        // Null-safe comparison: two groups with null uuids count as equal.
        return TextUtils.equals(this.uuid, oSedeGroup.uuid);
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
        dest.writeString(this.uuid);
        dest.writeString(this.name);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);

        // A null or empty list is written as a zero-length array, so the reader always finds an
        // array after the two doubles.
        SedeSubgroup[] entityArrays = new SedeSubgroup[0];
        if (subgroups != null && subgroups.size() > 0) {
            entityArrays = new SedeSubgroup[subgroups.size()];
            for (int i = 0, l = subgroups.size(); i < l; i++) {
                entityArrays[i] = subgroups.get(i);
            }


        }
        dest.writeParcelableArray(entityArrays, flags);
    }

    protected SedeGroup(Parcel in) {
        this.uuid = in.readString();
        this.name = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();

        // Passing SedeSubgroup's class loader lets the Parcel find its CREATOR. The list is
        // rebuilt fresh, so it is never null after unparceling.
        Parcelable[] array = in.readParcelableArray(SedeSubgroup.class.getClassLoader());
        this.subgroups = new ArrayList<>();
        if (array != null && array.length > 0) {
            for (int i = 0; i < array.length; i++) {
                this.subgroups.add((SedeSubgroup) array[i]);
            }
        }
    }

    public static final Parcelable.Creator<SedeGroup> CREATOR = new Parcelable.Creator<SedeGroup>() {
        @Override
        public SedeGroup createFromParcel(Parcel source) {
            return new SedeGroup(source);
        }

        @Override
        public SedeGroup[] newArray(int size) {
            return new SedeGroup[size];
        }
    };
}
