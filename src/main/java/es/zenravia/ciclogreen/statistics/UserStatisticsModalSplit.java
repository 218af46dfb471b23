/*
 * Holds the cycles, kilometres and activity count for one activity type, read from one entry of
 * the statistics "activites_by_type" array. The type string is turned into a numeric sport id.
 */
package es.zenravia.ciclogreen.statistics;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.SportMath;
import es.zenravia.ciclogreen.helpers.AppLog;

import org.json.JSONObject;

/**
 * Clase para almacenar todos los datos recogidos sobre las estadísticas relativas a las actividades del usuario
 */

public class UserStatisticsModalSplit {

    private static String logTag = UserStatisticsModalSplit.class.toString();

    private Integer cycles;
    private Integer kms;
    private Integer totalActivities;
    /**
     * type stays -1 when "type" is absent, or when an earlier read fails and the catch runs before
     * "type" is reached.
     */
    private Integer type = -1;

    public UserStatisticsModalSplit(JSONObject json) {
        try {
            if (JsonHelper.hasNonNullKey(json, "ciclos"))
                this.cycles = json.getInt("ciclos");
            if (JsonHelper.hasNonNullKey(json, "kms"))
                this.kms = json.getInt("kms");
            if (JsonHelper.hasNonNullKey(json, "total_activities"))
                this.totalActivities = json.getInt("total_activities");
            if (JsonHelper.hasNonNullKey(json, "type")) {
                // This class maps the type with SportMath.getSportIdFromType, while
                // StatisticsCycles and StatisticsCyclesDetails use getSportIdFromUuid.
                this.type = SportMath.getSportIdFromType(json.getString("type"));
            }
        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing CGUserStatisticsModalSplit: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

    public Integer getTotalActivities() {
        return totalActivities;
    }

    public Integer getCycles() {
        return cycles;
    }

    public Integer getKms() {
        return kms;
    }

    public Integer getType() {
        return type;
    }


}
