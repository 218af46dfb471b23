/*
 * Holds one challenge, parsed from a JSON object, and moves it between Android components as a
 * Parcelable. The JSON constructor fills the target, progress, units, dates, prize and participant
 * counts, area, valid activity types and winners, and keeps the field defaults for absent keys.
 * writeToParcel and the Parcel constructor must move the same fields in the same order, with the
 * parent's part first. Challenges sort by start time and compare equal by uuid. isTargetReached
 * compares progress with the target after any km scaling done while parsing.
 */
package es.zenravia.ciclogreen.model.challenge;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.CommonItem;
import es.zenravia.ciclogreen.model.DelimitedArea;
import es.zenravia.ciclogreen.model.activity.ActivityType;
import es.zenravia.ciclogreen.user.BaseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static es.zenravia.ciclogreen.api.parser.JsonHelper.hasNonNullKey;

public class Challenge extends CommonItem implements Parcelable, Comparable<Challenge> {

    /**
     * Log tag for parse failures; Class.toString gives "class " followed by the qualified name.
     */
    private static String tag = Challenge.class.toString();


    private String description="";
    /**
     * Target and progress default to 0, so a challenge with neither key counts as reached, because
     * 0 >= 0.
     */
    private Integer unitsTarget =0;
    private Integer unitsTargetCompleted=0;
    /**
     * Becomes 1 only when the JSON "units" value is exactly "km"; any other units string sets 0,
     * and an absent key leaves the default 0.
     */
    private Integer unitsType =0;

    /**
     * Both hold whatever DateUtils.parseDateMillis returns for the JSON strings, and stay 0 when
     * the key is absent or parsing stops early.
     */
    private long end;
    private long start;


    private Integer numberOfPrizes =0;
    private Integer participants =0;
    /**
     * Replaced only when the JSON has a non-null "challenge_type".
     */
    private String challengeType="all_activities";

    private DelimitedArea delimitedArea;
    /**
     * Both lists start empty and non-null, so the JSON constructor can append to them directly and
     * writeToParcel always has a list to copy.
     */
    private List<ActivityType> validActivityTypes =new ArrayList<>();

    private List<BaseUser> winnerUsers =new ArrayList<>();


    public Challenge() {}


    @Override
    public int compareTo(Challenge o) {
        // Orders challenges by ascending start time, so sorting puts the earliest start first.
        return getStart() > o.getStart() ? 1 : -1;
    }

    public String getChallengeType() {
        return challengeType;
    }

    public String getDescription() {
        return description;
    }

    public long getEnd() {
        return end;
    }

    public long getStart() {
        return start;
    }

    public Integer getNumberOfPrizes() {
        return numberOfPrizes;
    }

    public Integer getParticipants() {
        return participants;
    }

    public Integer getUnitsTarget() {
        return unitsTarget;
    }

    /**
     * The stored Integer is widened to double; the value is already whole-numbered, because any km
     * scaling used integer division.
     */
    public double getUnitsTargetCompleted() {
        return unitsTargetCompleted;
    }

    public Integer getUnitsType() {
        return unitsType;
    }

    public List<ActivityType> getValidActivityTypes() {
        return validActivityTypes;
    }

    public List<BaseUser> getWinnerUsers() {
        return winnerUsers;
    }

    public boolean isTargetReached() {
        // The Integer target is unboxed and widened for the comparison. For example, progress 12
        // against target 12 gives true, and 11 against 12 gives false.
        return (getUnitsTargetCompleted() >= getUnitsTarget());
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;
        if (obj == null || !Challenge.class.equals(obj.getClass())) return false;

        Challenge otherChallenge = (Challenge) obj;

        // Equality rests only on the inherited uuid, and hashCode uses the same value, so both
        // stay consistent in hash-based collections.
        return getUuid().equals(otherChallenge.getUuid());
    }

    @Override
    public int hashCode() {
        return getUuid().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The parent's fields go first; the Parcel constructor restores the parent's part before
        // reading anything of its own.
        super.writeToParcel(dest, flags);

        dest.writeString(this.description);
        // These Integer fields are unboxed for writeInt. The order unitsTarget, unitsType,
        // unitsTargetCompleted differs from the field declarations, and the reader follows this
        // order.
        dest.writeInt(this.unitsTarget);
        dest.writeInt(this.unitsType);
        dest.writeInt(this.unitsTargetCompleted);
        dest.writeLong(this.end);
        dest.writeLong(this.start);
        dest.writeInt(this.numberOfPrizes);
        dest.writeInt(this.participants);
        dest.writeString(this.challengeType);
        dest.writeParcelable(this.delimitedArea, flags);

        // A null or empty list is written as an empty array, so the reader always finds an array
        // at this position.
        ActivityType[] childrenActivities=new ActivityType[0];
        if(validActivityTypes!=null && validActivityTypes.size()>0){

            childrenActivities=new ActivityType[validActivityTypes.size()];

            for(int i = 0, l = validActivityTypes.size(); i < l; ++i){
                childrenActivities[i] = validActivityTypes.get(i);
            }
        }

        dest.writeParcelableArray(childrenActivities, flags);

        BaseUser[] childrenUsers=new BaseUser[0];
        if(winnerUsers !=null && winnerUsers.size()>0){

            childrenUsers=new BaseUser[winnerUsers.size()];

            for(int i = 0, l = winnerUsers.size(); i < l; ++i){
                childrenUsers[i] = winnerUsers.get(i);
            }
        }

        dest.writeParcelableArray(childrenUsers, flags);

    }


