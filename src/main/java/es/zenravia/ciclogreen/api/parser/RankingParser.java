package es.zenravia.ciclogreen.api.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.ranking.RankingUser;
import es.zenravia.ciclogreen.ranking.RankingUserDetail;

/**
 * Parse Ranking from JSON.
 */
public class RankingParser {
    private static final String TAG = "j";

    /**
     * Parse Ranking Array from JSONArray.
     *
     * @param rankings JSONArray with ranking.
     * @return list of ranking.
     */
    public static List<RankingUserDetail> parseRankings(JSONArray rankings) {
        // Initialize return list
        List<RankingUserDetail> rankingResult = new ArrayList<RankingUserDetail>();
        int i = 0;
        try {
            for (i = 0; i < rankings.length(); i++) {
                JSONObject strRanking = rankings.getJSONObject(i);
                // Any failure stops the loop, and the caller gets only the rankings parsed up to
                // that point.
                rankingResult.add(parseRanking(strRanking));
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error parsing Ranking: " + e.getMessage());
            e.printStackTrace();
        }
        return rankingResult;
    }

    /**
     * Parse Ranking Groups List from JSONArray.
     *
     * @param rankings JSONArray with groups ranking.
     * @return list of groups rankings.
     */
    public static List<RankingUser> parseRankingGroups(JSONArray rankings) {
        // Initialize return list
        List<RankingUser> rankingGroupsResult = new ArrayList<RankingUser>();
        int i = 0;
        try {
            for (i = 0; i < rankings.length(); i++) {
                JSONObject strRanking = rankings.getJSONObject(i);
                // Items come from a JSONObject directly, so a non-object element ends parsing for
                // the rest of the array.
                rankingGroupsResult.add(new RankingUser(strRanking));
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error parsing Ranking Groups: " + e.getMessage());
            e.printStackTrace();
        }
        return rankingGroupsResult;
    }

    /**
     * Parse Ranking from JSONObject.
     */
    public static RankingUserDetail parseRanking(JSONObject rankingObj) {
        // Unlike the list methods, this one does not catch anything, so a parse failure reaches
        // the caller.
        RankingUserDetail rankingUser = new RankingUserDetail(rankingObj);
        return rankingUser;
    }
}
