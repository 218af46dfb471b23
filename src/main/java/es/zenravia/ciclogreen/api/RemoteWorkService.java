/*
 * Posts a distance, together with the shared company parameters, to the remote-work endpoint and
 * returns a Result whose code is the server's parsed code.
 */
package es.zenravia.ciclogreen.api;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.Result;

import java.util.HashMap;

import org.json.JSONObject;

public class RemoteWorkService {

    private static final String TAG = "q";

    public static Result getList(int distance) {
        Result result = new Result(-1, Result.unknownError());
        try {
            // Starts from the map returned by RequestParams.getCompanyParams and adds the distance
            // to it.
            HashMap<String, Object> params = RequestParams.getCompanyParams();
            params.put("distance", distance);
            String response = ApiClient.postAppRequest("remotework/add", params);
            JSONObject resultObject = new JSONObject(response);
            Result serviceResult = JsonHelper.parseResult(resultObject);
            result.setCode(serviceResult.getCode());
            if (serviceResult.getCode() >= 0) {
                // On success the value is the fixed number 100, not data from the reply. On
                // failure it carries the value parsed by JsonHelper.
                result.setValue(100);
            } else {
                result.setValue(serviceResult.getValue());
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error ws getList: " + e.getMessage());
        }
        return result;
    }

}
