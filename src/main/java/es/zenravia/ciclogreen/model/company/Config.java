/*
 * Reads the single optional android_version setting from a company configuration JSON object.
 */
package es.zenravia.ciclogreen.model.company;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;

import org.json.JSONObject;

public class Config {
    //This object contain the company configuration options

    private static String TAG = Config.class.toString();
    /**
     * Stays "" when the key fails the JsonHelper.hasNonNullKey check or reading it throws, since
     * the exception is only logged.
     */
    private String androidVersion = "";

    public Config() {

    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public Config(JSONObject jsonObject) {

        try {

            if (JsonHelper.hasNonNullKey(jsonObject, "android_version"))
                this.androidVersion = jsonObject.getString("android_version");


        } catch (Exception ex) {

            Logger.error(TAG, "Error parsing CGConfig: " + ex.getMessage());
            ErrorLogger.logException(ex);
        }

    }

}
