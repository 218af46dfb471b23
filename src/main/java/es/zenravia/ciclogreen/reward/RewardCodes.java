/*
 * Holds a redeem code the user got for a reward, with the claim time and the nested Reward, parsed
 * from JSON and passed between components as a Parcelable. The nested reward is parsed by Reward's
 * own JSON constructor and written into the same Parcel.
 */
package es.zenravia.ciclogreen.reward;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.AppLog;

import org.json.JSONObject;

/**
 * Código de canje de una recompensa reclamada por el usuario
 */

public class RewardCodes implements Parcelable {
    private static String logTag = RewardCodes.class.toString();
    private String uuid;
    private String claimCode;
    private long claimedAt;
    private Reward reward;

    public RewardCodes() {

    }

    /**
     * Keys are read in order, and the first failing read jumps to the catch. For example, a bad
     * "claimed_at" date leaves claimedAt at 0 and reward null.
     */
    public RewardCodes(JSONObject json) {
        try {
            if (JsonHelper.hasNonNullKey(json, "uuid"))
                this.uuid = json.getString("uuid");
            if (JsonHelper.hasNonNullKey(json, "claim_code"))
                this.claimCode = json.getString("claim_code");
            if (JsonHelper.hasNonNullKey(json, "claimed_at"))
                this.claimedAt = DateUtils.parseDateMillis(json.getString("claimed_at"));
            // Reward's JSON constructor catches its own parse errors, so a malformed nested reward
            // yields a partly filled Reward here.
            if (JsonHelper.hasNonNullKey(json, "reward"))
                this.reward = new Reward(json.getJSONObject("reward"));
        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing CGRewardCodes: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

    protected RewardCodes(Parcel in) {
        uuid = in.readString();
        claimCode = in.readString();
        claimedAt = in.readLong();
        // Reward's class loader lets the Parcel find Reward.CREATOR. The four reads mirror the
        // order of writeToParcel.
        reward = in.readParcelable(Reward.class.getClassLoader());
    }

    public String getClaimCode() {
        return claimCode;
    }

    public long getClaimedAt() {
        return claimedAt;
    }

    public Reward getReward() {
        return reward;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing classes instead of using instanceof means a subclass instance never equals a
        // RewardCodes. Equality needs both uuid and claimCode to match, while hashCode uses only
        // uuid; that stays consistent because equal objects always share a uuid.
        if (obj == null || RewardCodes.class != obj.getClass()) {
            return false;
        }

        RewardCodes o = (RewardCodes) obj;

        return this.uuid.equals(o.uuid) && this.claimCode.equals(o.claimCode);
    }

    @Override
    public int hashCode() {
        return this.uuid.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(claimCode);
        dest.writeLong(claimedAt);
        dest.writeParcelable(reward, flags);
    }

    public static final Creator<RewardCodes> CREATOR = new Creator<RewardCodes>() {
        @Override
        public RewardCodes createFromParcel(Parcel in) {
            return new RewardCodes(in);
        }

        @Override
        public RewardCodes[] newArray(int size) {
            return new RewardCodes[size];
        }
    };
}
