/*
 * Models one ranking entry: uuid, name, position, and cycle and kilometre totals, parsed from
 * server JSON or moved through a Parcel. Numeric fields start at 0, so a missing key leaves zero
 * rather than null. Unlike RankingUserDetail, it has no image and does not override equals.
 */
package es.zenravia.ciclogreen.ranking;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingUser implements Parcelable {

    private static final String logTag = RankingUser.class.getSimpleName();
    private String uuid;
    private String name;
    /**
     * Integer with a default of 0; writeToParcel unboxes it with writeInt.
     */
    private Integer position = 0;
    private double cycles = 0;
    private double kilometers = 0;

    public RankingUser() {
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

    public String getName() {
        return name;
    }

    public Integer getPosition() {
        return position;
    }

    /**
     * The order must match writeToParcel: uuid, name, position, cycles, kilometers.
     */
    public void readFromParcel(Parcel parcel) {
        uuid = parcel.readString();
        name = parcel.readString();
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
        parcel.writeInt(position);
        parcel.writeDouble(cycles);
        parcel.writeDouble(kilometers);
    }

    public RankingUser(JSONObject jsonObject) {
        try {
            if (JsonHelper.hasNonNullKey(jsonObject, "uuid"))
                this.uuid = jsonObject.getString("uuid");
            if (JsonHelper.hasNonNullKey(jsonObject, "name"))
                this.name = jsonObject.getString("name");
            // Position has its own try: a JSONException here is printed, position stays 0, and
            // parsing goes on to ciclos and kms. A failure on any other key goes to the outer
            // catch and skips the keys after it.
            try {
                if (JsonHelper.hasNonNullKey(jsonObject, "position"))
                    this.position = jsonObject.getInt("position");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The server keys "ciclos" and "kms" feed cycles and kilometers as doubles.
            if (JsonHelper.hasNonNullKey(jsonObject, "ciclos"))
                this.cycles = jsonObject.getDouble("ciclos");
            if (JsonHelper.hasNonNullKey(jsonObject, "kms"))
                this.kilometers = jsonObject.getDouble("kms");
        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing CGRankingUser: " + e.getMessage());
            ErrorLogger.report(e);
        }
    }

    public RankingUser(Parcel parcel) {
        readFromParcel(parcel);
    }

    public static final Creator<RankingUser> CREATOR = new Creator<RankingUser>() {
        @Override
        public RankingUser createFromParcel(Parcel in) {
            return new RankingUser(in);
        }

        @Override
        public RankingUser[] newArray(int size) {
            return new RankingUser[size];
        }
    };
}
