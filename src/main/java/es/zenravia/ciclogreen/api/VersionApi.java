/*
 * Fetches the server's version/ document from the mobile API, logs the raw body at debug level
 * under the "Version" tag and parses it into a Config. Any reply that parses yields code 0. An
 * exception is logged and returns the default code -1 Result.
 */
package es.zenravia.ciclogreen.api;

import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.company.Config;

import org.json.JSONObject;

public class VersionApi {
    private static final String TAG = "m";

    public static Result getVersion() {
        Result result = new Result(-1, Result.unknownError());
        try {
            String endPoint = "version/";

            String response = ApiClient.getMobileApi(endPoint);
            Logger.debug("Version",response);
            JSONObject baseJson = new JSONObject(response);
            Config config = new Config(baseJson);
            result.setCode(0);
            result.setValue(config);

        } catch (Exception ex) {
            Logger.error(TAG, "Error ws get: " + ex.getMessage());
        }
        return result;
    }
}
