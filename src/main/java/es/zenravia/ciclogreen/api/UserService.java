/*
 * Wraps user-related calls to the mobile API, the dashboard and the app request endpoint, turning
 * each reply into a Result. Every method starts from code -1 with the unknown-error value and
 * overwrites it only after the request returns and its body parses. Any exception, including a
 * missing current company, leaves that default and is logged. Several calls read or change shared
 * application state: the current company and its subgroup, and the current user.
 */
package es.zenravia.ciclogreen.api;

import android.content.Context;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.model.CommonItem;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.company.Company;
import es.zenravia.ciclogreen.statistics.UserStatisticsInfo;
import es.zenravia.ciclogreen.statistics.UserStatisticsResponse;
import es.zenravia.ciclogreen.user.User;
import es.zenravia.ciclogreen.api.parser.CompanyParser;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clase que engloba todos los WebServices relacionados con el usuario de la aplicación
 */
public class UserService {
    private static final String TAG = "u";

    /**
     * Needs a current company, whose uuid is sent as the company filter; without one the lookup
     * throws and the default -1 result comes back.
     */
    public static Result getStatistics() {
        Result result = new Result(-1, Result.unknownError());
        try {
            String url = "user/stadistics/?company=" + CGApplication.getInstance().getCompany().getUuid();
            String response = ApiClient.getMobileApi(url);
            JSONObject json = new JSONObject(response);
            result.setCode(0);
            result.setValue(new UserStatisticsInfo(json));

        } catch (Exception e) {
            Logger.error(TAG, "Error ws getStatistic: " + e.getMessage());
        }
        return result;
    }

    /**
     * Works like getStatistics, with the given date added as the created_at filter and appended to
     * the query exactly as passed.
     */
    public static Result getStatisticsByDate(String date) {
        Result result = new Result(-1, Result.unknownError());
        try {
            String url = "user/stadistics/?created_at=" + date
                    + "&company=" + CGApplication.getInstance().getCompany().getUuid();
            String response = ApiClient.getMobileApi(url);
            JSONObject json = new JSONObject(response);
            result.setCode(0);
            result.setValue(new UserStatisticsInfo(json));
        } catch (Exception e) {
            Logger.error(TAG, "Error ws getStatistic: " + e.getMessage());
        }
        return result;
    }

    /**
     * The path begins with the current company's uuid, e.g. uuid "12" and user "5" give
     * "12/social/user/5/", and the reply is wrapped as a UserStatisticsResponse.
     */
    public static Result getSocialUser(String userId) {
        Result result = new Result(-1, Result.unknownError());
        try {
            String url = CGApplication.getInstance().getCompany().getUuid() + "/social/user/" + userId + "/";
            String response = ApiClient.getMobileApi(url);
            JSONObject json = new JSONObject(response);
            result.setCode(0);
            result.setValue(new UserStatisticsResponse(json));
        } catch (Exception e) {
            Logger.error(TAG, "Error ws getStatistic: " + e.getMessage());
        }
        return result;
    }

    /**
     * Success only means the POST returned without throwing; the body is logged but not checked,
     * so any reply leads to code 0 and the value "Success".
     */
    public static Result recoverPassword(String email) {
        Result result = new Result(-1, Result.unknownError());
        try
        {
            HashMap params = new HashMap<>();
            params.put("email", email);
            String response = ApiClient.postMobileApi("passwordrecovery/", params);

            Logger.error(TAG, "responseString: " + response);
            result.setValue("Success");
            result.setCode(0);

        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error ws recoverPassword: "+e.getMessage());
        }
        return result;
    }

    /**
     * get user config in mobile endpoint
     */
    public static Result getUserConfig()
    {
        Result result = new Result(-1, Result.unknownError());
        try
        {
            String response = ApiClient.getMobileApi("user/config");
            JSONObject jsonUser = new JSONObject(response);

            // Uses has rather than hasNonNullKey, so a JSON null here makes getJSONArray throw and
            // the call ends with -1; a missing key still gives code 0 with the default value.
            if(jsonUser.has("subgroups_ids"))
            {
                // guardar los subgrupos devueltos en la compañía actual
                JSONArray subgroupsJson = jsonUser.getJSONArray("subgroups_ids");
                // Each id replaces the company subgroup in turn, so the last one wins: ["4","7"]
                // leaves subgroup "7" and value "7". An empty array gives code 0 with the default
                // value.
                for(int i = 0; i < subgroupsJson.length(); i++)
                {
                    String subgroupId = subgroupsJson.getString(i);
                    CGApplication.getInstance().getCompany().setSubgroup(new CommonItem(subgroupId));
                    result.setValue(subgroupId);
                }
            }
            result.setCode(0);
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error ws retrieveUser: "+e.getMessage());
        }
        return result;
    }

