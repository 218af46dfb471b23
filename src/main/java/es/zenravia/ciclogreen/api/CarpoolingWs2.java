package es.zenravia.ciclogreen.api;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.PagedResponse;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.carpooling.CarpoolingRoutine;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.api.parser.CarpoolingParser;
import es.zenravia.ciclogreen.api.parser.JsonHelper;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Web Service de carpooling
 */
public class CarpoolingWs2 {

    private static final String logTag = "i";

    /**
     * Construye y rellena un HashMap con todos los parámetros que intervienen en una CarPooling
     * y los valores de la CarPooling actual
     * @param carpooling    CarPooling origen para construir el mapa
     * @param company       Empresa del usuario
     * @return              HashMap con toda la información de la CarPooling
     */
    private static HashMap buildRoutineParams(CarPooling carpooling, String company) {
        // Builds the shared payload for create and update. A one-off trip and a recurring trip are
        // told apart only by getTripDate() being above zero.
        HashMap params = new HashMap();

        params.put("departure_point", carpooling.getDeparturePoint().toGeoJson());
        params.put("departure_text", carpooling.getDepartureText());
        params.put("departure_time_start", carpooling.getDepartureTimeStart());
        params.put("departure_time_end", carpooling.getDepartureTimeEnd());
        params.put("arrival_point", carpooling.getArrivalPoint().toGeoJson());
        params.put("arrival_text", carpooling.getArrivalText());
        // A trip date above zero marks a one-off trip. That path sends an empty weekday array, and
        // the recurring path sends a null specific_date, so the two sets of fields never both
        // carry data.
        if (carpooling.getTripDate() > 0l) {
            // Viaje puntual
            params.put("specific_date", DateUtils.formatMillis(carpooling.getTripDate(), "yyyy-MM-dd"));
            params.put("trip_type", "one_time");
            params.put("days_of_the_week", new JSONArray());
        }
        else {
            // Viaje recurrente
            params.put("specific_date", null);
            params.put("trip_type", "recurrent");

            // Create the week day's array
            JSONArray weekDays = new JSONArray();
            // Days are added in Monday-to-Sunday order, and only the flagged ones go in. If no day
            // is set, the array is sent empty and is still marked recurrent.
            if (carpooling.isMonday()) {
                weekDays.put("monday");
            }
            if (carpooling.isTuesday()) {
                weekDays.put("tuesday");
            }
            if (carpooling.isWednesday()) {
                weekDays.put("wednesday");
            }
            if (carpooling.isThursday()) {
                weekDays.put("thursday");
            }
            if (carpooling.isFriday()) {
                weekDays.put("friday");
            }
            if (carpooling.isSaturday()) {
                weekDays.put("saturday");
            }
            if (carpooling.isSunday()) {
                weekDays.put("sunday");
            }
            params.put("days_of_the_week", weekDays);
        }

        // end_date is left out entirely when it is zero or below, rather than sent as null.
        if(carpooling.getEndDate() > 0) {
            params.put("end_date", DateUtils.formatMillis(carpooling.getEndDate(), "yyyy-MM-dd"));
        }
        // company is put last. The caller passes a uuid, so this map never holds a company object.
        params.put("company", company);

        return params;
    }

    /**
     * Llamada web service para insertar un nuevo carpooling
     * @param carpooling a insertar
     * @return resultado de la llamada
     */
    public static Result addRoutine(CarPooling carpooling) {
        // Every call in this class starts from code -1 with the unknown error. That result is what
        // comes back if the request throws or the reply lacks the expected key.
        Result result = new Result(-1, Result.unknownError());

        try {
            String company = CGApplication.getInstance().getCompany().getUuid();
            String apiMethod = "carpooling/routines/";

            HashMap params = buildRoutineParams(carpooling, company);

            String jsonResponse = ApiClient.postMobileApi(apiMethod, params);

            JSONObject object = new JSONObject(jsonResponse);
            // The call counts as successful only when the reply carries a non-null uuid. Any other
            // body leaves the -1 result.
            if(JsonHelper.hasNonNullKey(object, "uuid")) {
                // The second argument 0 is passed here as it is in the other single-routine
                // parses; getMatchList passes 1.
                CarpoolingRoutine newCarpooling = new CarPooling(object, 0);
                // The current user is attached locally to the new routine, whatever the reply body
                // held.
                newCarpooling.setUser(new BaseUser(CGApplication.getInstance().getUser()));
                result.setValue(newCarpooling);
                result.setCode(0);
            }
        }
        catch(Exception e) {
            Logger.error(logTag, "Error ws add: " + e.getMessage());
        }

        return result;
    }

