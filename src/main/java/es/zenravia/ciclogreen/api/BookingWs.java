/*
 * Handles asset bookings for the current user: booking, cancelling, reading one booking, listing
 * available assets and the user's bookings, returning an asset and reporting a fault. Every URL is
 * built under the logged-in user's uuid, taken from the application instance at call time.
 * Responses are accepted when they carry "confirmation_code", or through PagedResponse for lists.
 * The default is a Result of code -1 with an unknown-error value.
 */
package es.zenravia.ciclogreen.api;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.api.parser.BookingParser;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.data.booking.BookingDate;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.PagedResponse;
import es.zenravia.ciclogreen.model.Result;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingWs {
    private static final String TAG = "d";

    /**
     * Books asset uuid for either a start/return range, an explicit list of dates, or both. Each
     * parameter is sent only when it is non-null.
     */
    public static Result book(String uuid, Date start, Date until, List<Date> dates) {
        Result r = new Result(-1, Result.unknownError());
        try {
            // If there is no current user, the call throws here and is caught, so the default
            // failure Result is returned.
            String url = CGApplication.getInstance().getUser().getUuid()+"/booking/";
            HashMap params = new HashMap();
            params.put("asset", uuid);
            if(start!=null) {
                params.put("start_date", DateUtils.formatDate(start, "yyyy-MM-dd"));
            }
            if(until!=null) {
                params.put("return_date", DateUtils.formatDate(until, "yyyy-MM-dd"));
            }
            if(dates!=null){
                params.put("dates", joinDates(dates));
            }
            String responseString = ApiClient.postMobileApi(url, params);
            AppLog.debug(TAG, "responseString: "+responseString);

            JSONObject json = new JSONObject(responseString);
            // Outcomes are checked in order. A confirmation code gives code 0 with the booking. A
            // "uuid" message containing "already exists" gives -66. A "non_field_errors" entry
            // containing "not available" gives -55. Anything else keeps -1.
            if (JsonHelper.hasNonNullKey(json, "confirmation_code")) {
                r.setValue(new BookingDate(json));
                r.setCode(0);
            } else if (JsonHelper.hasNonNullKey(json, "uuid")) {
                String errorString = json.getString("uuid");
                if (errorString.contains("already exists")) {
                    r.setValue("already exists");
                    r.setCode(-66);
                }
            }else if (JsonHelper.hasNonNullKey(json, "non_field_errors")) {
                JSONArray nonFieldErrorsArray = json.getJSONArray("non_field_errors");
                int max = nonFieldErrorsArray.length();
                for (int i = 0; i < max; i++) {
                    // Every entry is cast to String, so a non-string entry throws and ends up in
                    // the catch. Entries without "not available" are ignored.
                    String errorString = (String)nonFieldErrorsArray.get(i);
                    if (errorString.contains("not available")) {
                        r.setValue("not available");
                        r.setCode(-55);
                    }
                }

            }
        } catch (Exception e) {
            AppLog.error(TAG, "Error ws book: " + e.getMessage());
        }
        return r;
    }

    public static Result cancelBooking(String uuid) {
        Result r = new Result(-1, Result.unknownError());
        try {
            String url = CGApplication.getInstance().getUser().getUuid()+"/booking/"+uuid+"/";
            String responseString = ApiClient.deleteMobileApi(url);
            // Only an empty or null body counts as a cancelled booking, and success uses code 100
            // rather than 0; any body text keeps the failure Result.
            if (responseString == null || responseString.isEmpty()) {
                r.setCode(100);
                r.setValue("Success");
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Error ws cancel: " + e.getMessage());
        }
        return r;
    }


    // Each date is preceded by a comma
    private static String joinDates(List<Date> dates) {
        // Because of the leading comma, dates D1 and D2 give ",D1,D2", and an empty list gives the
        // empty string, which book still sends as "dates".
        String joint = "";
        for(Date date : dates) {
            joint += ","+DateUtils.formatDate(date, "yyyy-MM-dd");
        }
        return joint;
    }

    public static Result getBooking(String uuid) {
        Result r = new Result(-1, Result.unknownError());
        try {
            String url = CGApplication.getInstance().getUser().getUuid()+"/booking/"+uuid+"/";
            String responseString = ApiClient.getMobileApi(url);
            JSONObject json = new JSONObject(responseString);
            if (JsonHelper.hasNonNullKey(json, "confirmation_code")) {
                r.setValue(new BookingDate(json));
                r.setCode(0);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Error ws giveback: " + e.getMessage());
        }
        return r;
    }

    public static Result getAvailableAssets(int page, Date startDay, Date endDay, List<Date> reservedDays) {
        Result r = new Result(-1, Result.unknownError());
        try {
            String url = CGApplication.getInstance().getUser().getUuid()+"/assets/availablity/?page=" + page;

            // The date filter is added only when both ends are given; passing just one of them
            // lists without any date restriction.
            if(startDay!=null && endDay!=null) {
                url+="&from_date="+DateUtils.formatDate(startDay, "yyyy-MM-dd");
                url+="&until_date="+DateUtils.formatDate(endDay, "yyyy-MM-dd");

            }
            String responseString = ApiClient.getMobileApi(url);
            JSONObject json = new JSONObject(responseString);
            PagedResponse pr = new PagedResponse(json);
            r.setCode(pr.getStatus());
            if(pr.getStatus()>=0){
                r.setValue(BookingParser.parseBookings((JSONArray)pr.getResults()));
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Error ws getList: " + e.getMessage());
        }
        return r;
    }

    public static Result getBookedList(int page) {
        Result r = new Result(-1, Result.unknownError());
        try {
            String url = CGApplication.getInstance().getUser().getUuid()+"/booking/?page="+page;
            String responseString = ApiClient.getMobileApi(url);
            JSONObject json = new JSONObject(responseString);
            PagedResponse pr = new PagedResponse(json);
            r.setCode(pr.getStatus());
            if(pr.getStatus()>=0){
                // Booked entries are parsed with parseBookingDates, whereas the availability list
                // uses parseBookings.
                r.setValue(BookingParser.parseBookingDates((JSONArray)pr.getResults()));
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Error ws getList booked: " + e.getMessage());
        }
        return r;
    }

    public static Result giveBack(String uuid) {
        Result r = new Result(-1, Result.unknownError());
        try {
            String url = CGApplication.getInstance().getUser().getUuid()+"/booking/"+uuid+"/return_asset/";
            // Returning an asset is an empty POST, and success needs the updated booking with its
            // confirmation code.
            String responseString = ApiClient.postMobileApiEmpty(url);
            JSONObject json = new JSONObject(responseString);
            if (JsonHelper.hasNonNullKey(json, "confirmation_code")) {
                r.setValue(new BookingDate(json));
                r.setCode(0);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Error ws giveback: " + e.getMessage());
        }
        return r;
    }

    public static Result reportFlaw(BookingDate b, String text) {
        Result r = new Result(-1, Result.unknownError());
        try {
            String userUuid = CGApplication.getInstance().getUser().getUuid();
            // The report path uses the booked asset's uuid, not the booking's, and the user's uuid
            // is sent again in the body.
            String url = userUuid+"/booking/"+b.getAsset().getUuid()+"/report/";
            HashMap params = new HashMap();
            params.put("uuid", userUuid);
            params.put("report", text);
            String responseString = ApiClient.postMobileApi(url, params);
            JSONObject json = new JSONObject(responseString);
            if (JsonHelper.hasNonNullKey(json, "confirmation_code")) {
                r.setValue(new BookingDate(json));
                r.setCode(0);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Error ws send flaw: " + e.getMessage());
        }
        return r;
    }
}
