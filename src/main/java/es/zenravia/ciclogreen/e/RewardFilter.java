/*
 * Keeps one JSONObject, empty when built with no argument. toJson returns the stored object
 * itself, so edits made to it persist.
 */
package es.zenravia.ciclogreen.e;

import org.json.JSONObject;

/**
 * The filter chosen on the rewards list, stored as JSON.
 */
public class RewardFilter {

    private JSONObject json;

    public RewardFilter() {
        this(new JSONObject());
    }

    public RewardFilter(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }
}