    /**
     * Llamada web service para obtener una ruta concreta en una fecha
     *
     * @param id    Identificador de la ruta
     * @param date  Fecha de la consulta
     * @return Resultado de la llamada
     */
    public static Result getRoutineList(String id, Calendar date) {
        Result result = new Result(-1, Result.unknownError());

        try {
            // Calendar.MONTH is zero-based, hence the +1. For example, 5 March 2024 gives
            // "carpooling/2024/3/5/", with no zero-padding.
            String apiDate = "carpooling/" + date.get(Calendar.YEAR) + "/" + (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.DATE) + "/";
            String apiMethod = apiDate + "routines/" + id + "/";
            String jsonResponse = ApiClient.getMobileApi(apiMethod);
            JSONObject json = new JSONObject(jsonResponse);

            if (JsonHelper.hasNonNullKey(json, "uuid")) {
                CarPooling trip = new CarPooling(json, 0);
                result.setValue(trip);
                result.setCode(0);
            }
        }
        catch(Exception e) {
            Logger.error(logTag, "Error ws getList: " + e.getMessage());
        }

        return result;
    }

    /** Genera la llamada a la URL del web Service de cotxeo
     *
     * @param date
     * @param page
     * @return
     */
    public static Result getCarpoolingList(Calendar date, int page) {
        Result result = new Result(-1, Result.unknownError());

        try {
            // carpooling/year/month/day/
            String apiDate = "carpooling/" + date.get(Calendar.YEAR) + "/" + (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.DATE) + "/";
            // The page number is put into the query string as given and is not checked.
            String apiMethod = apiDate + "routines/?page=" + page;
            // The query is narrowed to the current user's uuid, so only that user's routines for
            // the date are listed.
            String apiMethod2 = apiMethod + "&user__uuid=" + CGApplication.getInstance().getUser().getUuid();
            String jsonResponse = ApiClient.getMobileApi(apiMethod2);
            JSONObject json = new JSONObject(jsonResponse);

            PagedResponse paged = new PagedResponse(json);
            result.setCode(paged.getCode());
            // A negative code from PagedResponse is copied into the result, and no list is set
            // with it.
            if (paged.getCode() >= 0) {
                JSONArray array = (JSONArray) paged.getResults();
                result.setValue(CarpoolingParser.parseCarpoolings(array, 0));
            }
        } catch (Exception e) {
            Logger.error(logTag, "Error ws getCarPoolingList: " + e.getMessage());
        }

        return result;
    }

    /**
     * Llamada web service para obtener carpoolings coindidentes con el actual
     * @param carpooling Carpooling principal para realizar las comparativas
     * @param date       Fecha de la consulta
     * @param page       Número de página a devolver
     * @return           Resultado de la llamada
     */
    public static Result getMatchList(CarpoolingRoutine carpooling, Calendar date, int page) {
        Result result = new Result(-1, Result.unknownError());

        try {
            String apiDate = "carpooling/" + date.get(Calendar.YEAR) + "/" + (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.DATE) + "/";
            // The routine's uuid picks which routine the matches are searched against; the date
            // path works the same way as in the other date queries.
            String apiMethod = apiDate + "routines/" + carpooling.getUuid() + "/search_trips/?page=" + page;
            String jsonResponse1 = ApiClient.getMobileApi(apiMethod);

            // This endpoint is read as a bare JSON array, not a paged object. Any reply that is
            // not an array throws and leaves the -1 result.
            JSONArray array = new JSONArray(jsonResponse1);

            // The parse mode here is 1, unlike the 0 used for a user's own routines.
            result.setValue(CarpoolingParser.parseCarpoolings(array, 1));
            result.setCode(0);
        }
        catch(Exception e) {
            Logger.error(logTag, "Error ws getMatchList: " + e.getMessage());
        }

        return result;
    }

