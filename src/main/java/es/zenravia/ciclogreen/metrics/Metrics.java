/*
 * Holds three Integer values and passes them between Android components through a Parcel, written
 * and read in the order first, second, third.
 */
package es.zenravia.ciclogreen.metrics;

import android.os.Parcel;
import android.os.Parcelable;

public class Metrics implements Parcelable {

    private Integer first;
    private Integer second;
    private Integer third;

    public static final Creator<Metrics> CREATOR = new Creator<Metrics>() {
        @Override
        public Metrics createFromParcel(Parcel in) {
            return new Metrics(in);
        }

        @Override
        public Metrics[] newArray(int size) {
            return new Metrics[size];
        }
    };

    public Metrics(Integer first, Integer second, Integer third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public Integer getThird() {
        return third;
    }

    public Integer getSecond() {
        return second;
    }

    public Integer getFirst() {
        return first;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each Integer is unboxed into a plain int, so the reader must take three ints in this
        // same order.
        dest.writeInt(first);
        dest.writeInt(second);
        dest.writeInt(third);
    }

    /**
     * Mirrors writeToParcel: ints come back in write order and are boxed into the fields, so a
     * value read back is never null.
     */
    protected Metrics(Parcel in) {
        first = in.readInt();
        second = in.readInt();
        third = in.readInt();
    }
}
