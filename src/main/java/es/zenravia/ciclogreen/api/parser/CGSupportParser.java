package es.zenravia.ciclogreen.api.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.Support;

/**
 * JSONParser for arrays of CGSupports.
 */
public class CGSupportParser {
    private static final String TAG = "l";

    /**
     * Iterates through supports and return a list of POJO supports.
     *
     * @param cgSupportsArray a JSONArray
     * @return a list of POJO supports.
     */
    public static List<Support> parseCgSupports(JSONArray cgSupportsArray) {
        // Initialize return list
        List<Support> supports = new ArrayList<Support>();
        int i = 0;

        // A null array or a non-object element ends the loop. The supports read so far are still
        // returned.
        try {
            for (i = 0; i < cgSupportsArray.length(); i++) {
                JSONObject result = cgSupportsArray.getJSONObject(i);
                supports.add(new Support(result));
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error parsing CGSupport list: " + e.getMessage());
            e.printStackTrace();
        }

        return supports;
    }
}