    /**
     * Llamada web service para eliminar la ruta del usuario actual
     * @param carpooling Carpooling actual
     * @return  Resultado de la llamada
     */
    public static Result removeRoutine(CarPooling carpooling) {

        Result result = new Result(-1, Result.unknownError());

        try {
            String apiMethod = "carpooling/routines/" + carpooling.getUuid() + "/";

            HashMap params = new HashMap();
            // Removing a routine does not delete it. It PUTs the routine back with end_date set to
            // yesterday in the device's local time, which ends it without erasing past trips.
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            params.put("end_date", DateUtils.formatDate(yesterday.getTime(), "yyyy-MM-dd"));
            // This mirrors buildRoutineParams for the trip fields.
            // It also sends neither company nor the routine's own end date.
            if (carpooling.getTripDate() > 0l) {
                // Viaje puntual
                params.put("specific_date", DateUtils.formatMillis(carpooling.getTripDate(), "yyyy-MM-dd"));
                params.put("trip_type", "one_time");
                params.put("days_of_the_week", new JSONArray());
            }
            else {
                // Viaje recurrente
                params.put("specific_date", null);
                params.put("trip_type", "recurrent");

                // Create the week day's array
                JSONArray weekDays = new JSONArray();
                if (carpooling.isMonday()) {
                    weekDays.put("monday");
                }
                if (carpooling.isTuesday()) {
                    weekDays.put("tuesday");
                }
                if (carpooling.isWednesday()) {
                    weekDays.put("wednesday");
                }
                if (carpooling.isThursday()) {
                    weekDays.put("thursday");
                }
                if (carpooling.isFriday()) {
                    weekDays.put("friday");
                }
                if (carpooling.isSaturday()) {
                    weekDays.put("saturday");
                }
                if (carpooling.isSunday()) {
                    weekDays.put("sunday");
                }
                params.put("days_of_the_week", weekDays);
            }

            params.put("departure_point", carpooling.getDeparturePoint().toGeoJson());
            params.put("departure_text", carpooling.getDepartureText());
            params.put("departure_time_start", carpooling.getDepartureTimeStart());
            params.put("departure_time_end", carpooling.getDepartureTimeEnd());
            params.put("arrival_point", carpooling.getArrivalPoint().toGeoJson());
            params.put("arrival_text", carpooling.getArrivalText());

            String jsonResponse = ApiClient.putMobileApi(apiMethod, params);

            JSONObject object = new JSONObject(jsonResponse);
            if(JsonHelper.hasNonNullKey(object, "uuid")) {
                // Success here is code 100 with a "Success" string, not the 0 and object that the
                // other calls return. Callers must check for 100.
                result.setCode(100);
                result.setValue("Success");
            }
        }
        catch(Exception e) {
            Logger.error(logTag, "Error ws remove: " + e.getMessage());
        }

        return result;
    }

    /**
     * Elimina la ruta del usuario; si el borrado devuelve contenido, la finaliza editándola
     *
     * @param carpooling
     * @return
     */
    public static Result removeRoutineIfPresent(CarPooling carpooling) {

        Result result = new Result(-1, Result.unknownError());

        try {
            String apiMethod = "carpooling/routines/" + carpooling.getUuid() + "/";
            // An empty or null DELETE body is taken as a completed delete. Any content in the body
            // makes it fall back to ending the routine through removeRoutine.
            String jsonResponse = ApiClient.deleteMobileApi(apiMethod);

            if (jsonResponse != null && !jsonResponse.isEmpty()) {
                // This replaces the whole result, so the fallback's code (100 on success, -1
                // otherwise) is what the caller sees.
                result = removeRoutine(carpooling);
            } else {
                result.setCode(100);
                result.setValue("Success");
            }
        } catch (Exception e) {
            Logger.error(logTag, "Error ws remove: " + e.getMessage());
        }

        return result;
    }

    /**
     * Llamada a web service para realizar una actualización de los datos de la ruta del usuario
     * @param carpooling   Datos actualizados de la ruta del usuario
     * @return  Resultado de la llamada al web service
     */
    public static Result updateRoutine(CarPooling carpooling) {

        Result result = new Result(-1, Result.unknownError());

        try {
            String company = CGApplication.getInstance().getCompany().getUuid();

            String apiMethod = "carpooling/routines/" + carpooling.getUuid() + "/";

            HashMap params = buildRoutineParams(carpooling, company);
            // Update adds the uuid to the payload in the body as well as in the path. Create does
            // not send it.
            params.put("uuid", carpooling.getUuid());

            String jsonResponse = ApiClient.putMobileApi(apiMethod, params);

            JSONObject object = new JSONObject(jsonResponse);
            if (JsonHelper.hasNonNullKey(object, "uuid")) {
                CarpoolingRoutine updatedCarpooling = new CarPooling(object, 0);
                updatedCarpooling.setUser(new BaseUser(CGApplication.getInstance().getUser()));
                result.setValue(updatedCarpooling);
                result.setCode(0);
            }
        }
        catch(Exception e) {
            Logger.error(logTag, "Error ws update: " + e.getMessage());
        }

        return result;
    }
}
