/*
 * Holds a challenge prize's description and image, taken from JSON or a Parcel on top of the
 * inherited fields. Equality and hashing use the uuid and allow it to be null.
 */
package es.zenravia.ciclogreen.model.challenge;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.CommonItem;

import org.json.JSONObject;

import static es.zenravia.ciclogreen.api.parser.JsonHelper.hasNonNullKey;

public class ChallengePrize extends CommonItem implements Parcelable {

    private static String tag = ChallengePrize.class.toString();

    private String description;
    private String image;

    //Getters
    @Override
    public String getImage() {

        return image;
    }

    public String getDescription() {

        return description;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;
        if (obj == null || !ChallengePrize.class.equals(obj.getClass())) return false;

        ChallengePrize otherChallengePrize = (ChallengePrize) obj;

        // A non-null uuid is compared with equals; when this uuid is null, only another prize with
        // a null uuid is equal.
        if (getUuid() != null)
            return getUuid().equals(otherChallengePrize.getUuid());

        return otherChallengePrize.getUuid() == null;

    }

    @Override
    public int hashCode() {

        // A null uuid hashes to 0, which agrees with equals, since all null-uuid prizes are equal
        // to each other.
        return getUuid() != null ? getUuid().hashCode() : 0;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public ChallengePrize(JSONObject json) {

        super(json);

        try {

            // Both fields stay null when their key is absent or when parsing throws before
            // reaching them.
            if (hasNonNullKey(json, "description"))
                description = json.getString("description");

            if (hasNonNullKey(json, "image"))
                image = json.getString("image");

        } catch (Exception e) {

            AppLog.error(tag, "Error parsing CGChallengePrize: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        // The order of description, then image, after the parent's fields must match the Parcel
        // constructor.
        dest.writeString(description);
        dest.writeString(image);

    }

    protected ChallengePrize(Parcel in) {

        // super(in) reads the parent's fields, which super.writeToParcel wrote first.
        super(in);
        description = in.readString();
        image = in.readString();
    }

    public static final Creator<ChallengePrize> CREATOR = new Creator<ChallengePrize>() {

        @Override
        public ChallengePrize createFromParcel(Parcel in) {

            return new ChallengePrize(in);
        }

        @Override
        public ChallengePrize[] newArray(int size) {

            return new ChallengePrize[size];
        }
    };
}
