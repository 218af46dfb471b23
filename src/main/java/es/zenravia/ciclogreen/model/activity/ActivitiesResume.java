/*
 * Turns a JSON summary into three int counters (total activities, kms and CO2 saving), each left
 * at zero when its key is absent or null, and exposes them through getters.
 */
package es.zenravia.ciclogreen.model.activity;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;

import org.json.JSONObject;

public class ActivitiesResume {
    /**
     * Class.toString yields "class " plus the full class name, which serves as the log tag.
     */
    private static String tag = ActivitiesResume.class.toString();

    private int totalActivities = 0;
    private int kms = 0;
    private int co2Saving = 0;

    public ActivitiesResume(JSONObject json) {

        // One try covers every read, so the first non-numeric value ends parsing: earlier fields
        // keep their values and later ones stay zero.
        try {
            if (JsonHelper.hasNonNullKey(json, "total_activities")) {
                this.totalActivities = json.getInt("total_activities");
            }
            // Even though the value isn't kept, this read can throw, so a non-numeric "ciclos"
            // leaves kms and co2Saving at zero.
            if (JsonHelper.hasNonNullKey(json, "ciclos")) {
                // Read but not stored
                json.getInt("ciclos");
            }
            if (JsonHelper.hasNonNullKey(json, "kms")) {
                this.kms = json.getInt("kms");
            }
            if (JsonHelper.hasNonNullKey(json, "co2_saving")) {
                this.co2Saving = json.getInt("co2_saving");
            }
            if (JsonHelper.hasNonNullKey(json, "money_saving")) {
                // Read but not stored
                json.getInt("money_saving");
            }

        } catch (Exception e) {
            Logger.error(tag, "Error parsing CGActivitiesResume: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }


    public int getTotalActivities() {
        return totalActivities;
    }

    public int getCo2Saving() {
        return co2Saving;
    }

    public int getKms() {
        return kms;
    }
}
