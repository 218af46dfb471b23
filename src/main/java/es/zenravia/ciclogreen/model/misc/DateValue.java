/*
 * Wraps a Date so it can pass through a Parcel, where it is carried as text in the yyyy-MM-dd
 * pattern. Only the year, month and day in that pattern are written, so any time of day the Date
 * held is not carried through the Parcel.
 */
package es.zenravia.ciclogreen.model.misc;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.helpers.DateUtils;

import java.util.Date;

public class DateValue implements Parcelable {

    private Date date;

    public DateValue(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing and reading use the same pattern string; if either side changes, the text
        // written here can no longer be parsed back by the Parcel constructor.
        dest.writeString(DateUtils.formatDate(this.date, "yyyy-MM-dd"));
    }

    protected DateValue(Parcel in) {
        this.date = DateUtils.parseWithFormat(in.readString(), "yyyy-MM-dd");
    }

    public static final Parcelable.Creator<DateValue> CREATOR = new Parcelable.Creator<DateValue>() {
        @Override
        public DateValue createFromParcel(Parcel source) {
            return new DateValue(source);
        }

        @Override
        public DateValue[] newArray(int size) {
            return new DateValue[size];
        }
    };

}
