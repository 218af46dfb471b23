/*
 * Reads a Directions answer into a point list plus summed distance and duration. An empty routes
 * array, or any parse error, leaves the empty list and zero totals, and errors are logged.
 */
package es.zenravia.ciclogreen.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import es.zenravia.ciclogreen.helpers.ErrorLogger;

/**
 * The first route of a Directions API answer: its points (from the overview polyline), distance
 * in metres and duration in seconds (sums over its legs).
 */
public class GoogleRoute {

    private List<LatLng> points = new ArrayList<>();
    private int distance;
    private int duration;

    public GoogleRoute(JSONObject json) {
        try {
            JSONArray routes = json.getJSONArray("routes");
            if (routes.length() == 0) {
                return;
            }
            JSONObject route = routes.getJSONObject(0);
            // Only the overview polyline is decoded, so the points cover the whole route in one
            // list rather than per leg.
            points = PolyUtil.decode(route.getJSONObject("overview_polyline").getString("points"));
            JSONArray legs = route.optJSONArray("legs");
            // A missing legs array is allowed and leaves both totals at 0. With two legs of 1200 m
            // and 800 m, distance becomes 2000. If a later leg fails to parse, the totals keep the
            // legs already added.
            for (int i = 0; legs != null && i < legs.length(); i++) {
                JSONObject leg = legs.getJSONObject(i);
                distance += leg.getJSONObject("distance").getInt("value");
                duration += leg.getJSONObject("duration").getInt("value");
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
