/*
 * A count stamped with a time in milliseconds, sortable by that time and passable through a
 * Parcel.
 */
package es.zenravia.ciclogreen.model.activity;

import android.os.Parcel;
import android.os.Parcelable;

public class TimedCount implements Comparable<TimedCount>, Parcelable {

    private long timestamp;
    private int count;

    /**
     * Stamps the object with the current wall-clock time and starts the count at zero.
     */
    public TimedCount() {
        this.timestamp = System.currentTimeMillis();
        this.count = 0;
    }

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int compareTo(TimedCount o) {
        // Orders ascending by timestamp only, so two entries with equal timestamps compare as 0
        // even when their counts differ; Long.compareTo avoids the overflow that subtracting two
        // longs could cause.
        return Long.valueOf(this.timestamp).compareTo(o.timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The timestamp is written before the count, which is the order the Parcel constructor
        // reads them.
        dest.writeLong(this.timestamp);
        dest.writeInt(this.count);
    }

    public TimedCount(Parcel in) {
        this.timestamp = in.readLong();
        this.count = in.readInt();
    }

    public static final Parcelable.Creator<TimedCount> CREATOR = new Parcelable.Creator<TimedCount>() {
        @Override
        public TimedCount createFromParcel(Parcel source) {
            return new TimedCount(source);
        }

        @Override
        public TimedCount[] newArray(int size) {
            return new TimedCount[size];
        }
    };

}
