/*
 * Wraps a JSONObject and returns that same object from toJson, so edits made to it change the
 * stored data.
 */
package es.zenravia.ciclogreen.e;

import org.json.JSONObject;

/**
 * The carpooling data of the session, stored as the server sent it.
 */
public class CarpoolingInfo {

    private JSONObject json;

    public CarpoolingInfo(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }
}
