/*
 * Extends the base badge with a list of level badges, each parsed as a plain BadgeCommon from the
 * JSON "levels" array. Both the JSON and the Parcel paths run the base-class constructor first and
 * then fill the levels. In the Parcel, the base fields are followed by the level array.
 */
package es.zenravia.ciclogreen.model.badge;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BadgeWithLevels extends BadgeCommon implements Parcelable {

    private static String TAG = BadgeWithLevels.class.toString();

    /**
     * Starts as an empty list, so getLevels returns an empty list rather than null when the JSON
     * has no "levels" key.
     */
    private List<BadgeCommon> levels = new ArrayList<>();

    public BadgeWithLevels() {
        super();
    }

    public List<BadgeCommon> getLevels() {
        return levels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The base badge fields come first, then the levels.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // An empty or null list is written as a zero-length array, so the reader always finds an
        // array at this position.
        BadgeCommon[] subBadges = new BadgeCommon[0];
        if (levels != null && levels.size() > 0) {
            subBadges = new BadgeCommon[levels.size()];
            for (int i = 0, len = levels.size(); i < len; ++i) {
                subBadges[i] = levels.get(i);
            }
        }

        dest.writeParcelableArray(subBadges, flags);
    }

    public BadgeWithLevels(JSONObject badge) {
        super(badge);

        try {
            // Each level is parsed as a plain BadgeCommon, so any "levels" nested inside a level
            // are not kept; if one element fails to parse, the levels added before it remain in
            // the list.
            if (JsonHelper.hasNonNullKey(badge, "levels")) {
                JSONArray levels = badge.getJSONArray("levels");
                for (int i = 0, len = levels.length(); i < len; ++i) {
                    JSONObject levelBadge = levels.getJSONObject(i);
                    this.levels.add(new BadgeCommon(levelBadge));
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Error parsing CGBadge: " + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    /**
     * Reads the base badge fields first, in the order writeToParcel writes them, then the levels.
     */
    protected BadgeWithLevels(Parcel in) {
        super(in);
        // readParcelableArray needs a class loader that can resolve BadgeCommon in order to find
        // its CREATOR for each element.
        Parcelable[] badges = in.readParcelableArray(BadgeCommon.class.getClassLoader());
        // A fresh list replaces the field's initializer, so a zero-length or null array gives an
        // empty list.
        this.levels = new ArrayList<>();
        if (badges != null && badges.length > 0) {
            for (int i = 0; i < badges.length; ++i)
                levels.add((BadgeCommon) badges[i]);
        }
    }

    public static final Parcelable.Creator<BadgeWithLevels> CREATOR = new Parcelable.Creator<BadgeWithLevels>() {
        @Override
        public BadgeWithLevels createFromParcel(Parcel source) {
            return new BadgeWithLevels(source);
        }

        @Override
        public BadgeWithLevels[] newArray(int size) {
            return new BadgeWithLevels[size];
        }
    };

}
