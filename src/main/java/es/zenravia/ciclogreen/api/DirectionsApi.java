/*
 * Requests a route from a directions web service and wraps it in a Result. getDirections sends
 * origin, destination, optional waypoints, travel mode and a key as query parameters through
 * ApiClient.fetchUrlWithParams. It then parses the JSON reply into a GoogleRoute. Any exception,
 * such as a null origin or an unparsable body, is logged and returns the default code -1 Result.
 */
package es.zenravia.ciclogreen.api;

import java.util.HashMap;
import java.util.List;

import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.GoogleRoute;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.location.AddressLocation;

import org.json.JSONObject;

public class DirectionsApi {
    private static final String TAG = "n";

    /**
     * Coordinates use Java's default double-to-string form; for example, latitude 40.4 and
     * longitude -3.7 give "40.4,-3.7".
     */
    public static Result getDirections(AddressLocation origin, AddressLocation destination, List<AddressLocation> waypoints, String mode) {
        Result result = new Result(-1, Result.unknownError());
        try {
            // The endpoint can be overridden with the directions.url system property; otherwise
            // the Google Maps Directions JSON endpoint is used.
            String url = System.getProperty("directions.url", "https://maps.googleapis.com/maps/api/directions/json");
            HashMap<String, String> params = new HashMap<>();
            params.put("origin",origin.getLatitude()+","+origin.getLongitude());
            params.put("destination",destination.getLatitude()+","+destination.getLongitude());
            // Waypoints are joined with "|", so (1.0,2.0) and (3.0,4.0) give "1.0,2.0|3.0,4.0"; a
            // null or empty list leaves the parameter out.
            if (waypoints!=null && !waypoints.isEmpty()){
                String textList = "";
                for(AddressLocation address:waypoints){
                    textList += address.getLatitude()+","+address.getLongitude()+"|";
                }
                // drop the trailing separator
                textList = textList.substring(0,textList.length() - 1);
                params.put("waypoints",textList);
            }
            params.put("mode",mode);
            params.put("key","YOUR_GOOGLE_MAPS_API_KEY");
            String response = ApiClient.fetchUrlWithParams(url,params);
            JSONObject json = new JSONObject(response);
            GoogleRoute route = new GoogleRoute(json);
            // The code is the number of decoded route points, so a reply with no route gives code
            // 0 rather than a negative code.
            result.setCode(route.getPoints().size());
            result.setValue(route);
        } catch (Exception ex) {
            Logger.error(TAG, "Error ws getDirections: " + ex.getMessage());
        }
        return result;
    }
}
