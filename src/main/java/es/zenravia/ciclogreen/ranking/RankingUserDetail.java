/*
 * Models a ranking entry with an image URL alongside uuid, name, position and totals, built from
 * JSON or a Parcel. Identity in equals and hashCode is the uuid, so lists and sets match entries
 * by uuid alone. The parcel layout is that of RankingUser with imageUrl placed after name.
 */
package es.zenravia.ciclogreen.ranking;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;

import org.json.JSONObject;

public class RankingUserDetail implements Parcelable {

    private static final String logTag = RankingUserDetail.class.getSimpleName();
    private String uuid;
    private String name;
    private String imageUrl;
    private Integer position = 0;
    private double cycles = 0;
    private double kilometers = 0;

    public RankingUserDetail() {
    }

    public double getCycles() {
        return cycles;
    }

    public double getKilometers() {
        return kilometers;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Compares uuid only; the JSON constructor gives every entry without a uuid key the value
     * "-1", so all such entries are equal to each other.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RankingUserDetail)) return false;
        RankingUserDetail that = (RankingUserDetail) other;
        return this.getUuid().equals(that.getUuid());
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return this.getUuid().hashCode();
    }

    public Integer getPosition() {
        return position;
    }

    /**
     * The order must match writeToParcel: uuid, name, imageUrl, position, cycles, kilometers.
     */
    public void readFromParcel(Parcel parcel) {
        uuid = parcel.readString();
        name = parcel.readString();
        imageUrl = parcel.readString();
        position = parcel.readInt();
        cycles = parcel.readDouble();
        kilometers = parcel.readDouble();
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(uuid);
        parcel.writeString(name);
        parcel.writeString(imageUrl);
        parcel.writeInt(position);
        parcel.writeDouble(cycles);
        parcel.writeDouble(kilometers);
    }

    public RankingUserDetail(JSONObject jsonObject) {
        try {
            // Uses has instead of hasNonNullKey, so only an absent key yields "-1"; a key that is
            // present goes through getString whatever its value.
            if (jsonObject.has("uuid"))
                this.uuid = jsonObject.getString("uuid");
            else
                this.uuid = "-1";
            if (JsonHelper.hasNonNullKey(jsonObject, "name"))
                this.name = jsonObject.getString("name");
            // The server key "image" feeds imageUrl.
            if (JsonHelper.hasNonNullKey(jsonObject, "image"))
                this.imageUrl = jsonObject.getString("image");
            // Unlike in RankingUser, a bad position here is not caught on its own: it ends parsing
            // and leaves ciclos and kms at 0.
            if (JsonHelper.hasNonNullKey(jsonObject, "position"))
                this.position = jsonObject.getInt("position");
            if (JsonHelper.hasNonNullKey(jsonObject, "ciclos"))
                this.cycles = jsonObject.getDouble("ciclos");
            if (JsonHelper.hasNonNullKey(jsonObject, "kms"))
                this.kilometers = jsonObject.getDouble("kms");
        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing CGRankingUser: " + e.getMessage());
            ErrorLogger.report(e);
        }
    }

    public RankingUserDetail(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Rebuilds entries through the Parcel constructor, which only calls readFromParcel.
     */
    public static final Parcelable.Creator<RankingUserDetail> CREATOR = new Parcelable.Creator<RankingUserDetail>() {
        @Override
        public RankingUserDetail createFromParcel(Parcel in) {
            return new RankingUserDetail(in);
        }

        @Override
        public RankingUserDetail[] newArray(int size) {
            return new RankingUserDetail[size];
        }
    };
}
