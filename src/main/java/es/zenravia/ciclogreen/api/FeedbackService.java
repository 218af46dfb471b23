/*
 * Sends user feedback, with or without an image, and reads back the paged list of past feedback
 * through the mobile API. Results start at code -1 with the unknown-error value, and exceptions
 * are logged without changing them.
 */
package es.zenravia.ciclogreen.api;

import android.content.Context;

import es.zenravia.ciclogreen.api.parser.CGSupportParser;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.PagedResponse;
import es.zenravia.ciclogreen.model.Result;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackService {

    private static final String TAG = "t";

    public static Result add(String message) {
        Result result = new Result(-1, Result.unknownError());
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("text", message);
            String response = ApiClient.postMobileApi( "feedback/", params);
            JSONObject resultObject = new JSONObject(response);
            // Success is judged only by the reply echoing a non-null "text". Any other reply keeps
            // code -1, so there is no separate rejection code.
            if (JsonHelper.hasNonNullKey(resultObject, "text")) {
                result.setValue("Success");
                result.setCode(0);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error ws add: " + e.getMessage());
        }
        return result;
    }

    public static Result add(Context context, String message, String uriImage) {
        // A null or empty uriImage falls back to the text-only add. Otherwise the message goes in
        // the map given to postImage, and that call's Result is returned as is.
        if (uriImage != null && !uriImage.isEmpty()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("text", message);
            return ApiClient.postImage(context, "feedback/", uriImage, map);
        } else {
            return add(message);
        }
    }

    public static Result getList(int page) {
        Result result = new Result(-1, Result.unknownError());
        try {
            String response = ApiClient.getMobileApi( "feedback/?page=" + page);
            JSONObject resultObject = new JSONObject(response);
            PagedResponse pagedResponse = new PagedResponse(resultObject);

            // The code is copied from the page status before parsing. If the cast or the parser
            // then throws, that code stays while the value is still the unknown-error default.
            result.setCode(pagedResponse.getStatus());
            if (pagedResponse.getStatus() >= 0) {
                result.setValue(CGSupportParser.parseCgSupports((JSONArray) pagedResponse.getResults()));
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error ws getList: " + e.getMessage());
        }
        return result;
    }

}
