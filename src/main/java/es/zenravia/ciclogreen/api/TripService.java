/*
 * Sends carpooling trips to the mobile API and reads them back: create, fetch one, list a day's
 * trips, find matching routines, update and remove. Create and update share buildTripParams. It
 * turns a CarPooling into a request map, deciding between a one-time trip and a recurrent one from
 * the trip date. Date-scoped reads put the calendar day into the path as year/month/day. Removal
 * tries a DELETE first and, when the reply has a body, falls back to deactivateTrip, which PUTs
 * the schedule again with an end date of yesterday. Each call starts from code -1 and logs
 * exceptions under TAG.
 */
package es.zenravia.ciclogreen.api;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.api.parser.CarpoolingParser;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.carpooling.CarpoolingRoutine;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.PagedResponse;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.user.BaseUser;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripService
{
    private static final String TAG = "h";

    /**
     * Builds the body for creating or updating a trip. It copies the route, the departure window,
     * the schedule, the car and the trip figures from carpooling, and it puts company_uuid under
     * "company".
     */
    private static HashMap buildTripParams(CarPooling carpooling, String company_uuid)
    {
        Map<String, Object> params = new HashMap<>();

        // Departure and arrival points are sent as GeoJSON from toGeoJson, while their texts go as
        // separate fields.
        params.put("departure_point", carpooling.getDeparturePoint().toGeoJson());
        params.put("departure_text",  carpooling.getDepartureText());

        params.put("departure_time_start", carpooling.getDepartureTimeStart());
        params.put("departure_time_end",  carpooling.getDepartureTimeEnd());

        params.put("arrival_point", carpooling.getArrivalPoint().toGeoJson());
        params.put("arrival_text",  carpooling.getArrivalText());

        // A positive trip date marks a one-time trip. The date is sent as yyyy-MM-dd, and the
        // weekday list is sent empty.
        if (carpooling.getTripDate() > 0)
        {
            params.put("trip_date", DateUtils.formatMillis(carpooling.getTripDate(), "yyyy-MM-dd"));
            params.put("trip_type", "one_time");
            params.put("days_of_the_week", new JSONArray());
        }
        else
        {
            // trip_date: null
            params.put("trip_date", null);
            // Otherwise the trip is recurrent, and the trip_date key is kept in the map with a
            // null value. Weekday names are added in Monday-to-Sunday order, so Monday and Friday
            // flags give ["monday","friday"], and no flags give an empty array.
            params.put("trip_type", "recurrent");

            JSONArray jArray = new JSONArray();
            if (carpooling.isMonday()) {jArray.put("monday");}
            if (carpooling.isTuesday()) {jArray.put("tuesday");}
            if (carpooling.isWednesday()) {jArray.put("wednesday");}
            if (carpooling.isThursday()) {jArray.put("thursday");}
            if (carpooling.isFriday()) {jArray.put("friday");}
            if (carpooling.isSaturday()) {jArray.put("saturday");}
            if (carpooling.isSunday()) {jArray.put("sunday");}
            params.put("days_of_the_week", jArray);

        }

        // end_date is added only for a positive value; otherwise the key is absent from the body.
        if (carpooling.getEndDate() > 0)
        {
            params.put("end_date", DateUtils.formatMillis(carpooling.getEndDate(), "yyyy-MM-dd"));
        }


        params.put("company", company_uuid);
        // An empty car name or comment is sent as "---" instead of an empty string. A null name or
        // comment throws NullPointerException at isEmpty, and the calling method catches it.
        params.put("car_brand", carpooling.getCar().getName().isEmpty() ? "---" : carpooling.getCar().getName());
        params.put("car_model", carpooling.getCar().getComment().isEmpty() ? "---" : carpooling.getCar().getComment());
        params.put("description", carpooling.getDescription());

        params.put("ciclos", carpooling.getCycles());

        params.put("co2", carpooling.getCo2());
        params.put("saving", carpooling.getSaving());
        params.put("seats",  carpooling.getSeats());
        params.put("distance",  carpooling.getDistance());


        // The cast holds because params was created as a HashMap.
        return (HashMap) params;
    }

    /**
     * Creates a trip for the current application company. On a reply with a non-null "uuid", it
     * builds the CarPooling from the reply and attaches a BaseUser made from the current
     * application user before returning it with code 0.
     */
    public static Result addTrip(CarPooling carpooling)
    {
        Result result = new Result(-1, Result.unknownError());

        try
        {
            String company_uuid = CGApplication.getInstance().getCompany().getUuid();
            String endPoint = "carpooling/trips/";

            HashMap<String, Object> params = buildTripParams(carpooling, company_uuid);

            String response = ApiClient.postMobileApi(endPoint, params);
            JSONObject jObject  = new JSONObject(response);

            if (JsonHelper.hasNonNullKey(jObject, "uuid"))
            {
                CarPooling carPooling = new CarPooling(jObject, 1);
                carPooling.setUser(new BaseUser(CGApplication.getInstance().getUser()));

                result.setValue(carPooling);
                result.setCode(0);
            }
        }
        catch (Exception e)
        {
            AppLog.error(TAG, "Error ws add: " + e.getMessage());
        }

        return result;
    }

    /**
     * Fetches one trip as it stands on the calendar's day. Calendar.MONTH is zero-based, hence the
     * +1. Success needs a non-null "uuid" in the reply.
     */
    public static Result getTrip(String uuid, final Calendar calendar)
    {
        Result result = new Result(-1, Result.unknownError());

        try
        {
            String dateUrl = "carpooling/" + calendar.get(Calendar.YEAR)
                    + "/" + (calendar.get(Calendar.MONTH) + 1)
                    +  "/" + calendar.get(Calendar.DATE) + "/";

            String endpoint = dateUrl + "trips/" + uuid + "/";
            String response = ApiClient.getMobileApi(endpoint);

            JSONObject results = new JSONObject(response);

            if (JsonHelper.hasNonNullKey(results, "uuid"))
            {
                CarPooling carPooling = new CarPooling(results, 1);

                result.setValue(carPooling);
                result.setCode(0);
            }
        }
        catch (Exception e)
        {
            AppLog.error(TAG, "Error ws getCarPoolingList: " + e.getMessage());
        }

        return result;
    }

    /**
     * Lists the current user's trips for the calendar's day, filtered through publisher__uuid and
     * paged. The code is left as the paged status rather than reset to 0, so a successful call
     * returns that non-negative status with the parsed list.
     */
    public static Result getTrips(Calendar calendar, int page)
    {
        Result result = new Result(-1, Result.unknownError());

        try
        {
            String dateUrl = "carpooling/" + calendar.get(Calendar.YEAR)
                    + "/" + (calendar.get(Calendar.MONTH) + 1)
                    + "/" + calendar.get(Calendar.DATE) + "/";

            String endpoint = dateUrl + "trips/?page=" + page;

            String user_uuid = CGApplication.getInstance().getUser().getUuid();
            endpoint += "&publisher__uuid=" + user_uuid;

            String response = ApiClient.getMobileApi(endpoint);
            JSONObject jResponse = new JSONObject(response);
            PagedResponse pagedResponse = new PagedResponse(jResponse);
            result.setCode(pagedResponse.getStatus());

            if (pagedResponse.getStatus() >= 0)
            {
                JSONArray jArray = (JSONArray)pagedResponse.getResults();
                List<CarPooling> carpooling = CarpoolingParser.parseCarpoolings(jArray, 1);
                result.setValue(carpooling);
            }
        }
        catch (Exception e)
        {
            AppLog.error(TAG, "Error ws getCarPoolingList: " + e.getMessage());
        }

        return result;
    }

    /**
     * Finds routines that match the given trip on the calendar's day. The reply is read as a bare
     * JSON array rather than a paged object, so a reply that is not an array throws and leaves
     * code -1. Any parsed list is returned with code 0.
     */
    public static Result getMatchingRoutines(CarpoolingRoutine carpooling, Calendar calendar, int page)
    {
        Result result = new Result(-1, Result.unknownError());

        try
        {
            String dateUrl = "carpooling/" + calendar.get(Calendar.YEAR)
                    + "/" + (calendar.get(Calendar.MONTH) + 1)
                    + "/" + calendar.get(Calendar.DATE) + "/";

            String endpoint = dateUrl + "trips/" + carpooling.getUuid() + "/search_routines/?page=" + page;

            String response = ApiClient.getMobileApi(endpoint);
            JSONArray jArray = new JSONArray(response);

            List<CarPooling> matchList = CarpoolingParser.parseCarpoolings(jArray, 0);
            result.setValue(matchList);
            result.setCode(0);
        }
        catch (Exception e)
        {
            AppLog.error(TAG, "Error ws getMatchList: " + e.getMessage());
        }

        return result;
    }

    // Ends the trip by setting its end date to yesterday
    public static Result deactivateTrip(CarPooling carPooling)
    {
        Result result = new Result(-1, Result.unknownError());

        try
        {
            String endPoint = "carpooling/trips/" + carPooling.getUuid() + "/";

            // The body repeats only the route and schedule fields that buildTripParams produces,
            // plus end_date. Company, car, description, seats and the trip figures are not sent.
            Map<String, Object> params = new HashMap<>();

            params.put("departure_point", carPooling.getDeparturePoint().toGeoJson());
            params.put("departure_text",  carPooling.getDepartureText());
            params.put("departure_time_start", carPooling.getDepartureTimeStart());
            params.put("departure_time_end",  carPooling.getDepartureTimeEnd());
            params.put("arrival_point", carPooling.getArrivalPoint().toGeoJson());
            params.put("arrival_text",  carPooling.getArrivalText());

            // Yesterday comes from the device clock. Calendar.add rolls across month and year
            // boundaries, so the first day of a year yields the last day of the previous year.
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            params.put("end_date", DateUtils.formatDate(yesterday.getTime(), "yyyy-MM-dd"));

            if (carPooling.getTripDate() > 0)
            {
                params.put("trip_date", DateUtils.formatMillis(carPooling.getTripDate(), "yyyy-MM-dd"));
                params.put("trip_type", "one_time");
                params.put("days_of_the_week", new JSONArray());
            }
            else
            {
                // trip_date: null
                params.put("trip_date", null);
                params.put("trip_type", "recurrent");

                JSONArray jArray = new JSONArray();
                if (carPooling.isMonday()) {jArray.put("monday");}
                if (carPooling.isTuesday()) {jArray.put("tuesday");}
                if (carPooling.isWednesday()) {jArray.put("wednesday");}
                if (carPooling.isThursday()) {jArray.put("thursday");}
                if (carPooling.isFriday()) {jArray.put("friday");}
                if (carPooling.isSaturday()) {jArray.put("saturday");}
                if (carPooling.isSunday()) {jArray.put("sunday");}
                params.put("days_of_the_week", jArray);
            }

            String response = ApiClient.putMobileApi(endPoint, (HashMap) params);
            JSONObject jObject  = new JSONObject(response);

            if (JsonHelper.hasNonNullKey(jObject, "uuid"))
            {

                // Success here is code 100 with "Success", not 0. A reply without "uuid" leaves
                // code -1.
                result.setCode(100);
                result.setValue("Success");
            }
        }
        catch (Exception e)
        {
            AppLog.error(TAG, "Error ws remove: " + e.getMessage());
        }

        return result;
    }

    /**
     * Deletes the trip and treats a null or empty reply as success, giving code 100 with
     * "Success".
     */
    public static Result removeTrip(CarPooling carPooling)
    {
        Result result = new Result(-1, Result.unknownError());
        try
        {
            String endPoint = "carpooling/trips/" + carPooling.getUuid() + "/";
            String response = ApiClient.deleteMobileApi(endPoint);

            // A non-empty response means the trip could not be deleted, so it is deactivated instead
            if (response == null || response.isEmpty())
            {
                result.setCode(100);
                result.setValue("Success");
            }
            else
            {
                // The whole result is replaced by deactivateTrip's result, so the caller gets 100
                // or -1 from that PUT.
                result = deactivateTrip(carPooling);
            }
        }
        catch (Exception e)
        {
            AppLog.error(TAG, "Error ws remove: " + e.getMessage());
        }

        return result;
    }

    /**
     * Replaces a trip with a PUT of the full buildTripParams body for the current company. On a
     * reply with a non-null "uuid", it returns the trip rebuilt from the reply, with the current
     * user attached, and code 0.
     */
    public static Result updateTrip(CarPooling carPooling)
    {
        Result result = new Result(-1, Result.unknownError());

        try
        {
            String company_uuid = CGApplication.getInstance().getCompany().getUuid();
            String endPoint = "carpooling/trips/" + carPooling.getUuid() + "/";

            Map<String, Object> params = buildTripParams(carPooling, company_uuid);
            // The trip's own uuid is added only for updates; addTrip's body has no "uuid" key.
            params.put("uuid", carPooling.getUuid());

            String response = ApiClient.putMobileApi(endPoint, (HashMap) params);
            JSONObject jObject  = new JSONObject(response);

            if (JsonHelper.hasNonNullKey(jObject, "uuid"))
            {
                CarPooling carPooling_res = new CarPooling(jObject, 1);
                carPooling_res.setUser(new BaseUser(CGApplication.getInstance().getUser()));

                result.setValue(carPooling_res);
                result.setCode(0);
            }
        }
        catch (Exception e)
        {
            AppLog.error(TAG, "Error ws update: " + e.getMessage());
        }

        return result;
    }
}
