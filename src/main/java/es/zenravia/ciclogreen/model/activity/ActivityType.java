/*
 * Parses an activity type from a JSON object and carries it between Android components as a
 * Parcelable. Parsing is the JSON constructor, and the Parcel constructor restores what
 * writeToParcel wrote. Of the parsed fields, only the name is exposed by a getter.
 */
package es.zenravia.ciclogreen.model.activity;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;

import org.json.JSONObject;

public class ActivityType implements Parcelable {

    private static String TAG = ActivityType.class.toString();

    private String uuid;
    private String name;
    private double value, co2Value, caloriesValue;

    /**
     * Each key is read only when it is present and not null; absent keys leave the field at its
     * Java default, which is null for the strings and 0.0 for the numbers.
     */
    public ActivityType(JSONObject activityType) {
        try {
            if (JsonHelper.hasNonNullKey(activityType, "uuid")) {
                this.uuid = activityType.getString("uuid");
            }
            if (JsonHelper.hasNonNullKey(activityType, "name")) {
                this.name = activityType.getString("name");
            }
            if (JsonHelper.hasNonNullKey(activityType, "value")) {
                // The numeric values are read with getDouble, so a fractional JSON value such as 2.7
                // is stored as is.
                this.value = activityType.getDouble("value");
            }
            if (JsonHelper.hasNonNullKey(activityType, "co2_value")) {
                this.co2Value = activityType.getDouble("co2_value");
            }
            if (JsonHelper.hasNonNullKey(activityType, "calories_value")) {
                this.caloriesValue = activityType.getDouble("calories_value");
            }
        } catch (Exception e){
            // The exception is logged and swallowed, so the object is still built; fields read
            // before the failing key keep their parsed values and the rest stay at their defaults.
            AppLog.error(TAG, "Error parsing CGActivityType: " + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (uuid, name, value, co2Value, caloriesValue) must match the read order
        // in the Parcel constructor, because a Parcel is read back strictly in sequence.
        dest.writeString(this.uuid);
        dest.writeString(this.name);
        dest.writeDouble(this.value);
        dest.writeDouble(this.co2Value);
        dest.writeDouble(this.caloriesValue);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; changing one side without
     * the other shifts every later field.
     */
    protected ActivityType(Parcel in) {
        this.uuid = in.readString();
        this.name = in.readString();
        this.value = in.readDouble();
        this.co2Value = in.readDouble();
        this.caloriesValue = in.readDouble();
    }

    public static final Parcelable.Creator<ActivityType> CREATOR = new Parcelable.Creator<ActivityType>() {
        @Override
        public ActivityType createFromParcel(Parcel source) {
            return new ActivityType(source);
        }

        @Override
        public ActivityType[] newArray(int size) {
            return new ActivityType[size];
        }
    };
}
