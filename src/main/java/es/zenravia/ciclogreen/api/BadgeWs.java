/*
 * Reads and checks badges through the app-request endpoint, always posting the company parameters.
 * Each call feeds the JSON reply to JsonHelper.parseResult and copies its code. On a non-negative
 * code the payload array is turned into badge objects, and on a negative code the server's value
 * is passed through unchanged. Exceptions leave the initial -1 unknown-error Result.
 */
package es.zenravia.ciclogreen.api;

import es.zenravia.ciclogreen.api.parser.BadgeParser;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.Result;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BadgeWs {
    private static final String TAG = "c";

    public static Result getLastWonBadges() {
        Result r = new Result(-1, Result.unknownError());
        try {
            String responseString = ApiClient.postAppRequest("badge/list/lastWon", RequestParams.getCompanyParams());
            JSONObject json = new JSONObject(responseString);
            // parseResult splits the reply into a code and a value. The cast to JSONArray below
            // holds only on the success branch, and a failed cast is caught and logged.
            Result dataResult = JsonHelper.parseResult(json);
            r.setCode(dataResult.getCode());
            if (dataResult.getCode() >= 0) {
                // The last-won list goes through parseBadges, while the all and check calls use
                // parseEarnedBadges.
                r.setValue(BadgeParser.parseBadges((JSONArray) dataResult.getValue()));
            } else {
                r.setValue(dataResult.getValue());
            }

        } catch (Exception e) {
            AppLog.error(TAG, "Error ws getList: " + e.getMessage());
        }
        return r;

    }

    public static Result getAllBadges() {
        Result r = new Result(-1, Result.unknownError());
        try {
            String responseString = ApiClient.postAppRequest("badge/list/all", RequestParams.getCompanyParams());
            JSONObject json = new JSONObject(responseString);
            Result dataResult = JsonHelper.parseResult(json);
            r.setCode(dataResult.getCode());
            if (dataResult.getCode() >= 0) {
                r.setValue(BadgeParser.parseEarnedBadges((JSONArray) dataResult.getValue()));
            } else {
                r.setValue(dataResult.getValue());
            }

        } catch (Exception e) {
            AppLog.error(TAG, "Error ws getList: " + e.getMessage());
        }
        return r;
    }

    public static Result checkBadge(int itemId) {
        Result r = new Result(-1, Result.unknownError());
        try {
            HashMap params = RequestParams.getCompanyParams();
            // itemId is sent as a string because the shared params map is posted as form values.
            params.put("itemId", String.valueOf(itemId));
            String responseString = ApiClient.postAppRequest("badge/check", params);
            JSONObject json = new JSONObject(responseString);
            Result dataResult = JsonHelper.parseResult(json);
            r.setCode(dataResult.getCode());
            if (dataResult.getCode() >= 0) {
                r.setValue(BadgeParser.parseEarnedBadges((JSONArray) dataResult.getValue()));
            } else {
                r.setValue(dataResult.getValue());
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Error ws check: " + e.getMessage());
        }
        return r;

    }
}
