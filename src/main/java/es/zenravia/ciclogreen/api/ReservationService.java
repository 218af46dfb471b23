/*
 * Wraps the mobile API's confirmed-reservation endpoints and the passenger's seat request as
 * static calls that each return a Result. Each call builds an endpoint from a uuid, makes one
 * ApiClient request and reads the JSON reply. A non-null "uuid" in the reply marks success for the
 * approve, discard and seat calls, and the reply is then parsed into a CarPoolingReservation. The
 * list call relies on the paged status, and the delete call treats any non-throwing request as
 * success. Exceptions are logged under TAG, and whatever the Result holds at that point is
 * returned.
 */
package es.zenravia.ciclogreen.api;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.api.parser.CarpoolingParser;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.carpooling.CarPoolingReservation;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.PagedResponse;
import es.zenravia.ciclogreen.model.Result;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReservationService
{
    private static final String TAG = "g";

    /**
     * Approves a reservation with an empty POST. On a reply holding a non-null "uuid" it returns
     * code 0 and the reservation parsed from that reply; any other reply leaves code -1 and the
     * unknown-error value.
     */
    public static Result approveReservation(CarPoolingReservation reservation)
    {
        Result result = new Result(-1, Result.unknownError());

        try
        {
            String endpoint = "carpooling/reservations/"  + reservation.getUuid()  + "/approve/";
            String response = ApiClient.postMobileApiEmpty(endpoint);

            JSONObject json = new JSONObject(response);
            if (JsonHelper.hasNonNullKey(json, "uuid"))
            {
                CarPoolingReservation carpooling = new CarPoolingReservation(json);
                result.setValue(carpooling);
                result.setCode(0);
            }
        }
        catch (Exception e)
        {
            AppLog.error(TAG, "Error ws driverConfirmRequest: " + e.getMessage());
        }

        return result;
    }

    /**
     * Mirrors approveReservation but posts to the discard action.
     */
    public static Result discardReservation(CarPoolingReservation reservation)
    {
        Result result = new Result(-1, Result.unknownError());

        try
        {
            CGApplication.getInstance().getCompany().getUuid();

            String endpoint = "carpooling/reservations/"  + reservation.getUuid()  + "/discard/";
            String response = ApiClient.postMobileApiEmpty(endpoint);

            JSONObject json = new JSONObject(response);
            if (JsonHelper.hasNonNullKey(json, "uuid"))
            {
                CarPoolingReservation carpooling = new CarPoolingReservation(json);
                result.setValue(carpooling);
                result.setCode(0);
            }
        }
        catch (Exception e)
        {
            AppLog.error(TAG, "Error ws driverCancelRequest: " + e.getMessage());
        }

        return result;
    }

    /**
     * Fetches one page of reservations, newest first.
     */
    public static Result getReservations(int page)
    {
        Result result = new Result(-1, Result.unknownError());

        try
        {
            CGApplication.getInstance().getCompany().getUuid();

            String response = ApiClient.getMobileApi("carpooling/reservations?ordering=-created_at&page=" + page);
            JSONObject json = new JSONObject(response);
            PagedResponse pagedResponse = new PagedResponse(json);
            // A negative paged status stays as the returned code with the unknown-error value. A
            // non-negative status is replaced by 0 once the list has been parsed.
            result.setCode(pagedResponse.getStatus());

            if (pagedResponse.getStatus() >= 0)
            {
                JSONArray jArray = (JSONArray)pagedResponse.getResults();
                result.setValue(CarpoolingParser.parseCarpoolingList(jArray));
                result.setCode(0);
            }
        }
        catch (Exception e)
        {
            AppLog.error(TAG, "Error ws getList: " + e.getMessage());
        }

        return result;
    }

    /**
     * Deletes the reservation and ignores the reply body, so code 0 with "Success" only means the
     * request did not throw.
     */
    public static Result cancelReservation(CarPoolingReservation reservation)
    {
        Result result = new Result(-1, Result.unknownError());
        try
        {
            String endpoint = "carpooling/reservations/"  + reservation.getUuid()  + "/";
            ApiClient.deleteMobileApi(endpoint);

            result.setValue("Success");
            result.setCode(0);
        }
        catch (Exception e)
        {
            AppLog.error(TAG, "Error ws passengerCancelRequest: " + e.getMessage());
        }

        return result;
    }

    /**
     * Requests a seat on trip uuid for the given routine, sending the date formatted as
     * yyyy-MM-dd.
     */
    public static Result requestSeat(String uuid, String routine, Date date)
    {
        Result result = new Result(-1, Result.unknownError());

        try
        {
            String endpoint = "carpooling/trips/" + uuid + "/reserve/";

            HashMap<String, Object> params = new HashMap<>();
            params.put("routine", routine);
            params.put("date", DateUtils.formatDate(date, "yyyy-MM-dd"));

            String response = ApiClient.postMobileApi(endpoint, params);
            JSONObject jObject  = new JSONObject(response);

            // Errors
            if (JsonHelper.hasNonNullKey(jObject, "non_field_errors"))
            {
                // The error list is checked before "uuid", so a reply with non_field_errors never
                // yields a reservation. Only an entry containing "is full" changes the result, to
                // code -65 with the value "is full"; any other errors leave code -1. Each entry is
                // cast to String, so a non-string entry throws and ends in the catch.
                JSONArray jErrors = jObject.getJSONArray("non_field_errors");

                for (int i = 0, len = jErrors.length(); i < len; i++)
                {
                    String sError = (String) jErrors.get(i);
                    if (sError.contains("is full"))
                    {
                        result.setValue("is full");
                        result.setCode(-65);
                    }
                }
            }
            else if (JsonHelper.hasNonNullKey(jObject, "uuid"))
            {
                // Success path: the reply itself is parsed as the new reservation, and code
                // becomes 0.
                result.setValue(new CarPoolingReservation(jObject));
                result.setCode(0);
            }
        }
        catch (Exception e)
        {
            AppLog.error(TAG, "Error ws passengerRequestSeat: " + e.getMessage());
        }

        return result;
    }
}
