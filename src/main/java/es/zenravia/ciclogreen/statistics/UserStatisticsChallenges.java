/*
 * Holds the user's total and completed challenge counts, read from the statistics
 * "challenges_data" object. Both counts start at 0.
 */
package es.zenravia.ciclogreen.statistics;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;

import org.json.JSONObject;

/**
 * Clase que recoge todos los valores de los retos de usuario
 */

public class UserStatisticsChallenges {

    private static String logTag = UserStatisticsChallenges.class.toString();

    private Integer total = 0;
    private Integer completed = 0;

    public UserStatisticsChallenges() {

    }

    public Integer getCompleted() {
        return completed;
    }

    public Integer getTotal() {
        return total;
    }

    /**
     * "total" is read before "completed". If "total" is not a number, the catch runs and completed
     * keeps its default of 0.
     */
    public UserStatisticsChallenges(JSONObject json) {
        try {
            if (JsonHelper.hasNonNullKey(json, "total"))
                this.total = json.getInt("total");
            if (JsonHelper.hasNonNullKey(json, "completed"))
                this.completed = json.getInt("completed");
        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing CGUserStatisticsChallenges: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

}
