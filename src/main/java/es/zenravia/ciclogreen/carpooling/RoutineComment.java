/*
 * Adds a comment string to the name held by CommonItem and exposes the two strings under several
 * aliases. It is parcelled as the parent's fields followed by the comment.
 */
package es.zenravia.ciclogreen.carpooling;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.model.CommonItem;

public class RoutineComment extends CommonItem implements Parcelable {

    public static final Creator<RoutineComment> CREATOR = new Creator<RoutineComment>() {
        @Override
        public RoutineComment createFromParcel(Parcel in) {
            return new RoutineComment(in);
        }

        @Override
        public RoutineComment[] newArray(int size) {
            return new RoutineComment[size];
        }
    };
    private static String LOG_TAG = RoutineComment.class.toString();
    private String comment = "";

    public RoutineComment() {
        setName("");
    }

    protected RoutineComment(Parcel in) {
        this.readFromParcel(in);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        comment = in.readString();
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(comment);
    }
    // The car: its brand (shown and edited as its colour) is kept as the name, its model as the
    // comment, which is how the trip JSON fills them (car_brand, car_model).
    public String getColor() {
        return getName();
    }

    public void setColor(String color) {
        setName(color);
    }

    public String getModel() {
        return comment;
    }

    public void setModel(String model) {
        this.comment = model;
    }

    /**
     * getTitle, getModel and getDepartureAddress all return the comment, while getArrivalAddress
     * and getColor return the name. So setModel also changes the title and departure address, and
     * setColor changes the arrival address.
     */
    public String getTitle() {
        return comment;
    }

    public String getDepartureAddress() {
        return comment;
    }

    public String getArrivalAddress() {
        return getName();
    }
}
