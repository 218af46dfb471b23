/*
 * Wraps the mobile API's activity endpoints: it fetches single activities and pages of them, posts
 * new single, shared and multimodal activities, and patches existing ones. Each public method
 * starts with a Result of code -1 and an unknown-error value. It sets code 0 only when the
 * response has the expected shape. Outgoing bodies come from buildMap (a HashMap for the form
 * helpers) or buildJson (a nested JSONObject per child activity), which send the same core fields.
 * After a registration response parses, the three register/share methods schedule the local
 * reminder alerts.
 */
package es.zenravia.ciclogreen.api;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.api.parser.ActivityParser;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.SportMath;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.PagedResponse;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.TrackPoint;
import es.zenravia.ciclogreen.model.activity.ActivitiesResume;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;
import es.zenravia.ciclogreen.service.push.local.LocalPushScheduler;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityWs {
    private static final String TAG = "b";

    /**
     * Looks the activity up by its uuid and counts the call a success only when the response holds
     * a non-null "uuid". Any exception, whether from the network or a body that is not JSON, is
     * logged and the default failure Result is returned.
     */
    public static Result getActivity(TrackedActivity m) {
        Result r = new Result(-1, Result.unknownError());
        try {
            String responseString = ApiClient.getMobileApi("activities/" + m.getUuid() + "/");
            JSONObject json = new JSONObject(responseString);
            if (JsonHelper.hasNonNullKey(json, "uuid")) {
                r.setCode(0);
                r.setValue(new TrackedActivity(json));
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Error ws getList: " + e.getMessage());
        }
        return r;
    }

    public static Result getActivityPage(int page, String maxDate) {
        Result r = new Result(-1, Result.unknownError());
        try {
            // maxDate is appended to the query exactly as given, so the caller must pass it
            // already in the form the server expects for created_at.
            String responseString = ApiClient.getMobileApi("activities/?page=" + page + "&created_at=" + maxDate);
            JSONObject json = new JSONObject(responseString);
            PagedResponse pr = new PagedResponse(json);
            r.setCode(pr.getStatus());
            // On a non-negative page status the value is a two-element Object[]: index 0 is the
            // parsed activity list and index 1 is the summary built from "saving_info". Callers
            // read it by position.
            if (pr.getStatus() >= 0) {
                r.setValue(new Object[]{ActivityParser.parseActivities((JSONArray) pr.getResults()), new ActivitiesResume(json.getJSONObject("saving_info"))});
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Error ws getList: " + e.getMessage());
        }
        return r;
    }

    /**
     * Collects the fields shared by registerActivity and shareRide: sport uuid, distance, duration
     * formatted from seconds, cycles, creation time in an ISO-like pattern with a literal Z,
     * source, the three estimates and an optional GeoJSON route.
     */
    private static HashMap buildMap(TrackedActivity m) {
        HashMap params = new HashMap();
        params.put("activity_type", SportMath.getSportUuid(m.getActivityType()));
        params.put("distance", m.getDistance());
        params.put("duration", DateUtils.formatSeconds(m.getDuration()));
        params.put("ciclos", m.getCycles());
        params.put("created_at", DateUtils.formatMillis(m.getCreatedAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        params.put("source", m.getSource());
        params.put("co2", m.estimateCaloriesPerHour());
        params.put("euros_saving", m.estimateCaloriesPerKm());
        params.put("calories", Math.round(m.estimateCalories()));
        try {
            List<TrackPoint> points = m.getPoints();
            // The route is attached only when the point list is non-null; an empty list still
            // produces a LineString with an empty coordinates array.
            if (points != null) {
                JSONObject obj = new JSONObject();
                obj.put("type", "LineString");
                JSONArray coordinates = new JSONArray();
                for (TrackPoint point : points) {
                    JSONArray point2 = new JSONArray();
                    // GeoJSON positions put longitude before latitude, so the order of these two
                    // puts matters.
                    point2.put(point.getLongitude());
                    point2.put(point.getLatitude());
                    coordinates.put(point2);
                }
                obj.put("coordinates", coordinates);
                params.put("route", obj);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Error ws commonRegisterActivity: " + e.getMessage());
        }
        return params;
    }

    public static Result registerActivity(TrackedActivity m) {
        Result r = new Result(-1, Result.unknownError());
        try {
            String responseString = ApiClient.postMobileApi("activities/", buildMap(m));
            JSONObject json = new JSONObject(responseString);
            // A parsed response without a non-null "uuid" keeps code -1, but the reminder below is
            // still scheduled.
            if (JsonHelper.hasNonNullKey(json, "uuid")) {
                r.setCode(0);
                r.setValue(new TrackedActivity(json));
            }
            // Schedule local push notification reminder
            LocalPushScheduler.scheduleRememberActivityAlerts(CGApplication.getInstance().getApplicationContext());
        } catch (Exception e) {
            AppLog.error(TAG, "Error ws registerActivity: " + e.getMessage());
            // Unlike the read methods, any exception here makes the method return null rather than
            // the failure Result, so callers must check for null as well as the code.
            r = null;
        }
        return r;
    }

    public static Result shareRide(TrackedActivity m) {
        Result r = new Result(-1, Result.unknownError());
        try {
            // Reuses buildMap and adds the driver flag from isStored() plus the start and end
            // addresses under the qr_ keys.
            HashMap params = buildMap(m);
            params.put("driver", m.isStored());
            params.put("qr_start", m.getStartAddress());
            params.put("qr_end", m.getEndAddress());
            String responseString = ApiClient.postMobileApi("activities/share_ride/", params);
            // Any body containing the substring "OK" counts as success without being parsed.
            // Otherwise the body must be a JSON object with no non-null "error". A non-JSON body
            // without "OK" throws and the method returns null. Success is reported with value 100,
            // not with an activity.
            if (responseString.contains("OK")) {
                r.setCode(0);
                r.setValue(100);
            } else {
                JSONObject json = new JSONObject(responseString);
                if (!JsonHelper.hasNonNullKey(json, "error")) {
                    r.setCode(0);
                    r.setValue(100);
                }
            }
            // Schedule local push notification reminder
            LocalPushScheduler.scheduleRememberActivityAlerts(CGApplication.getInstance().getApplicationContext());
        } catch (Exception e) {
            AppLog.error(TAG, "Error ws registerActivity: " + e.getMessage());
            r = null;
        }
        return r;


    }

    public static Result registerMultimodal(TrackedActivity m) {
        Result r = new Result(-1, Result.unknownError());
        try {
            // Totals start from the parent's own values, and each child's are added on top; only
            // created_at comes from the parent alone. For example, a parent of distance 2.5 with
            // one child of 1.0 sends distance 3.5.
            long timestamp = m.getCreatedAt();
            float distance = m.getDistance();
            int duration = m.getDuration();
            int cycles = m.getCycles();
            float calories = m.estimateCalories();
            float money = m.estimateCaloriesPerKm();
            float co2 = m.estimateCaloriesPerHour();
            for (TrackedActivity child : m.getChildActivities()) {
                distance += child.getDistance();
                duration += child.getDuration();
                cycles += child.getCycles();
                calories += child.estimateCalories();
                money += child.estimateCaloriesPerKm();
                co2  += child.estimateCaloriesPerHour();
            }
            HashMap params = new HashMap();
            params.put("distance", distance);
            params.put("duration", DateUtils.formatSeconds(duration));
            params.put("ciclos", cycles);
            params.put("created_at", DateUtils.formatMillis(timestamp, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
            params.put("co2", co2);
            params.put("euros_saving", money);
            // Calories are summed as floats and rounded once, so two legs of 10.4 give 21 rather
            // than the 20 that rounding each leg would give.
            params.put("calories", Math.round(calories));
            // The parent is sent as the first element of child_activities, followed by each child,
            // each encoded by buildJson. getChildActivities() is iterated twice, so a null list
            // throws and the method returns null.
            JSONArray children = new JSONArray();
            children.put(buildJson(m));
            for (TrackedActivity child : m.getChildActivities()) {
                children.put(buildJson(child));
            }
            params.put("child_activities", children);
            String responseString = ApiClient.postMobileApi("activities/multimodal/", params);
            JSONObject json = new JSONObject(responseString);
            if (JsonHelper.hasNonNullKey(json, "uuid")) {
                r.setCode(0);
                r.setValue(new TrackedActivity(json));
            }
            // Schedule local push notification reminder
            LocalPushScheduler.scheduleRememberActivityAlerts(CGApplication.getInstance().getApplicationContext());
        } catch (Exception e) {
            AppLog.error(TAG, "Error ws registerActivity: " + e.getMessage());
            r = null;
        }
        return r;
    }

    /**
     * Builds the same fields as buildMap as a JSONObject so it can be nested in a JSONArray, and
     * also adds the start and end addresses that buildMap leaves out.
     */
    private static JSONObject buildJson(TrackedActivity m) {
        JSONObject params = new JSONObject();
        try {
            params.put("activity_type", SportMath.getSportUuid(m.getActivityType()));
            params.put("distance", m.getDistance());
            params.put("duration", DateUtils.formatSeconds(m.getDuration()));
            params.put("ciclos", m.getCycles());
            params.put("created_at", DateUtils.formatMillis(m.getCreatedAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
            params.put("source", m.getSource());
            params.put("co2", m.estimateCaloriesPerHour());
            params.put("euros_saving", m.estimateCaloriesPerKm());
            params.put("calories", Math.round(m.estimateCalories()));
            params.put("qr_start", m.getStartAddress());
            params.put("qr_end", m.getEndAddress());
            List<TrackPoint> points = m.getPoints();
            if (points != null) {
                JSONObject obj = new JSONObject();
                obj.put("type", "LineString");
                JSONArray coordinates = new JSONArray();
                for (TrackPoint point : points) {
                    JSONArray point2 = new JSONArray();
                    point2.put(point.getLongitude());
                    point2.put(point.getLatitude());
                    coordinates.put(point2);
                }
                obj.put("coordinates", coordinates);
                params.put("route", obj);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Error ws commonRegisterActivity: " + e.getMessage());
        }
        return params;
    }

    public static Result updateActivity(TrackedActivity m) {
        Result r = new Result(-1, Result.unknownError());
        try {
            // The PATCH body starts from the shared base params and changes only the sport, cycles
            // and the three estimates. Distance, duration and route are left as stored on the
            // server.
            HashMap params = RequestParams.getBaseParams();
            params.put("activity_type", SportMath.getSportUuid(m.getActivityType()));
            params.put("ciclos", m.getCycles());
            params.put("co2", m.estimateCaloriesPerHour());
            params.put("euros_saving", m.estimateCaloriesPerKm());
            params.put("calories", Math.round(m.estimateCalories()));

            String responseString = ApiClient.patchMobileApi("activities/" + m.getUuid() + "/", params);
            JSONObject json = new JSONObject(responseString);
            TrackedActivity ride = new TrackedActivity(json);
            // Success (code 0, value 100) is set once the response parses into a TrackedActivity;
            // the parsed activity itself is not returned.
            r.setCode(0);
            r.setValue(100);

        } catch (Exception e) {
            AppLog.error(TAG, "Error ws on update method: " + e.getMessage());
        }
        return r;
    }
}
