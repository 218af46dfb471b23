/*
 * Immutable value holding two resource ids and two strings, made Parcelable so it can travel
 * between components. The parcel constructor reads the fields in the same order writeToParcel
 * writes them: rank, icon, title, detail.
 */
package es.zenravia.ciclogreen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A legal document entry: its title string resource (rank), icon resource, file name (title) and
 * download URL (detail).
 */
public class Record implements Parcelable {

    private final int rank;
    private final int icon;
    private final String title;
    private final String detail;

    public Record(int rank, int icon, String title, String detail) {
        this.rank = rank;
        this.icon = icon;
        this.title = title;
        this.detail = detail;
    }

    /**
     * Field order must mirror writeToParcel. Changing one without the other mixes up the ints or
     * the strings.
     */
    protected Record(Parcel in) {
        rank = in.readInt();
        icon = in.readInt();
        title = in.readString();
        detail = in.readString();
    }

    public int getRank() {
        return rank;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rank);
        dest.writeInt(icon);
        dest.writeString(title);
        dest.writeString(detail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR field. It rebuilds a Record through the
     * parcel constructor.
     */
    public static final Parcelable.Creator<Record> CREATOR = new Parcelable.Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel in) {
            return new Record(in);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };
}
