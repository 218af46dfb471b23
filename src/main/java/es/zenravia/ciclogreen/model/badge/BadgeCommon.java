/*
 * Holds one badge parsed from JSON (title, progress values, completion and date) and passes it
 * through a Parcel. Equality and hashing rest on the uuid alone, so badges with the same uuid
 * count as the same badge in sets and maps. Fields missing from the JSON keep their defaults, and
 * the exception handler leaves a partly parsed badge instead of failing.
 */
package es.zenravia.ciclogreen.model.badge;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;

import org.json.JSONObject;

public class BadgeCommon implements Parcelable {

    private static String TAG = BadgeCommon.class.toString();

    private Integer uuid;
    private String title;
    private String description;
    private Integer type;
    private String image;
    private double percentage;
    private Integer valueReached, valueToReach;
    /**
     * Defaults to 8 for the no-argument and JSON constructors, since the JSON parser never sets
     * it; only the Parcel constructor overwrites it.
     */
    private Integer maxLevel = 8;
    private boolean completed;
    private long date;

    public BadgeCommon() {
    }

    public long getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public Integer getMaxLevel() {
        return maxLevel;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only the uuid: two badges with the same uuid are equal whatever their other
        // fields hold, and two badges whose uuid is null are also equal to each other.
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        BadgeCommon other = (BadgeCommon) obj;
        if (uuid == null) {
            return other.uuid == null;
        } else
            return uuid.equals(other.uuid);
    }

    public String getTitle() {
        return title;
    }

    public Integer getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Uses the same uuid as equals, so equal badges always share a hash code; a null uuid
        // hashes to 0.
        return uuid != null ? uuid.hashCode() : 0;
    }

    public Integer getValueToReach() {
        return valueToReach;
    }

    public boolean isCompleted() {
        return completed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * uuid, type, valueReached and valueToReach are written as nullable values, so a badge whose
     * JSON lacked any of those keys keeps them null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.uuid);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeValue(this.type);
        dest.writeString(this.image);
        dest.writeDouble(this.percentage);
        dest.writeValue(this.valueReached);
        dest.writeValue(this.valueToReach);
        dest.writeInt(this.maxLevel);
        // The boolean is written as 1 or 0, and the Parcel constructor treats only 1 as true.
        dest.writeInt(this.completed ? 1 : 0);
        dest.writeLong(this.date);
    }

    /**
     * Reads each key only when it is present and not null. Integer fields left unread stay null,
     * percentage stays 0.0, completed stays false and date stays 0.
     */
    public BadgeCommon(JSONObject badge) {
        try {
            if (JsonHelper.hasNonNullKey(badge, "uuid")) {
                this.uuid = badge.getInt("uuid");
            }
            if (JsonHelper.hasNonNullKey(badge, "title")) {
                this.title = badge.getString("title");
            }
            if (JsonHelper.hasNonNullKey(badge, "description")) {
                this.description = badge.getString("description");
            }
            if (JsonHelper.hasNonNullKey(badge, "type")) {
                this.type = badge.getInt("type");
            }
            if (JsonHelper.hasNonNullKey(badge, "image")) {
                this.image = badge.getString("image");
            }
            if (JsonHelper.hasNonNullKey(badge, "percentage")) {
                this.percentage = badge.getDouble("percentage");
            }
            if (JsonHelper.hasNonNullKey(badge, "valueReached")) {
                this.valueReached = badge.getInt("valueReached");
            }
            if (JsonHelper.hasNonNullKey(badge, "valueToReach")) {
                this.valueToReach = badge.getInt("valueToReach");
            }
            if (JsonHelper.hasNonNullKey(badge, "completed")) {
                this.completed = badge.getBoolean("completed");
            }
            if (JsonHelper.hasNonNullKey(badge, "date")) {
                // The date is read with getInt and then widened to the long field.
                this.date = badge.getInt("date");
            }
        } catch (Exception e) {
            // Parsing stops at the first failing key; the badge keeps whatever was read before it,
            // and the error is logged rather than thrown.
            AppLog.error(TAG, "Error parsing CGBadgeCommon: " + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    protected BadgeCommon(Parcel in) {
        // readValue returns whatever writeValue stored, so a null uuid written by writeToParcel
        // comes back as null and the cast to Integer passes.
        this.uuid = (Integer) in.readValue(Integer.class.getClassLoader());
        this.title = in.readString();
        this.description = in.readString();
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.image = in.readString();
        this.percentage = in.readDouble();
        this.valueReached = (Integer) in.readValue(Integer.class.getClassLoader());
        this.valueToReach = (Integer) in.readValue(Integer.class.getClassLoader());
        this.maxLevel = in.readInt();
        this.completed = in.readInt() == 1;
        this.date = in.readLong();
    }

    public static final Parcelable.Creator<BadgeCommon> CREATOR = new Parcelable.Creator<BadgeCommon>() {
        @Override
        public BadgeCommon createFromParcel(Parcel source) {
            return new BadgeCommon(source);
        }

        @Override
        public BadgeCommon[] newArray(int size) {
            return new BadgeCommon[size];
        }
    };


    /* The value the badge stands for */
    public Integer getEquivalence() {
        return valueToReach;
    }
}
