/*
 * Parses the top-level statistics response into the user's statistics and badges. It hands the
 * "data" object to UserStatisticsInfo and the "badges" array to BadgeParser. The "saas" object is
 * parsed as a Company but not kept.
 */
package es.zenravia.ciclogreen.statistics;

import es.zenravia.ciclogreen.api.parser.BadgeParser;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.badge.BadgeCommon;
import es.zenravia.ciclogreen.model.company.Company;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Respuesta de estadísticas del usuario junto con sus insignias.
 */

public class UserStatisticsResponse {

    private static String logTag = UserStatisticsResponse.class.toString();

    private UserStatisticsInfo statistics;
    private List<BadgeCommon> badges = new ArrayList<>();


    /**
     * Keys are handled in the order saas, data, badges. statistics stays null when "data" is
     * absent, and badges stays an empty list unless BadgeParser's result replaces it. If the
     * Company constructor throws, the catch skips both data and badges.
     */
    public UserStatisticsResponse(JSONObject json) {
        try {
            JSONObject obj;
            if (JsonHelper.hasNonNullKey(json, "saas")) {
                obj = json.getJSONObject("saas");
                // la empresa se parsea pero no se guarda
                new Company(obj);
            }
            if (JsonHelper.hasNonNullKey(json, "data")) {
                obj = json.getJSONObject("data");
                statistics = new UserStatisticsInfo(obj);
            }
            if (JsonHelper.hasNonNullKey(json, "badges")) {
                badges = BadgeParser.parseBadges(json.getJSONArray("badges"));
            }
        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing CGUserStatisticsInfo: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

    public List<BadgeCommon> getBadges() {
        return badges;
    }

    public UserStatisticsInfo getStatistics() {
        return statistics;
    }
}
