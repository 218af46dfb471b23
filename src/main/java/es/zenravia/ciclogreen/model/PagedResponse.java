/*
 * Wraps a paged API reply built from a JSONObject, keeping only the value under "results" and a
 * status that is 0, or -1 when no non-null "results" key is present; getStatus and getCode both
 * return that same status.
 */
package es.zenravia.ciclogreen.model;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.helpers.ErrorLogger;

import org.json.JSONObject;

/**
 * This class wraps responses from the API
 */
public class PagedResponse {

    /* My logging tag */
    private static String logTag = PagedResponse.class.toString();

    private int status;
    private Object results;

    public PagedResponse(JSONObject json) {

        status = 0;
        try {
            if (JsonHelper.hasNonNullKey(json, "count")) {
                json.getInt("count");
            }
            if (JsonHelper.hasNonNullKey(json, "next")) {
                json.getString("next");
            }
            if (JsonHelper.hasNonNullKey(json, "previous")) {
                json.getString("previous");
            }
            // The -1 check comes last, so if any earlier read throws, the exception is logged and
            // status stays 0 even though results is still null.
            if (JsonHelper.hasNonNullKey(json, "results")) {
                results = json.get("results");
            }
            if (null == results) {
                status = -1;
            }
        } catch (Exception e) {
            AppLog.Logger.error(logTag, "Error parsing ObjectResponse: " + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    public int getStatus() {
        return status;
    }

    public Object getResults() {
        return results;
    }

    public int getCode() {
        return status;
    }
}