    /**
     * get user info in dashboard endpoint
     */
    public static Result getUserInfo()
    {
        Result result = new Result(-1, Result.unknownError());
        try
        {
            String response = ApiClient.getDashboard("api/userinfo/");
            JSONObject jsonUser = new JSONObject(response);

            User cgUser = new User(jsonUser);

            // The user is stored before the companies are read, so it stays set even when the
            // companies key is absent or cannot be read.
            CGApplication.getInstance().setUser(cgUser);

            List<Company> companies = new ArrayList<>();
            if(JsonHelper.hasNonNullKey(jsonUser, "companies"))
            {
                // parseCompanies also fills the data cache and preferences when the array is not
                // empty; a missing or null key leaves an empty list as the value.
                companies = CompanyParser.parseCompanies(jsonUser.getJSONArray("companies"));
            }
            result.setCode(0);
            result.setValue(companies);
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error ws retrieveUser: "+e.getMessage());
        }
        return result;
    }

    /**
     * Posts the base params plus the survey answers to the app request endpoint, with the two
     * flags sent as booleans.
     */
    public static Result unsubscribeUser(String reason, String competition,
                                         boolean future, String improvements,
                                         boolean workMobility)
    {
        Result result = new Result(-1, Result.unknownError());
        try
        {
            HashMap params = RequestParams.getBaseParams();
            params.put("reason", reason);
            params.put("competition", competition);
            params.put("future", future);
            params.put("improvements", improvements);
            params.put("workmobility", workMobility);

            String response = ApiClient.postAppRequest("users/unsubscribe", params);

            JSONObject json = new JSONObject(response);
            // The server result decides the outcome: its code is copied, then a code of 0 or more
            // gives value 100 and a negative code passes on the server's "object" value.
            Result result_unsubscribe = JsonHelper.parseResult(json);
            result.setCode(result_unsubscribe.getCode());
            if(result_unsubscribe.getCode() >= 0)
                result.setValue(100);
            else
                result.setValue(result_unsubscribe.getValue());
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error ws updateUser: "+e.getMessage());
        }
        return result;
    }

    public static Result updateToken(String deviceBrand, String deviceModel, String firebaseToken, String uuid)
    {
        Result result = new Result(-1, Result.unknownError());
        Logger.debug(TAG, "updateToken");
        try
        {
            HashMap params = new HashMap<>();
            // Device details travel as a nested JSON object under user_devices_info, with a null
            // brand, model or uuid sent as an empty string and lang taken from the default
            // locale's language code.
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("type", "Android");
            deviceInfo.put("brand", (deviceBrand==null) ? "" : deviceBrand);
            deviceInfo.put("model", (deviceModel==null) ? "" : deviceModel);
            deviceInfo.put("uuid", (uuid==null) ? "" : uuid);
            deviceInfo.put("app_version", "18.17.1");
            deviceInfo.put("lang", Locale.getDefault().getLanguage());

            params.put("firebase_token", (firebaseToken==null) ? "" : firebaseToken);
            params.put("user_devices_info", deviceInfo);

            String response = ApiClient.patchMobileApi("user/", params);
            // The reply is parsed only so that a non-JSON body throws and leaves -1; its contents
            // are not read, and success always gives value 100.
            JSONObject json = new JSONObject(response);

            result.setCode(0);
            result.setValue(100);

        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error ws updateToken firebase: " +e.getMessage());
        }
        return result;
    }

    public static Result updateUser(User user, String password, String subgroupId)
    {
        Result result = new Result(-1, Result.unknownError());
        try
        {
            // The target user's own uuid goes in userId, so user must not be null; names fall back
            // to empty strings and a password is sent only when non-empty.
            HashMap params = RequestParams.getUserParams(user.getUuid());
            params.put("email", user.getEmail());
            params.put("first_name", (user.getFirstName() != null) ? user.getFirstName() : "");
            params.put("last_name", (user.getLastName() != null) ? user.getLastName() : "");

            if(password != null && !password.isEmpty())
                params.put("password", (password==null) ? "" : password);

            if(subgroupId != null && !subgroupId.isEmpty())
            {
                // como la API trata toda la lista de 'subgroups_ids' en lugar de UN solo id, se realiza la adaptación
                // para que tenga el formato correcto
                JSONArray subgroups = new JSONArray();
                subgroups.put(subgroupId);

                params.put("subgroups_ids", subgroups);
            }

            String response = ApiClient.patchMobileApi("user/", params);
            JSONObject json = new JSONObject(response);

            // Subgroups returned by the server are applied to the current company in order, as in
            // getUserConfig; the value set inside the loop is then replaced by 100.
            if(JsonHelper.hasNonNullKey(json, "subgroups_ids"))
            {
                // guardar los subgrupos devueltos en la compañía actual
                JSONArray subgroupsJson = json.getJSONArray("subgroups_ids");
                for(int i = 0; i < subgroupsJson.length(); i++)
                {
                    String id = subgroupsJson.getString(i);
                    CGApplication.getInstance().getCompany().setSubgroup(new CommonItem(id));
                    result.setValue(id);
                }
            }

            result.setCode(0);
            result.setValue(100);
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error ws updateUser: " +e.getMessage());
        }
        return result;
    }

    /**
     * The result comes entirely from ApiClient.putImage, with no extra handling here.
     */
    public static Result uploadUserImage(Context context, String imagePath)
    {
        return ApiClient.putImage(context, "user/image/", imagePath);
    }
}
