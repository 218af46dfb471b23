/*
 * Holds one group's description, activity totals, dates, share link and flags, filled from a
 * server JSON object or from a Parcel. The JSON constructor lets the superclass parse first. It
 * then copies each key that is present and non-null, so absent keys keep Java defaults: null for
 * the Integer counters, 0 for the floats and longs, false for the booleans. The Parcel path
 * mirrors writeToParcel field for field, so groups can pass between Android components. Identity
 * in equals and hashCode comes from the superclass uuid, while compareTo sorts by initDate.
 */
package es.zenravia.ciclogreen.group;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.CommonItem;

import org.json.JSONObject;

/**
 * A model class that represents a group in the app
 */
public class Group extends CommonItem implements Parcelable, Comparable<Group> {

    /**
     * Android uses this to rebuild groups from a Parcel; createFromParcel goes through the
     * protected Parcel constructor, so the read order there decides the result.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
    /**
     * Tag for log lines; it is the class toString, so it reads "class " followed by the full class
     * name.
     */
    private static String logTag = Group.class.toString();
    private String description;
    /**
     * Integer rather than int, so null marks a count the server did not send; callers of these
     * getters must allow for null.
     */
    private Integer cycles;
    private Integer distance;
    private Integer co2;
    /**
     * Primitive float, so a missing euros or calories value reads as 0 and cannot be told apart
     * from a real zero.
     */
    private float euros;
    private Integer activities;
    private float calories;
    private Integer participants;
    private Integer userRankingPosition;
    private long initDate;
    private long joinDate;
    private String shareLink;
    private boolean administrator;
    /**
     * highlighted and pinned are never read from JSON; they start false and change only through
     * their setters, though they do survive a Parcel round trip.
     */
    private boolean highlighted;
    private boolean pinned;

    /**
     * Leaves every field at its Java default; the fields that have no setter here stay that way.
     */
    public Group() {

    }

    /**
     * Orders by initDate ascending; groups with equal dates compare as 0.
     */
    @Override
    public int compareTo(Group another) {
        return Long.compare(getInitDate(), another.getInitDate());
    }

    public Integer getActivities() {
        return activities;
    }

    public Integer getCycles() {
        return cycles;
    }

    public Integer getCo2() {
        return co2;
    }

    public String getDescription() {
        return description;
    }

    public float getEuros() {
        return euros;
    }

    public long getInitDate() {
        return initDate;
    }

    public Integer getDistance() {
        return distance;
    }

    public Integer getParticipants() {
        return participants;
    }

    public String getShareLink() {
        return shareLink;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public boolean equals(Object other) {
        // Equality and the hash both rest on getUuid alone, so two instances with the same uuid
        // are equal even when their totals differ, and a HashSet keeps only one of them.
        if (this == other) return true;
        if (!(other instanceof Group)) return false;

        Group that = (Group) other;

        return this.getUuid().equals(that.getUuid());
    }

    @Override
    public int hashCode() {
        return this.getUuid().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The superclass writes its fields first, and the Parcel constructor reads them first via
     * readFromParcel. The order of every write below must match the read order. The Integer fields
     * are written with writeValue, so a null field stays null after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(description);
        dest.writeValue(cycles);
        dest.writeValue(distance);
        dest.writeValue(co2);
        dest.writeFloat(euros);
        dest.writeValue(activities);
        dest.writeFloat(calories);
        dest.writeValue(participants);
        dest.writeValue(userRankingPosition);
        dest.writeLong(initDate);
        dest.writeLong(joinDate);
        dest.writeString(shareLink);
        // Booleans go out as 1 or 0 ints; the reader treats only 1 as true.
        dest.writeInt(administrator ? 1 : 0);
        dest.writeInt(highlighted ? 1 : 0);
        dest.writeInt(pinned ? 1 : 0);
    }

    /**
     * The superclass parses the shared fields first; each key below is copied only when present
     * and non-null, and the server key "ciclos" feeds cycles.
     */
    public Group(JSONObject jsonObject) {
        super(jsonObject);
        // One try covers all keys: if a value has the wrong type, the getter throws, the error is
        // logged and reported, and every later key is skipped, while fields set earlier keep their
        // values.
        try {
            if (JsonHelper.hasNonNullKey(jsonObject, "description"))
                this.description = jsonObject.getString("description");
            if (JsonHelper.hasNonNullKey(jsonObject, "ciclos"))
                this.cycles = jsonObject.getInt("ciclos");
            if (JsonHelper.hasNonNullKey(jsonObject, "distance"))
                this.distance = jsonObject.getInt("distance");
            if (JsonHelper.hasNonNullKey(jsonObject, "co2"))
                this.co2 = jsonObject.getInt("co2");
            if (JsonHelper.hasNonNullKey(jsonObject, "euros"))
                this.euros = (float) jsonObject.getDouble("euros");
            if (JsonHelper.hasNonNullKey(jsonObject, "activities"))
                this.activities = jsonObject.getInt("activities");
            if (JsonHelper.hasNonNullKey(jsonObject, "calories"))
                this.calories = (float) jsonObject.getDouble("calories");
            if (JsonHelper.hasNonNullKey(jsonObject, "participants"))
                this.participants = jsonObject.getInt("participants");
            if (JsonHelper.hasNonNullKey(jsonObject, "userRankingPosition"))
                this.userRankingPosition = jsonObject.getInt("userRankingPosition");
            if (JsonHelper.hasNonNullKey(jsonObject, "initDate"))
                this.initDate = jsonObject.getLong("initDate");
            if (JsonHelper.hasNonNullKey(jsonObject, "joinDate"))
                this.joinDate = jsonObject.getLong("joinDate");
            if (JsonHelper.hasNonNullKey(jsonObject, "shareLink"))
                this.shareLink = jsonObject.getString("shareLink");
            if (JsonHelper.hasNonNullKey(jsonObject, "administrator"))
                this.administrator = jsonObject.getBoolean("administrator");
        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing CGGroup: " + e.getMessage());
            ErrorLogger.report(e);
        }
    }

    protected Group(Parcel in) {
        readFromParcel(in);
        description = in.readString();
        // readValue returns Object; the cast only matches while the writer at the same position
        // wrote an Integer or null.
        cycles = (Integer) in.readValue(Integer.class.getClassLoader());
        distance = (Integer) in.readValue(Integer.class.getClassLoader());
        co2 = (Integer) in.readValue(Integer.class.getClassLoader());
        euros = in.readFloat();
        activities = (Integer) in.readValue(Integer.class.getClassLoader());
        calories = in.readFloat();
        participants = (Integer) in.readValue(Integer.class.getClassLoader());
        userRankingPosition = (Integer) in.readValue(Integer.class.getClassLoader());
        initDate = in.readLong();
        joinDate = in.readLong();
        shareLink = in.readString();
        administrator = in.readInt() == 1;
        highlighted = in.readInt() == 1;
        pinned = in.readInt() == 1;
    }
}
