/*
 * Builds the user's statistics from the "data" object of the statistics response. It reads the
 * overall totals and then delegates each nested part to its own class: the challenges object to
 * UserStatisticsChallenges, and the four arrays to UserStatisticsGraphic,
 * UserStatisticsModalSplit, StatisticsCycles and StatisticsCyclesDetails. Parsing happens once in
 * the constructor, and the getters hand out the resulting fields and lists.
 */
package es.zenravia.ciclogreen.statistics;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserStatisticsInfo {

    private static String logTag = UserStatisticsInfo.class.toString();

    private int cycles;
    private double kms;
    private double moneySaving;
    private double co2Saving;
    private int totalActivities;
    private double calories;
    private Integer totalUsers;
    /**
     * Challenges and every list start non-null, so their getters never return null even when the
     * JSON lacks those keys. totalUsers, on the other hand, stays null without "total_users".
     */
    private UserStatisticsChallenges challenges = new UserStatisticsChallenges();
    private List<UserStatisticsGraphic> barChart = new ArrayList<UserStatisticsGraphic>();
    private List<UserStatisticsModalSplit> activitiesByType = new ArrayList<UserStatisticsModalSplit>();
    private List<StatisticsCycles> cyclesByType = new ArrayList<StatisticsCycles>();
    private List<StatisticsCyclesDetails> cyclesDetails = new ArrayList<StatisticsCyclesDetails>();

    /**
     * Scalars are read before the nested parts. A failing scalar, such as a non-numeric "ciclos",
     * jumps to the outer catch and skips everything after it, including all four lists.
     */
    public UserStatisticsInfo(JSONObject json) {
        try {
            if (JsonHelper.hasNonNullKey(json, "ciclos"))
                this.cycles = json.getInt("ciclos");
            // Read with getDouble, so a fractional value such as 12.7 km is kept as it is when
            // stored as a double.
            if (JsonHelper.hasNonNullKey(json, "kms"))
                this.kms = json.getDouble("kms");
            if (JsonHelper.hasNonNullKey(json, "money_saving"))
                this.moneySaving = json.getDouble("money_saving");
            if (JsonHelper.hasNonNullKey(json, "co2_saving"))
                this.co2Saving = json.getDouble("co2_saving");
            if (JsonHelper.hasNonNullKey(json, "total_activities"))
                this.totalActivities = json.getInt("total_activities");
            if (JsonHelper.hasNonNullKey(json, "calories"))
                this.calories = json.getDouble("calories");
            if (JsonHelper.hasNonNullKey(json, "total_users"))
                this.totalUsers = json.getInt("total_users");
            if (JsonHelper.hasNonNullKey(json, "challenges_data")) {
                JSONObject aux = json.getJSONObject("challenges_data");
                challenges = new UserStatisticsChallenges(aux);
            }

            // UserStatisticsGraphic catches its own errors, so this inner catch only sees failures
            // of getJSONArray or getJSONObject. For example, if element 2 of "bar_chart" is not an
            // object, elements 0 and 1 stay in barChart, the rest are dropped, and parsing goes on
            // with the next array.
            try {
                if (JsonHelper.hasNonNullKey(json, "bar_chart")) {
                    JSONArray array = json.getJSONArray("bar_chart");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject aux = array.getJSONObject(i);
                        this.barChart.add(new UserStatisticsGraphic(aux));
                    }
                }
            } catch (JSONException e) {
                // un gráfico mal formado no impide leer el resto
            }

            // Unlike "bar_chart", a failure in this loop goes to the outer catch, which also skips
            // "cycles_by_type" and "cycles_details". The key is matched exactly as written.
            if (JsonHelper.hasNonNullKey(json, "activites_by_type")) {
                JSONArray array = json.getJSONArray("activites_by_type");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject aux = array.getJSONObject(i);
                    this.activitiesByType.add(new UserStatisticsModalSplit(aux));
                }
            }
            if (JsonHelper.hasNonNullKey(json, "cycles_by_type")) {
                JSONArray array = json.getJSONArray("cycles_by_type");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject aux = array.getJSONObject(i);
                    cyclesByType.add(new StatisticsCycles(aux));
                }
            }
            if (JsonHelper.hasNonNullKey(json, "cycles_details")) {
                JSONArray array = json.getJSONArray("cycles_details");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject aux = array.getJSONObject(i);
                    this.cyclesDetails.add(new StatisticsCyclesDetails(aux));
                }
            }
        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing CGUserStatisticsInfo: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

    public int getTotalActivities() {
        return totalActivities;
    }

    public double getCalories() {
        return calories;
    }

    public double getCo2Saving() {
        return co2Saving;
    }

    public UserStatisticsChallenges getChallenges() {
        return challenges;
    }

    public int getCycles() {
        return cycles;
    }

    /**
     * The getters return the stored lists themselves, so a caller that changes a list changes this
     * object.
     */
    public List<StatisticsCyclesDetails> getCyclesDetails() {
        return cyclesDetails;
    }

    public List<StatisticsCycles> getCyclesByType() {
        return cyclesByType;
    }

    public double getMoneySaving() {
        return moneySaving;
    }

    public List<UserStatisticsGraphic> getBarChart() {
        return barChart;
    }

    public double getKms() {
        return this.kms;
    }

    public List<UserStatisticsModalSplit> getActivitiesByType() {
        return this.activitiesByType;
    }

    public Integer getTotalUsers() {
        return this.totalUsers;
    }

}
