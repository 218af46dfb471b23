/*
 * Manages the user's saved carpooling addresses through create, update, delete and paged list
 * calls on the mobile API. Create and update share buildMap. They succeed only when the reply
 * carries a non-null "uuid", and then they return the server's version of the address. Delete
 * succeeds on an empty body, and every failure leaves the initial -1 unknown-error Result.
 */
package es.zenravia.ciclogreen.api;

import es.zenravia.ciclogreen.api.parser.CarpoolingParser;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.carpooling.AddressLocation;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.PagedResponse;
import es.zenravia.ciclogreen.model.Result;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarpoolingWs {
    private static final String TAG = "e";

   public static Result addAddress(AddressLocation l) {
       Result r = new Result(-1, Result.unknownError());
       try {
           // The returned address is rebuilt from the server reply, so it carries the uuid the
           // server assigned.
           HashMap params = buildMap(l);
           String responseString = ApiClient.postMobileApi("carpooling/addresses/", params);
           JSONObject json = new JSONObject(responseString);
           if (JsonHelper.hasNonNullKey(json, "uuid")) {
               r.setValue(new AddressLocation(json));
               r.setCode(0);
           }
       } catch (Exception e) {
           AppLog.error(TAG, "Error ws add: " + e.getMessage());
       }
       return r;
   }

    /**
     * Sends the name, icon, address text and location as GeoJSON. getLocation() must be non-null,
     * or the calling method throws and returns the failure Result.
     */
    private static HashMap buildMap(AddressLocation l) {
        HashMap params = new HashMap();
        params.put("name", l.getName());
        params.put("icon", l.getIcon());
        params.put("address", l.getAddress());
        params.put("location", l.getLocation().toGeoJson());
        return params;
    }

    public static Result removeAddress(AddressLocation m) {
        Result r = new Result(-1, Result.unknownError());
        try {
            String url = "carpooling/addresses/"+m.getUuid()+"/";
            String responseString = ApiClient.deleteMobileApi(url);
            // Success is signalled with code 100, not 0, and only when the delete reply has no
            // body.
            if (responseString == null || responseString.isEmpty()) {
                r.setCode(100);
                r.setValue("Success");
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Error ws remove: " + e.getMessage());
        }
        return r;
    }

    public static Result updateAddress(AddressLocation m) {
        Result r = new Result(-1, Result.unknownError());
        try {
            String url = "carpooling/addresses/"+m.getUuid()+"/";
            HashMap params = buildMap(m);
            // The update body is the full field set plus the uuid, sent with PUT, so every field
            // is replaced, not only the changed ones.
            params.put("uuid", m.getUuid());
            String responseString = ApiClient.putMobileApi(url, params);
            JSONObject json = new JSONObject(responseString);
            if (JsonHelper.hasNonNullKey(json, "uuid")) {
                r.setValue(new AddressLocation(json));
                r.setCode(0);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Error ws update: " + e.getMessage());
        }
        return r;
    }

    public static Result getAddresses(int page) {
        Result r = new Result(-1, Result.unknownError());
        try {
            String responseString = ApiClient.getMobileApi("carpooling/addresses/?page=" + page);
            JSONObject json = new JSONObject(responseString);
            PagedResponse pr = new PagedResponse(json);
            // The page status becomes the code, and the address list is set only when that status
            // is non-negative.
            r.setCode(pr.getStatus());
            if(pr.getStatus()>=0){
                r.setValue(CarpoolingParser.parseLocations((JSONArray)pr.getResults()));
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Error ws getCarPoolingList: " + e.getMessage());
        }
        return r;

    }


}
