/*
 * Converts JSON arrays into lists of Reward and RewardCodes, handing each element to the model's
 * JSONObject constructor. Both methods build an empty list and fill it in array order. On any
 * exception they log under TAG and return what was parsed so far.
 */
package es.zenravia.ciclogreen.api.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.reward.Reward;
import es.zenravia.ciclogreen.reward.RewardCodes;

/**
 * Parse Rewards from JSON.
 */
public class RewardParser {
    private static final String TAG = "k";

    /**
     * Parse Rewards list from JSON.
     */
    public static List<Reward> parseRewards(JSONArray jsonArray) {
        int i = 0;
        // Initialize return list
        List<Reward> rewardsList = new ArrayList<Reward>();
        // An exception at element i, such as a non-object entry or a failing constructor, ends the
        // loop. Elements 0 to i-1 stay in the list, so callers may get a partial list instead of
        // an exception.
        try {
            for (i = 0; i < jsonArray.length(); i++) {
                JSONObject rewardObj = jsonArray.getJSONObject(i);
                Reward reward = new Reward(rewardObj);
                rewardsList.add(reward);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error parsing Rewards: " + e.getMessage());
            e.printStackTrace();
        }

        // Never null. A null jsonArray throws at length(), is caught, and gives an empty list.
        return rewardsList;
    }

    /**
     * Parse Codes Array from JSONArray of rewards.
     */
    public static List<RewardCodes> parseRewardCodes(JSONArray jsonArray) {
        int i = 0;
        // Initialize return list
        List<RewardCodes> codesList = new ArrayList<RewardCodes>();

        try {
            for (i = 0; i < jsonArray.length(); i++) {
                JSONObject rewardcodeObj = jsonArray.getJSONObject(i);

                RewardCodes rewardcodeArray = new RewardCodes(rewardcodeObj);
                codesList.add(rewardcodeArray);

            }
        } catch (Exception e) {
            Logger.error(TAG, "Error parsing Rewards codes: " + e.getMessage());
            e.printStackTrace();
        }

        return codesList;
    }

}
