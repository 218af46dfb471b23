/*
 * Fetches challenge data from the mobile API. Each static method builds a path under challenges/,
 * sends a GET through ApiClient.getMobileApi, parses the JSON body and wraps the outcome in a
 * Result that starts as code -1 with Result.unknownError(). Paged endpoints pass the body through
 * PagedResponse, copy its code into the Result and set a value only when that code is zero or
 * more. An exception is logged under logTag and the Result is returned as it stood at that point.
 * The methods share no state beyond that tag.
 */
package es.zenravia.ciclogreen.api;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.PagedResponse;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.challenge.Challenge;
import es.zenravia.ciclogreen.ranking.Ranking;
import es.zenravia.ciclogreen.ranking.RankingResponse;
import es.zenravia.ciclogreen.ranking.RankingUser;
import es.zenravia.ciclogreen.statistics.UserStatisticsInfo;
import es.zenravia.ciclogreen.api.parser.ChallengeParser;
import es.zenravia.ciclogreen.api.parser.RankingParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChallengeWs {

    private static final String logTag = "j";

    /**
     * Returns the challenge at challenges/<uuid> with code 0. The uuid goes into the path as
     * given, with no trailing slash.
     */
    public static Result getChallenge(String uuid) {
        Result result = new Result(-1, Result.unknownError());

        try {
            String apiMethod = "challenges/" + uuid;
            String jsonResponse = ApiClient.getMobileApi(apiMethod);

            JSONObject json = new JSONObject(jsonResponse);

            result.setCode(0);
            result.setValue(new Challenge(json));
        }
        catch(Exception e) {
            Logger.error(logTag, "Error ws get: " + e.getMessage());
        }

        return result;
    }

    public static Result getChallengeList(int page) {
        Result result = new Result(-1, Result.unknownError());

        try{
            // The page number goes straight into the query, and ordering=start asks for the list
            // ordered by its start field, so page 1 and page 2 are consecutive slices of that
            // order.
            String apiMethod = "challenges/?page=" + page + "&ordering=start";
            String jsonResponse = ApiClient.getMobileApi(apiMethod);

            JSONObject json = new JSONObject(jsonResponse);

            PagedResponse paged = new PagedResponse(json);
            result.setCode(paged.getCode());
            if(paged.getCode() >= 0) {
                JSONArray array = (JSONArray) paged.getResults();
                result.setValue(ChallengeParser.parseChallenges(array));
            }
        }
        catch(Exception e) {
            Logger.error(logTag, "Error ws getList: " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same flow as getChallengeList but against challenges/finished/, with the ordering parameter
     * set to -end instead of start.
     */
    public static Result getFinishedChallengeList(int page) {
        Result result = new Result(-1, Result.unknownError());

        try{
            String apiMethod = "challenges/finished/?page=" + page + "&ordering=-end";
            String jsonResponse = ApiClient.getMobileApi(apiMethod);

            JSONObject json = new JSONObject(jsonResponse);

            PagedResponse paged = new PagedResponse(json);
            result.setCode(paged.getCode());
            if(paged.getCode() >= 0) {
                JSONArray array = (JSONArray) paged.getResults();
                result.setValue(ChallengeParser.parseChallenges(array));
            }
        }
        catch(Exception e) {
            Logger.error(logTag, "Error ws getList: " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    public static Result getPrizes(String uuid) {
        Result result = new Result(-1, Result.unknownError());

        try{
            String apiMethod = "challenges/" + uuid + "/prizes";
            String jsonResponse = ApiClient.getMobileApi(apiMethod);

            // The prizes endpoint answers with a bare JSON array rather than a paged object, so it
            // is parsed directly and no PagedResponse code is involved. A body that is not an
            // array throws and leaves code -1.
            JSONArray jsonArray = new JSONArray(jsonResponse);

            result.setCode(0);
            result.setValue(ChallengeParser.parsePrizes(jsonArray));
        }
        catch(Exception e) {
            Logger.error(logTag, "Error ws getStatistic: " + e.getMessage());
        }

        return result;
    }

    /**
     * Builds a RankingResponse holding the page of ranked users plus the caller's own position.
     * For example, page 2 of challenge abc requests challenges/abc/ranking?page=2.
     */
    public static Result getRanking(int page, String challengeUuid) {
        Result result = new Result(-1, Result.unknownError());

        try{
            String apiMethod = "challenges/" + challengeUuid + "/ranking?page=" + page;
            String jsonResponse = ApiClient.getMobileApi(apiMethod);

            JSONObject json = new JSONObject(jsonResponse);

            PagedResponse paged = new PagedResponse(json);
            result.setCode(paged.getCode());
            if(paged.getCode() >= 0) {
                RankingResponse rankingResponse = new RankingResponse();

                JSONArray array = (JSONArray) paged.getResults();
                rankingResponse.setUsers(RankingParser.parseRankings(array));
                // user_position sits at the top level of the body, next to the paged results
                // rather than inside them. If it is missing, org.json's getJSONObject throws, so
                // the Result keeps the PagedResponse code but gets no value.
                rankingResponse.setUser(RankingParser.parseRanking(json.getJSONObject("user_position")));

                result.setValue(rankingResponse);
            }
        }
        catch(Exception e) {
            Logger.error(logTag, "Error ws getRanking: " + e.getMessage());
        }

        return result;
    }

    /**
     * Ranks groups instead of users. It returns a Ranking whose entries come from
     * parseRankingGroups and whose own position is a RankingUser built from user_position.
     */
    public static Result getCompanyRanking(int page, String challengeUuid) {
        Result result = new Result(-1, Result.unknownError());

        try{
            // The company's ranking type picks the endpoint: exactly "group" selects
            // ranking_groups and any other value selects ranking_subgroups. A company with type
            // "group" asking for challenge abc on page 1 therefore requests
            // challenges/abc/ranking_groups?page=1.
            String type = CGApplication.getInstance().getCompany().getRankingType().equals("group")? "ranking_groups" : "ranking_subgroups";
            String apiMethod = "challenges/" + challengeUuid + "/" + type + "?page=" + page;
            String jsonResponse = ApiClient.getMobileApi(apiMethod);

            JSONObject json = new JSONObject(jsonResponse);

            PagedResponse paged = new PagedResponse(json);
            result.setCode(paged.getCode());
            if(paged.getCode() >= 0) {
                Ranking rankingResponse = new Ranking();

                JSONArray array = (JSONArray) paged.getResults();
                rankingResponse.setUsers(RankingParser.parseRankingGroups(array));
                rankingResponse.setUser(new RankingUser(json.getJSONObject("user_position")));

                result.setValue(rankingResponse);
            }
        }
        catch(Exception e) {
            Logger.error(logTag, "Error ws getRankingCompany: " + e.getMessage());
        }

        return result;
    }

    /**
     * Reads the statistics object for one challenge into a UserStatisticsInfo, setting code 0 once
     * the body parses as a JSON object.
     */
    public static Result getStatistics(String uuid) {
        Result result = new Result(-1, Result.unknownError());

        try{
            String apiMethod = "challenges/" + uuid + "/stadistics/";
            String jsonResponse = ApiClient.getMobileApi(apiMethod);

            JSONObject json = new JSONObject(jsonResponse);

            result.setCode(0);
            result.setValue(new UserStatisticsInfo(json));
        }
        catch(Exception e) {
            Logger.error(logTag, "Error ws getStatistic: " + e.getMessage());
        }

        return result;
    }
}
