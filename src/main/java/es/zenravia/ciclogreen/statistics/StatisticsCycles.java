/*
 * Holds the cycle total and activity count for one activity type, read from one entry of the
 * statistics "cycles_by_type" array. The type string from the server is turned into a numeric
 * sport id by SportMath.
 */
package es.zenravia.ciclogreen.statistics;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.SportMath;
import es.zenravia.ciclogreen.helpers.AppLog;

import org.json.JSONObject;

/**
 * Ciclos y número de actividades de un tipo de actividad
 */

public class StatisticsCycles {

    private static String logTag = StatisticsCycles.class.toString();

    private Integer cycles;
    private Integer type;
    private Integer totalActivities;

    public StatisticsCycles() {

    }

    public Integer getTotalActivities() {
        return totalActivities;
    }

    public Integer getCycles() {
        return cycles;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Each key is read only when JsonHelper.hasNonNullKey accepts it. A failing read jumps to the
     * catch and leaves that field and all later ones null, for example totalActivities and type
     * after a non-numeric "kms".
     */
    public StatisticsCycles(JSONObject json) {
        try {
            if (JsonHelper.hasNonNullKey(json, "ciclos"))
                this.cycles = json.getInt("ciclos");
            // el valor se lee pero no se guarda
            if (JsonHelper.hasNonNullKey(json, "kms"))
                json.getInt("kms");
            if (JsonHelper.hasNonNullKey(json, "total_activities"))
                this.totalActivities = json.getInt("total_activities");
            if (JsonHelper.hasNonNullKey(json, "type")) {
                // The field keeps the id that SportMath.getSportIdFromUuid returns for the "type"
                // string, not the string itself.
                this.type = SportMath.getSportIdFromUuid(json.getString("type"));
            }
        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing CGStatisticsCycles: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

}
