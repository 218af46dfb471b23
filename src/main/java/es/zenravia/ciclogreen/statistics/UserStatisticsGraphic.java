/*
 * Holds the figures for one bar of the activity chart, read from one entry of the statistics
 * "bar_chart" array. Each metric (kms, cycles, activities, money, CO2, calories) comes as a nested
 * object with a value and a percentage, and each pair is stored in its own pair of fields. Metrics
 * missing from the JSON stay at 0 and the label stays null.
 */
package es.zenravia.ciclogreen.statistics;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;

import org.json.JSONObject;

/**
 * Clase para almacenar todos los datos relativos al gráfico de actividad
 */

public class UserStatisticsGraphic {

    private static String logTag = UserStatisticsGraphic.class.toString();

    /**
     * Only kmsValue is an int; every other value and every percentage is a float. All of them are
     * filled from getInt.
     */
    private int kmsValue;
    private float kmsPercentage;

    private float cyclesValue;
    private float cyclesPercentage;

    private float totalActivitiesValue;
    private float totalActivitiesPercentage;

    private float moneySavingValue;
    private float moneySavingPercentage;

    private float co2SavingValue;
    private float co2SavingPercentage;

    private float caloriesValue;
    private float caloriesPercentage;

    private String label;

    /**
     * Metrics are read in the order written here, and each nested object must have both "value"
     * and "percentage". If one is missing, getInt throws and the catch runs, so that metric, all
     * later metrics and the label keep their defaults.
     */
    public UserStatisticsGraphic(JSONObject json) {
        try {
            if (JsonHelper.hasNonNullKey(json, "kms")) {
                JSONObject aux = json.getJSONObject("kms");
                this.kmsValue = aux.getInt("value");
                // getInt keeps only the whole part of a number, so a percentage of 37.5 is stored
                // as 37.0 even though the field is a float.
                this.kmsPercentage = aux.getInt("percentage");
            }

            if (JsonHelper.hasNonNullKey(json, "ciclos")) {
                JSONObject aux = json.getJSONObject("ciclos");
                this.cyclesValue = aux.getInt("value");
                this.cyclesPercentage = aux.getInt("percentage");
            }
            if (JsonHelper.hasNonNullKey(json, "total_activities")) {
                JSONObject aux = json.getJSONObject("total_activities");
                this.totalActivitiesValue = aux.getInt("value");
                this.totalActivitiesPercentage = aux.getInt("percentage");
            }
            if (JsonHelper.hasNonNullKey(json, "money_saving")) {
                JSONObject aux = json.getJSONObject("money_saving");
                this.moneySavingValue = aux.getInt("value");
                this.moneySavingPercentage = aux.getInt("percentage");
            }
            if (JsonHelper.hasNonNullKey(json, "co2_saving")) {
                JSONObject aux = json.getJSONObject("co2_saving");
                this.co2SavingValue = aux.getInt("value");
                this.co2SavingPercentage = aux.getInt("percentage");
            }
            if (JsonHelper.hasNonNullKey(json, "calories")) {
                JSONObject aux = json.getJSONObject("calories");
                this.caloriesValue = aux.getInt("value");
                this.caloriesPercentage = aux.getInt("percentage");
            }
            if (JsonHelper.hasNonNullKey(json, "label"))
                this.label = json.getString("label");
        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing CGUserStatisticsGraphic: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

    public float getTotalActivitiesValue() {
        return totalActivitiesValue;
    }

    public float getCaloriesValue() {
        return caloriesValue;
    }

    public float getCo2SavingValue() {
        return co2SavingValue;
    }

    public float getCyclesValue() {
        return cyclesValue;
    }

    public int getKmsValue() {
        return kmsValue;
    }

    public float getMoneySavingValue() {
        return moneySavingValue;
    }

    public String getLabel() {
        return label;
    }

    public float getTotalActivitiesPercentage() {
        return totalActivitiesPercentage;
    }

    public float getCaloriesPercentage() {
        return caloriesPercentage;
    }

    public float getCo2SavingPercentage() {
        return co2SavingPercentage;
    }

    public float getCyclesPercentage() {
        return cyclesPercentage;
    }

    public float getKmsPercentage() {
        return kmsPercentage;
    }

    public float getMoneySavingPercentage() {
        return moneySavingPercentage;
    }

}
