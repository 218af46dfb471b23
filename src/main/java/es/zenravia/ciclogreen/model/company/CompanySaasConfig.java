/*
 * Gathers a company's feature flags and default program type. The JSONArray constructor turns
 * service name strings into flags, loadProgramType adds the challenge and rewards flags from a
 * second array, and setters fill the ranking, default program type and legal-acceptance values.
 * writeToParcel and the Parcel constructor carry the eight flags and the default program type in
 * one fixed order. Several getters are alternative names for the remote-work flag.
 */
package es.zenravia.ciclogreen.model.company;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;

import org.json.JSONArray;

public class CompanySaasConfig implements Parcelable {

    private static String tag = CompanySaasConfig.class.toString();

    /**
     * Every flag starts false; parsing only ever turns flags on, and ranking changes only through
     * setRanking.
     */
    private boolean movementDetection=false;
    private boolean news=false;
    private boolean carpooling=false;
    private boolean reservations=false;
    private boolean remoteWork=false;
    private boolean ranking=false;

    private boolean challenge=false;
    private boolean rewards=false;

    /**
     * Starts as "" and changes only through setDefaultProgramType or a parcel.
     */
    private String defaultProgramType="";

    public CompanySaasConfig() {}

    //Getter methods
    public String getDefaultProgramType() {
        return defaultProgramType;
    }

    public boolean isRanking() {
        return ranking;
    }

    public boolean isMovementDetection() {
        return movementDetection;
    }

    public boolean isReservations() {
        return reservations;
    }

    public boolean isCarpooling() {
        return carpooling;
    }

    public boolean isChallenge() {
        return challenge;
    }

    public boolean isRemoteWork() {
        return remoteWork;
    }

    public boolean isRewards() {
        return rewards;
    }

    // Constructors
    public CompanySaasConfig(JSONArray items) {

        try {

            // Each element is expected to be a string. A non-string makes the cast throw, the
            // catch block logs it, and the remaining items are skipped while flags already set
            // stay true.
            int len=items.length();
            for(int i=0;i<len;i++) {

                String type=(String) items.get(i);

                // Unknown names match no case and are ignored, and a repeated name just sets the
                // same flag again.
                switch (type)
                {
                    case "news": news=true;
                        break;
                    case "carpooling": carpooling=true;
                        break;
                    case "movementdetection": movementDetection=true;
                        break;
                    case "ranking":
                        // ranking is not enabled from the services list
                        break;
                    case "reservations": reservations=true;
                        break;
                    case "remotework": remoteWork=true;
                        break;
                }
            }

        } catch (Exception e) {

            AppLog.error(tag, "Error parsing CGCompanySaasConfig: "+e.getMessage());
            ErrorLogger.log(e);
        }

    }

    /**
     * Adds to the flags already held rather than replacing them, so calling it after the JSONArray
     * constructor keeps the service flags.
     */
    public void loadProgramType(JSONArray items) {

        try {

            int len=items.length();
            for(int i=0;i<len;i++) {

                String type=(String) items.get(i);

                switch (type)
                {
                    // Only "challenge" and "rewards" are recognised here; other names, including
                    // service names, are ignored.
                    case "challenge":
                        challenge=true;
                        break;
                    case "rewards":
                        rewards=true;
                        break;
                }
            }

        } catch (Exception e) {

            AppLog.error(tag, "Error parsing CGCompanySaasConfig loadProgramType: "+e.getMessage());
            ErrorLogger.log(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Setter methods
    public void setRanking(boolean ranking) {
        this.ranking = ranking;
    }

    public void setDefaultProgramType(String defaultProgramType) {
        this.defaultProgramType = defaultProgramType;
    }

    //Parcelling part
    @Override
    public void writeToParcel(Parcel dest, int flags) {


        // ranking is parcelled after rewards.
        dest.writeInt(news ? 1 : 0);
        dest.writeInt(carpooling ? 1 : 0);
        dest.writeInt(movementDetection ? 1 : 0);
        dest.writeInt(reservations ? 1 : 0);
        dest.writeInt(remoteWork ? 1 : 0);
        dest.writeInt(challenge ? 1 : 0);
        dest.writeInt(rewards ? 1 : 0);
        dest.writeInt(ranking ? 1 : 0);
        dest.writeString(defaultProgramType);


    }

    protected CompanySaasConfig(Parcel in) {

        // Reads follow writeToParcel's order exactly, and any value other than 1 reads as false.
        this.news = in.readInt() == 1;
        this.carpooling = in.readInt() == 1;
        this.movementDetection = in.readInt() == 1;
        this.reservations = in.readInt() == 1;
        this.remoteWork = in.readInt() == 1;
        this.challenge = in.readInt() == 1;
        this.rewards = in.readInt() == 1;
        this.ranking = in.readInt() == 1;
        this.defaultProgramType= in.readString();

    }

    public static final Creator<CompanySaasConfig> CREATOR = new Creator<CompanySaasConfig>() {

        @Override
        public CompanySaasConfig createFromParcel(Parcel in) {

            return new CompanySaasConfig(in);
        }

        @Override
        public CompanySaasConfig[] newArray(int size) {

            return new CompanySaasConfig[size];
        }
    };

    // Whether the company's legal terms were accepted in this app (set by CompanyLegalPdfDialog).
    private boolean legalAccepted=false;


    /**
     * legalAccepted is not part of the parcel, so a config rebuilt from a parcel reports false
     * until setLegalAccepted is called.
     */
    public boolean isLegalAccepted() {
        return legalAccepted;
    }

    public void setLegalAccepted(boolean legalAccepted) {
        this.legalAccepted = legalAccepted;
    }

    /**
     * isRemoteWorkEnabled, isEnabled and isRemoteWork all return the same remoteWork flag, set
     * when the services list holds "remotework".
     */
    public boolean isRemoteWorkEnabled() {
        return remoteWork;
    }

    /* Whether the custom transport method, remote work, is offered */
    public boolean isEnabled() {
        return remoteWork;
    }
}
