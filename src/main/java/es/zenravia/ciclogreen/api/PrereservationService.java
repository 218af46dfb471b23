/*
 * Wraps the mobile API's carpooling prereservation endpoints (cancel, create, list, approve and
 * discard) as static calls that each return a Result. Each method starts from code -1 with the
 * unknown-error value and makes one request through ApiClient. It sets code 0 and a value only
 * once the reply looks successful. Any exception is logged under TAG, and whatever the Result
 * holds at that point is returned. The methods keep no state of their own, so they can be called
 * in any order.
 */
package es.zenravia.ciclogreen.api;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.api.parser.CarpoolingParser;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.carpooling.CarPoolingReservation;
import es.zenravia.ciclogreen.carpooling.CarpoolingRoutine;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.PagedResponse;
import es.zenravia.ciclogreen.model.Result;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrereservationService
{
    /**
     * Log tag passed to AppLog for every error this class reports.
     */
    private static final String TAG = "f";

    /**
     * Deletes the prereservation by its uuid and never reads the reply. Success therefore means
     * only that deleteMobileApi returned without throwing, which gives code 0 and the value
     * "Success".
     */
    public static Result passengerCancelRequest(CarPoolingReservation reservation)
    {
        Result result = new Result(-1, Result.unknownError());
        try
        {
            String endpoint = "carpooling/prereservations/"  + reservation.getUuid()  + "/";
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
     * Asks to prereserve carPooling's trip for the given routine on the calendar's day, sending
     * the trip uuid as the only body field. Success needs a non-null "uuid" in the reply, and the
     * value is then the string "Success" rather than a parsed object.
     */
    public static Result createPrereservation(Calendar calendar, CarPooling carPooling, CarpoolingRoutine carpoolingRoutine)
    {
        Result result = new Result(-1, Result.unknownError());
        try
        {
            // Calendar.MONTH counts from 0, hence the +1, so January becomes 1. Month and day are
            // not zero-padded, so day 5 of the third month gives ".../3/5/".
            String dateUrl = "carpooling/" + calendar.get(Calendar.YEAR)
                    + "/" + (calendar.get(Calendar.MONTH) + 1)
                    +  "/" + calendar.get(Calendar.DATE) + "/";

            String endpoint = dateUrl + "routines/" + carpoolingRoutine.getUuid() + "/prereserve/";

            HashMap<String, Object> params = new HashMap<>();
            params.put("trip", carPooling.getUuid());

            String response = ApiClient.postMobileApi(endpoint, params);
            JSONObject jObject  = new JSONObject(response);

            if (JsonHelper.hasNonNullKey(jObject, "uuid"))
            {
                result.setValue("Success");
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
     * Fetches one page of the prereservations list, newest first through the ordering parameter.
     */
    public static Result getPrereservations(int page)
    {
        Result result = new Result(-1, Result.unknownError());

        try
        {
            CGApplication.getInstance().getCompany().getUuid();

            String response = ApiClient.getMobileApi("carpooling/prereservations/?ordering=-created_at&page=" + page);
            JSONObject json = new JSONObject(response);
            PagedResponse pagedResponse = new PagedResponse(json);
            // The paged status is stored first, so a negative status comes back as the code with
            // the unknown-error value. A non-negative status is overwritten with 0, and the value
            // becomes the parsed list.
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
     * Approves the prereservation with an empty POST. When the reply carries a non-null "uuid", it
     * returns code 0 and the updated reservation built from that reply; otherwise it returns the
     * default code -1.
     */
    public static Result driverConfirmRequest(CarPoolingReservation reservation)
    {
        Result result = new Result(-1, Result.unknownError());

        try
        {
            String endpoint = "carpooling/prereservations/"  + reservation.getUuid()  + "/approve/";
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
     * Follows the same flow as driverConfirmRequest but posts to the discard action, returning the
     * reservation as the reply describes it.
     */
    public static Result driverCancelRequest(CarPoolingReservation reservation)
    {
        Result result = new Result(-1, Result.unknownError());

        try
        {
            CGApplication.getInstance().getCompany().getUuid();

            String endpoint = "carpooling/prereservations/"  + reservation.getUuid()  + "/discard/";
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
}
