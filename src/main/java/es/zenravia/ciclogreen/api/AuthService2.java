/*
 * Exchanges a user id and email for an API token through a legacy auth endpoint and keeps the
 * token on the application instance. The returned Result's code tells the outcome: 0 with the
 * token as value, -2 when the reply has no usable token, and -1 when anything throws.
 */
package es.zenravia.ciclogreen.api;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.logging.Logger;

import java.util.HashMap;

import org.json.JSONObject;

public class AuthService2 {
    private static final String TAG = "v";

    public static Result loginSaas(Integer userId, String userEmail)
    {
        Result result = new Result(-1, Result.unknownError());
        try
        {
            HashMap params = new HashMap<>();
            params.put("user_id", userId);
            params.put("user_email", userEmail);

            String response = ApiClient.postMobileApi("auth/legacy/", params);

            JSONObject json = new JSONObject(response);
            // A missing or JSON-null "token" key gives code -2, and the value stays the default
            // unknown-error one.
            if(JsonHelper.hasNonNullKey(json, "token"))
            {
                String token = json.getString("token");
                CGApplication.getInstance().setToken(token);
                result.setCode(0);
                result.setValue(token);
            }
            else
                result.setCode(-2);

        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error ws login saas: "+e.getMessage());
        }
        return result;
    }
}
