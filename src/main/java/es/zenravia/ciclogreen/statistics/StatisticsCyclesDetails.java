/*
 * Holds the cycles for one activity type together with a text, read from one entry of the
 * statistics "cycles_details" array. The setters also let callers build or change an entry by
 * hand, starting from the no-argument constructor.
 */
package es.zenravia.ciclogreen.statistics;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.SportMath;
import es.zenravia.ciclogreen.helpers.AppLog;

import org.json.JSONObject;

/**
 * Detalle de ciclos por tipo de actividad, con su texto descriptivo
 */

public class StatisticsCyclesDetails {

    private static String logTag = StatisticsCyclesDetails.class.toString();
    private Integer cycles;
    private Integer type;
    private String text;

    public StatisticsCyclesDetails() {

    }

    public Integer getCycles() {
        return cycles;
    }

    public String getText() {
        return text;
    }

    public Integer getType() {
        return type;
    }

    public void setCycles(Integer cycles) {
        this.cycles = cycles;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Fields are read in the order cycles, type, text. A failing read jumps to the catch, so a bad
     * "ciclos" value leaves all three null. The type is converted with
     * SportMath.getSportIdFromUuid, just as StatisticsCycles does it.
     */
    public StatisticsCyclesDetails(JSONObject json) {
        try {
            if (JsonHelper.hasNonNullKey(json, "ciclos"))
                this.cycles = json.getInt("ciclos");
            if (JsonHelper.hasNonNullKey(json, "type")) {
                this.type = SportMath.getSportIdFromUuid(json.getString("type"));
            }
            if (JsonHelper.hasNonNullKey(json, "text"))
                this.text = json.getString("text");
        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing CGStatisticsCyclesDetails: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }
}
