/*
 * Holds a text and an image string read from a JSON object or a Parcel; each is left null when its
 * key is missing or null.
 */
package es.zenravia.ciclogreen.model;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.helpers.ErrorLogger;

import org.json.JSONObject;

public class Support implements Parcelable {

    /* My logging tag */
    private static String logTag = Support.class.toString();

    private String text;
    private String image;

    public Support() {

    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes text then image; the Parcel constructor reads them back in that same order, so the
     * two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(image);
    }

    public Support(JSONObject json) {

        // A failed read is logged and reported, leaving that field and any later one null rather
        // than throwing.
        try {
            //If not null then parse values
            if (JsonHelper.hasNonNullKey(json, "text")) {
                text = json.getString("text");
            }
            if (JsonHelper.hasNonNullKey(json, "image")) {
                image = json.getString("image");
            }
        } catch (Exception e) {
            AppLog.Logger.error(logTag, "Error parsing CGSupport: " + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    protected Support(Parcel in) {
        text = in.readString();
        image = in.readString();
    }

    /**
     * Lets Android rebuild a Support from a Parcel through the protected constructor.
     */
    public static final Creator<Support> CREATOR = new Creator<Support>() {
        @Override
        public Support createFromParcel(Parcel in) {
            return new Support(in);
        }

        @Override
        public Support[] newArray(int size) {
            return new Support[size];
        }
    };
}
