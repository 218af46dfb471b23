/*
 * Holds one reward parsed from a server JSON object and lets it travel between Android components
 * as a Parcelable. The JSON constructor fills the fields that CommonItem does not handle; the
 * Parcel constructor and writeToParcel must keep the same field order so a reward survives a round
 * trip. Rewards sort by expiry date. Equality and hashing use only the uuid.
 */
package es.zenravia.ciclogreen.reward;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.CommonItem;

import org.json.JSONObject;

/**
 * Representa una recompensa
 */

public class Reward extends CommonItem implements Parcelable, Comparable<Reward> {
    /**
     * Android looks up this static field to rebuild rewards from a Parcel. It hands each Parcel to
     * the protected Parcel constructor.
     */
    public static final Creator<Reward> CREATOR = new Creator<Reward>() {
        @Override
        public Reward createFromParcel(Parcel in) {
            return new Reward(in);
        }

        @Override
        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };
    private static String logTag = Reward.class.toString();
    private String description;
    private Integer cycles;
    private long validUntil;
    private long activeFrom;
    private String claimInstructions;
    private String webSite;
    /**
     * The claim counters start at 0 and are never set to null, so writeToParcel can unbox them
     * without the null check that cycles needs.
     */
    private Integer possibleClaimsPerUser = 0;
    private Integer userClaimed = 0;
    private Integer unclaimed = 0;
    private boolean annualLimitExceeded;
    private String shareLink;

    public Reward() {

    }

    /**
     * super(json) runs first, then each key is read only when JsonHelper.hasNonNullKey accepts it,
     * so absent keys keep their defaults. A failing read, such as a "ciclos" value that is not a
     * number, jumps to the catch. That key and every key after it stay unread, and the caller
     * still gets the partly filled object.
     */
    public Reward(JSONObject json) {
        super(json);
        try {
            if (JsonHelper.hasNonNullKey(json, "ciclos"))
                this.cycles = json.getInt("ciclos");
            // el valor se lee pero no se guarda
            if (JsonHelper.hasNonNullKey(json, "clientMail"))
                json.getString("clientMail");
            if (JsonHelper.hasNonNullKey(json, "description"))
                this.description = json.getString("description");
            if (JsonHelper.hasNonNullKey(json, "web_site"))
                this.webSite = json.getString("web_site");
            if (JsonHelper.hasNonNullKey(json, "active_from"))
                this.activeFrom = DateUtils.parseDateMillis(json.getString("active_from"));
            if (JsonHelper.hasNonNullKey(json, "valid_until"))
                this.validUntil = DateUtils.parseDateMillis(json.getString("valid_until"));
            if (JsonHelper.hasNonNullKey(json, "claim_instructions"))
                this.claimInstructions = json.getString("claim_instructions");
            if (JsonHelper.hasNonNullKey(json, "posible_claims_per_users"))
                this.possibleClaimsPerUser = json.getInt("posible_claims_per_users");
            if (JsonHelper.hasNonNullKey(json, "user_claimed"))
                this.userClaimed = json.getInt("user_claimed");
            if (JsonHelper.hasNonNullKey(json, "unclaimed"))
                this.unclaimed = json.getInt("unclaimed");
            if (JsonHelper.hasNonNullKey(json, "annualLimitExceeded"))
                this.annualLimitExceeded = json.getBoolean("annualLimitExceeded");
            if (JsonHelper.hasNonNullKey(json, "shareLink"))
                this.shareLink = json.getString("shareLink");
        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing CGReward: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

    /**
     * readFromParcel must come first to consume what super.writeToParcel wrote. The rest is read
     * in exactly the order writeToParcel writes it, so a new field must go at the same position in
     * both methods. A reward whose cycles was null comes back with cycles equal to 0.
     */
    protected Reward(Parcel in) {
        super();
        readFromParcel(in);
        description = in.readString();
        claimInstructions = in.readString();
        cycles = in.readInt();
        validUntil = in.readLong();
        activeFrom = in.readLong();
        webSite = in.readString();
        possibleClaimsPerUser = in.readInt();
        userClaimed = in.readInt();
        unclaimed = in.readInt();
        // The flag travels as an int, 1 or 0; only 1 reads back as true.
        annualLimitExceeded = in.readInt() == 1;
        shareLink = in.readString();
    }

    /**
     * Orders by validUntil ascending. Equal dates return 0.
     */
    @Override
    public int compareTo(Reward other) {
        // A reward parsed without "valid_until" keeps validUntil at 0 and compares as that value.
        // This order ignores the uuid that equals uses, so two different rewards with the same
        // date compare as 0.
        return Long.compare(this.getValidUntil(), other.getValidUntil());
    }

    public Integer getCycles() {
        return cycles;
    }

    public String getClaimInstructions() {
        return claimInstructions;
    }

    public Integer getUserClaimed() {
        return userClaimed;
    }

    public String getWebSite() {
        return webSite;
    }

    public String getDescription() {
        return description;
    }

    public long getValidUntil() {
        return validUntil;
    }

    public long getActiveFrom() {
        return activeFrom;
    }

    public Integer getPossibleClaimsPerUser() {
        return possibleClaimsPerUser;
    }

    public String getShareLink() {
        return shareLink;
    }

    public Integer getUnclaimed() {
        return unclaimed;
    }

    public boolean isAnnualLimitExceeded() {
        return annualLimitExceeded;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Reward)) {
            return false;
        }

        Reward o = (Reward) obj;

        // Equality depends only on getUuid(), and hashCode uses the same value, so two Reward
        // objects with the same uuid count as one item in sets and maps.
        return this.getUuid().equals(o.getUuid());
    }

    @Override
    public int hashCode() {
        return this.getUuid().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(description);
        parcel.writeString(claimInstructions);
        // A Reward built without "ciclos" (or with the empty constructor) has null cycles, which
        // is written as 0. The other Integer counters start at 0.
        parcel.writeInt(cycles != null ? cycles : 0);
        parcel.writeLong(validUntil);
        parcel.writeLong(activeFrom);
        parcel.writeString(webSite);
        parcel.writeInt(possibleClaimsPerUser);
        parcel.writeInt(userClaimed);
        parcel.writeInt(unclaimed);
        parcel.writeInt(annualLimitExceeded ? 1 : 0);
        parcel.writeString(shareLink);
    }
}
