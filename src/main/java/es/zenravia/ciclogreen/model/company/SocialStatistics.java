/*
 * Holds a company's aggregated activity figures parsed from one JSON object: counts, distance,
 * savings, and a per-type breakdown built from UserStatisticsModalSplit entries. Values are set
 * only in the constructor, and the class is not Parcelable.
 */
package es.zenravia.ciclogreen.model.company;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.statistics.UserStatisticsModalSplit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialStatistics {
    //This object contain the company social statistics

    private static String TAG = SocialStatistics.class.toString();
    /**
     * Filled from the JSON key "ciclos".
     */
    private int cycles;
    private double kms;
    private double moneySaving;
    private double co2Saving;
    private List<UserStatisticsModalSplit> activitiesByType = new ArrayList<>();
    private int totalActivities;
    private int totalUsers;

    public SocialStatistics(JSONObject jsonObject) {

        // Every key is read in one try. An exception at one key is logged and leaves it and every
        // later field at 0 or unfilled.
        try {
            if (JsonHelper.hasNonNullKey(jsonObject, "ciclos"))
                this.cycles = jsonObject.getInt("ciclos");

            // getInt turns the JSON number into an int before it is stored in the double field, so
            // 12.7 becomes 12.0.
            if (JsonHelper.hasNonNullKey(jsonObject, "kms"))
                this.kms = jsonObject.getInt("kms");

            if (JsonHelper.hasNonNullKey(jsonObject, "money_saving"))
                this.moneySaving = jsonObject.getDouble("money_saving");

            if (JsonHelper.hasNonNullKey(jsonObject, "co2_saving"))
                this.co2Saving = jsonObject.getDouble("co2_saving");

            if (JsonHelper.hasNonNullKey(jsonObject, "total_activities"))
                this.totalActivities = jsonObject.getInt("total_activities");
                    
            if (JsonHelper.hasNonNullKey(jsonObject, "calories"))
                jsonObject.getDouble("calories");


            if (JsonHelper.hasNonNullKey(jsonObject, "total_users"))
                this.totalUsers = jsonObject.getInt("total_users");


            // The key is matched exactly as spelled here. Entries are appended straight into the
            // field, so if element 3 fails, elements 0 to 2 stay in the list.
            if (JsonHelper.hasNonNullKey(jsonObject, "activites_by_type")) {
                JSONArray arrayActivities = jsonObject.getJSONArray("activites_by_type");
                for (int i = 0; i < arrayActivities.length(); i++) {
                    JSONObject obj = arrayActivities.getJSONObject(i);
                    this.activitiesByType.add(new UserStatisticsModalSplit(obj));
                }
            }



        } catch (Exception ex) {

            Logger.error(TAG, "Error parsing CGCompanySocialStatistics: " + ex.getMessage());

            ErrorLogger.logException(ex);
        }

    }

    public int getTotalActivities() {
        return totalActivities;
    }

    public double getCo2Saving() {
        return co2Saving;
    }

    public int getCycles() {

        return cycles;
    }


    public double getMoneySaving() {
        return moneySaving;
    }

    public double getKms() {
        return kms;
    }


    /**
     * Returns the live list, so caller changes alter this object's data.
     */
    public List<UserStatisticsModalSplit> getActivitiesByType() {
        return activitiesByType;
    }

    public int getTotalUsers() {
        return totalUsers;
    }

}
