/*
 * Wraps the account endpoints: checking and validating an email, logging in, and registering, with
 * or without a company subgroup. Each static method builds a request through ApiClient, parses the
 * reply as JSON and returns a Result. That Result starts at code -1 with the unknown-error value
 * and changes only when the reply is understood. The login and register methods take the non-null
 * "key" in the reply as the token, store it with CGApplication.getInstance().setToken and also
 * return it as the value. Other negative codes separate the failure reasons: -2 for general
 * rejection, -3 when a validation code is needed and -4 for an email that is already registered
 * (register only).
 */
package es.zenravia.ciclogreen.api;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.YesNo;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.user.UserValidation;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class AuthService {

    private static final String TAG = "p";

    public static Result checkEmail(String email) {
        // This default is what every caught exception returns, so a network error or a reply that
        // is not JSON reaches the caller as code -1.
        Result result = new Result(-1, Result.unknownError());
        try {
            // The email is URL encoded before it goes into the query string, so characters
            // such as '+' or '&' reach the server escaped.
            String response = ApiClient.getDashboardApi("email/check_validation/?email=" + URLEncoder.encode(email, "UTF-8"));
            JSONObject resultObject = new JSONObject(response);
            // No field of the reply is checked; any parseable JSON object counts as success, and
            // UserValidation reads its contents.
            result.setCode(0);
            result.setValue(new UserValidation(resultObject));
        } catch (Exception e) {
            Logger.error(TAG, "Error ws checkEmail: " + e.getMessage());
        }
        return result;
    }

    public static Result login(String email, String password) {
        Result result = new Result(-1, Result.unknownError());
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("email", email);
            params.put("password", password);
            // This is the only call in the class that goes through postApiWithoutToken; the others
            // use postApi or a dashboard variant.
            String response = ApiClient.postApiWithoutToken("auth/login/", params);
            JSONObject resultObject = new JSONObject(response);
            // A non-null "key" is the only test for success: {"key":"abc"} gives code 0 with value
            // "abc", while {"key":null} or an error object falls through to -2.
            if (JsonHelper.hasNonNullKey(resultObject, "key")) {
                String token = resultObject.getString("key");
                // The token is stored before the result is filled, and only on this branch, so a
                // failed login leaves the stored token as it was.
                CGApplication.getInstance().setToken(token);
                result.setCode(0);
                result.setValue(token);
            } else {
                // invalid credentials
                result.setCode(-2);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error ws login: " + e.getMessage());
        }
        return result;
    }

    public static Result loginInCompany(String email, String password, String company, String validationCode) {
        Result result = new Result(-1, Result.unknownError());
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("email", email);
            params.put("password", password);
            params.put("subgroup", company);
            // validationCode must not be null, since isEmpty is called on it; an empty string
            // leaves the field out of the request rather than sending it blank.
            if (!validationCode.isEmpty())
                params.put("validation_code", validationCode);
            String response = ApiClient.postApi("auth/register/subgroup", params);
            JSONObject resultObject = new JSONObject(response);
            if (JsonHelper.hasNonNullKey(resultObject, "key")) {
                String token = resultObject.getString("key");
                CGApplication.getInstance().setToken(token);
                result.setCode(0);
                result.setValue(token);
            } else {
                // On failure, -3 is chosen when the error reply carries a non-null
                // "validation_code" entry, otherwise -2.
                if (JsonHelper.hasNonNullKey(resultObject, "validation_code")) {
                    // a validation code is required
                    result.setCode(-3);
                } else {
                    result.setCode(-2);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error ws loginInCompany: " + e.getMessage());
        }
        return result;
    }

    public static Result register(String firstName, String lastName, String email, String password,
                                  String company, String validationCode, String dni, boolean newsletter, String invitationCode) {

        Result result = new Result(-1, Result.unknownError());
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("first_name", firstName);
            params.put("email", email);
            params.put("password", password);
            params.put("subgroup", company);
            if (!validationCode.isEmpty())
                params.put("validation_code", validationCode);
            // The flag is converted by YesNo.toYesNo rather than sent as a raw boolean.
            params.put("newsletter", YesNo.toYesNo(newsletter));
            params.put("invitationCode", invitationCode);
            String response = ApiClient.postApi("auth/register/", params);
            JSONObject resultObject = new JSONObject(response);
            if (JsonHelper.hasNonNullKey(resultObject, "key")) {
                String token = resultObject.getString("key");
                CGApplication.getInstance().setToken(token);
                result.setCode(0);
                result.setValue(token);
            } else {
                // Failure reasons come from a substring search of the raw response text, not from
                // JSON keys, so they depend on the server's exact wording and case. "Validation
                // code" is tested first, so a reply holding both phrases yields -3.
                if (response.contains("Validation code"))
                    result.setCode(-3);
                else if(response.contains("Ya existe"))
                    // email already registered
                    result.setCode(-4);
                else
                    result.setCode(-2);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error ws register: " + e.getMessage());
        }
        return result;
    }

    public static Result registerWithCompany(String firstName, String lastName, String email, String password,
                                             String company, String validationCode, String dni, boolean newsletter, String invitationCode) {
        Result result = new Result(-1, Result.unknownError());
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("first_name", firstName);
            params.put("email", email);
            params.put("password", password);
            // The same company value goes under both "company" and "subgroup".
            params.put("company", company);
            params.put("subgroup", company);
            if (!validationCode.isEmpty())
                params.put("validation_code", validationCode);
            params.put("newsletter", YesNo.toYesNo(newsletter));
            params.put("invitationCode", invitationCode);
            // All three acceptance flags are always sent as true.
            params.put("conditions", true);
            params.put("company_terms", true);
            params.put("terms", true);
            String response = ApiClient.postApi("auth/register/", params);
            JSONObject resultObject = new JSONObject(response);
            if (JsonHelper.hasNonNullKey(resultObject, "key")) {
                String token = resultObject.getString("key");
                CGApplication.getInstance().setToken(token);
                result.setCode(0);
                result.setValue(token);
            } else {
                // This method has no -4 branch, so a reply about an existing email gives -2 here.
                if (response.contains("Validation code"))
                    result.setCode(-3);
                else
                    result.setCode(-2);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error ws register: " + e.getMessage());
        }
        return result;
    }

    public static Result validateEmail(String email, String company) {
        Result result = new Result(-1, Result.unknownError());
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("email", email);
            params.put("company", company);
            // Posts to the dashboard API, like checkEmail, rather than to the auth endpoints.
            String response = ApiClient.postDashboardApi("email/email_validation/", params);
            JSONObject resultObject = new JSONObject(response);
            result.setCode(0);
            result.setValue(new UserValidation(resultObject));
        } catch (Exception e) {
            Logger.error(TAG, "Error ws validateEmail: " + e.getMessage());
        }
        return result;
    }

}