    /**
     * Each key is read only if hasNonNullKey reports it, so absent keys keep the field defaults.
     * If any step throws, the catch block logs it, and every field already set keeps its value.
     */
    public Challenge(JSONObject json) {
        super(json);

        try {

            if(hasNonNullKey(json,"units_target"))
                unitsTarget=json.getInt("units_target");

            // Progress is read before the "units" block so the km conversion below can scale it.
            // If "units" is "km" but this key is absent, 0 / 1000 stays 0.
            if(hasNonNullKey(json,"units_target_completed"))
                unitsTargetCompleted=json.getInt("units_target_completed");

            if(hasNonNullKey(json,"units"))
            {
                if(json.getString("units").equals("km"))
                {
                    unitsType=1;
                    // Integer division turns the raw completed amount into whole kilometres. For
                    // example, 12500 becomes 12 and 999 becomes 0. unitsTarget is not scaled, so
                    // it is compared as received.
                    unitsTargetCompleted=unitsTargetCompleted/1000;
                }
                else
                    unitsType=0;
            }

            if(hasNonNullKey(json,"start"))
                start = DateUtils.parseDateMillis(json.getString("start"));

            if(hasNonNullKey(json,"end"))
                end = DateUtils.parseDateMillis(json.getString("end"));

            if(hasNonNullKey(json,"number_of_prizes"))
                numberOfPrizes=json.getInt("number_of_prizes");

            if(hasNonNullKey(json,"delimited_area"))
                delimitedArea =new DelimitedArea(json.getJSONObject("delimited_area"));

            if(hasNonNullKey(json,"participants"))
                participants=json.getInt("participants");

            if(hasNonNullKey(json,"challenge_type"))
                challengeType=json.getString("challenge_type");

            if(hasNonNullKey(json,"description"))
                description=json.getString("description");

            if(hasNonNullKey(json,"valid_activity_types")) {

                JSONArray j_array=json.getJSONArray("valid_activity_types");
                int len=j_array.length();
                // Each array element must be an object; one that isn't throws, which ends parsing,
                // and the types already added stay in the list.
                for (int i=0;i<len;i++)
                    validActivityTypes.add(new ActivityType(j_array.getJSONObject(i)));
            }

            if(hasNonNullKey(json,"winner_users")) {

                JSONArray j_array=json.getJSONArray("winner_users");
                int len=j_array.length();
                for (int i=0;i<len;i++)
                    winnerUsers.add(new BaseUser(j_array.getJSONObject(i)));
            }

        } catch (Exception e) {

            // Parsing failures are logged and reported, not thrown, so callers always get an
            // instance, possibly only partly filled.
            AppLog.error(tag, "Error parsing CGCallenge: "+e.getMessage());
            ErrorLogger.log(e);
        }
    }



    // Parcelling part
    protected Challenge(Parcel in) {

        // Parent state is restored first because writeToParcel writes the parent's part before
        // this class's fields.
        readFromParcel(in);

        this.description=in.readString();

        // Reads mirror writeToParcel exactly; changing either side alone shifts every later value.
        this.unitsTarget = in.readInt();
        this.unitsType = in.readInt();
        this.unitsTargetCompleted = in.readInt();
        this.end = in.readLong();
        this.start = in.readLong();
        this.numberOfPrizes = in.readInt();
        this.participants=in.readInt();
        this.challengeType=in.readString();

        this.delimitedArea = in.readParcelable(DelimitedArea.class.getClassLoader());

        Parcelable[] childrentiesObjectsPosition = in.readParcelableArray(ActivityType.class.getClassLoader());
        // The list is recreated even for an empty array, so it is never null after unparcelling.
        validActivityTypes =new ArrayList<>();
        if (childrentiesObjectsPosition!=null && childrentiesObjectsPosition.length > 0) {

            for (int i = 0, l = childrentiesObjectsPosition.length; i < l; i++) {

                validActivityTypes.add((ActivityType) childrentiesObjectsPosition[i]);
            }
        }

        // Each entry is cast back to BaseUser, which relies on writeToParcel having written only
        // BaseUser objects here.
        Parcelable[] winnersObject = in.readParcelableArray(BaseUser.class.getClassLoader());
        winnerUsers =new ArrayList<>();
        if (winnersObject!=null && winnersObject.length > 0) {

            for (int i = 0, l = winnersObject.length; i < l; i++) {

                winnerUsers.add((BaseUser) winnersObject[i]);
            }
        }

    }


    /**
     * Android uses this creator to rebuild challenges and arrays of them from a Parcel.
     */
    public static final Creator<Challenge> CREATOR = new Creator<Challenge>() {

        @Override
        public Challenge createFromParcel(Parcel in) {

            return new Challenge(in);
        }

        @Override
        public Challenge[] newArray(int size) {

            return new Challenge[size];
        }
    };

}
