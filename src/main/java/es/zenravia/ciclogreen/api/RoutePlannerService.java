/*
 * Saves and deletes planned routes through the app-request endpoint. add flattens a Route onto the
 * base parameters: scalar metrics, departure and arrival points as nested JSON objects, and stops
 * and track as JSON arrays of point objects. remove sends only the route's uuid. Both pass the
 * reply to JsonHelper.parseResult and copy its code. On success, add returns a Route rebuilt from
 * the server's value and remove returns 100; on failure both return the parsed value, and
 * exceptions leave code -1.
 */
package es.zenravia.ciclogreen.api;

import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.Route;
import es.zenravia.ciclogreen.model.location.AddressLocation;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoutePlannerService {

    private static final String TAG = "s";

    public static Result add(Route route) {
        Result result = new Result(-1, Result.unknownError());
        try {
            HashMap<String, Object> params = RequestParams.getBaseParams();
            // Keys are sent exactly as written (for example "rythm" for getRhythm and "ciclos" for
            // getCycles), so renaming a key changes the request body.
            params.put("method", route.getMethod());
            params.put("ciclos", route.getCycles());
            params.put("distance", route.getDistance());
            params.put("duration", route.getDuration());
            params.put("rythm", route.getRhythm());
            params.put("co2", route.getCo2());
            params.put("eur", route.getEuros());

            JSONObject jsonDeparturePoint = new JSONObject();
            // The end points keep whatever types their getters return. Stops and track below turn
            // each value into a string with + "", so a null address is sent there as the text
            // "null".
            jsonDeparturePoint.put("latitude", route.getDeparturePoint().getLatitude());
            jsonDeparturePoint.put("longitude", route.getDeparturePoint().getLongitude());
            jsonDeparturePoint.put("address", route.getDeparturePoint().getAddress());
            params.put("departure_point", jsonDeparturePoint);

            JSONObject jsonArrivalPoint = new JSONObject();
            jsonArrivalPoint.put("latitude", route.getArrivalPoint().getLatitude());
            jsonArrivalPoint.put("longitude", route.getArrivalPoint().getLongitude());
            jsonArrivalPoint.put("address", route.getArrivalPoint().getAddress());
            params.put("arrival_point", jsonArrivalPoint);

            JSONArray jsonStops = new JSONArray();
            // An empty stop list still sends "stops" as an empty array.
            for (AddressLocation stop : route.getStops()) {
                JSONObject jsonStop = new JSONObject();
                jsonStop.put("latitude", stop.getLatitude() + "");
                jsonStop.put("longitude", stop.getLongitude() + "");
                jsonStop.put("address", stop.getAddress() + "");
                jsonStops.put(jsonStop);
            }
            params.put("stops", jsonStops);

            JSONArray jsonTrack = new JSONArray();
            // Track points keep the list order from getTrack in the array.
            for (AddressLocation geopoint : route.getTrack()) {
                JSONObject jsonGeopoint = new JSONObject();
                jsonGeopoint.put("latitude", geopoint.getLatitude() + "");
                jsonGeopoint.put("longitude", geopoint.getLongitude() + "");
                jsonGeopoint.put("address", geopoint.getAddress() + "");
                jsonTrack.put(jsonGeopoint);
            }
            params.put("track", jsonTrack);

            String response = ApiClient.postAppRequest("routerplanner/add", params);
            JSONObject resultObject = new JSONObject(response);
            Result serviceResult = JsonHelper.parseResult(resultObject);
            result.setCode(serviceResult.getCode());
            if (serviceResult.getCode() >= 0) {
                // The success value must be a JSONObject. If the cast or the Route constructor
                // throws, the code copied above stays but the value remains the unknown-error
                // default.
                result.setValue(new Route((JSONObject) serviceResult.getValue()));
            } else {
                result.setValue(serviceResult.getValue());
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error ws add: " + e.getMessage());
        }
        return result;
    }

    public static Result remove(Route route) {
        Result result = new Result(-1, Result.unknownError());
        try {
            HashMap<String, Object> params = RequestParams.getBaseParams();
            // The uuid is turned into a string with + "", so a null uuid is sent as "null".
            params.put("itemId", route.getUuid() + "");
            String response = ApiClient.postAppRequest("routerplanner/remove", params);
            JSONObject resultObject = new JSONObject(response);
            Result serviceResult = JsonHelper.parseResult(resultObject);
            result.setCode(serviceResult.getCode());
            if (serviceResult.getCode() >= 0) {
                // As in the other services, the success value is the fixed number 100, not data
                // from the reply.
                result.setValue(100);
            } else {
                result.setValue(serviceResult.getValue());
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error ws remove: " + e.getMessage());
        }
        return result;
    }

}
