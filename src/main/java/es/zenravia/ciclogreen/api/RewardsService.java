/*
 * Lists rewards, fetches one reward, claims a reward and lists the codes of claimed rewards
 * through the mobile API. Every path is prefixed with the base path from the application's API
 * config. The two list methods copy the PagedResponse status into the result code and parse the
 * results array with RewardParser; get and claim build a model object from the whole reply.
 * Network or JSON failures leave the default code -1.
 */
package es.zenravia.ciclogreen.api;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.api.parser.RewardParser;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.PagedResponse;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.reward.RewardCodes;
import es.zenravia.ciclogreen.reward.Reward;
import es.zenravia.ciclogreen.api.parser.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardsService {

    private static final String TAG = "r";

    public static Result getList(int page) {
        Result result = new Result(-1, Result.unknownError());
        try {
            // The page number is appended as is: page 2 becomes the base path followed by
            // "/rewards/?page=2".
            String response = ApiClient.getMobileApi(CGApplication.getInstance().getApiConfig().getBasePath() + "/rewards/?page=" + page);
            JSONObject resultObject = new JSONObject(response);
            PagedResponse pagedResponse = new PagedResponse(resultObject);

            result.setCode(pagedResponse.getStatus());
            if (pagedResponse.getStatus() >= 0) {
                result.setValue(RewardParser.parseRewards((JSONArray) pagedResponse.getResults()));
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error ws getList: " + e.getMessage());
        }
        return result;
    }

    public static Result get(String rewardId) {
        Result result = new Result(-1, Result.unknownError());
        try {
            // rewardId is joined into the path unencoded and without a trailing slash, unlike the
            // claim path.
            String response = ApiClient.getMobileApi(CGApplication.getInstance().getApiConfig().getBasePath() + "/rewards/" + rewardId);
            JSONObject resultObject = new JSONObject(response);
            // Code 0 is set without checking the reply; the Reward constructor reads the object,
            // and if it throws, the result stays at -1.
            result.setCode(0);
            result.setValue(new Reward(resultObject));
        } catch (Exception e) {
            Logger.error(TAG, "Error ws get: " + e.getMessage());
        }
        return result;
    }

    public static Result getCodesList(int page) {
        Result result = new Result(-1, Result.unknownError());
        try {
            String response = ApiClient.getMobileApi(CGApplication.getInstance().getApiConfig().getBasePath() + "/rewards/claimed/?page=" + page);
            JSONObject resultObject = new JSONObject(response);
            PagedResponse pagedResponse = new PagedResponse(resultObject);

            result.setCode(pagedResponse.getStatus());
            if (pagedResponse.getStatus() >= 0) {
                result.setValue(RewardParser.parseRewardCodes((JSONArray) pagedResponse.getResults()));
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error ws getCodesList: " + e.getMessage());
        }
        return result;
    }

    public static Result claim(String rewardId) {
        Result result = new Result(-1, Result.unknownError());
        try {
            // The claim is an empty-body POST, so the reward id in the path is the only input.
            String response = ApiClient.postMobileApiEmpty(CGApplication.getInstance().getApiConfig().getBasePath() + "/rewards/" + rewardId + "/claim/");
            JSONObject resultObject = new JSONObject(response);
            // Any reply with a non-null "error" counts as a failure, and the value is the plain
            // string "error" in both failure codes.
            if (JsonHelper.hasNonNullKey(resultObject, "error")) {
                result.setValue("error");
                // Only a case-sensitive substring match on the raw text separates -53 from the
                // generic -51.
                if (response.contains("anual limit")) {
                    // annual claim limit reached
                    result.setCode(-53);
                } else {
                    result.setCode(-51);
                }
            } else {
                result.setCode(0);
                result.setValue(new RewardCodes(resultObject));
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error ws claim: " + e.getMessage());
        }
        return result;
    }

}
