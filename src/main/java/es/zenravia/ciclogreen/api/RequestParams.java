/*
 * Builds the parameter maps shared by requests, each starting with the app token, or an empty
 * string when the application has none.
 */
package es.zenravia.ciclogreen.api;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.user.BaseUser;

import java.util.HashMap;

/**
 * Parámetros comunes de las peticiones.
 */
public class RequestParams
{
    /**
     * The userId entry is the current base user's uuid, or "0" when no base user is set.
     */
    public static HashMap getBaseParams()
    {
        HashMap params = new HashMap<>();
        BaseUser baseUser = CGApplication.getInstance().getBaseUser();
        params.put("tokenApp", ((CGApplication.getInstance().getTokenApp() != null) ? CGApplication.getInstance().getTokenApp() : ""));

        String userUuid = "0";
        if(baseUser != null)
            userUuid = baseUser.getUuid();

        params.put("userId", userUuid);

        return params;
    }

    /**
     * Unlike getBaseParams, the caller supplies the userId, so no base user needs to be set.
     */
    public static HashMap getUserParams(String userId)
    {
        HashMap params = new HashMap<>();
        params.put("tokenApp", ((CGApplication.getInstance().getTokenApp() != null) ? CGApplication.getInstance().getTokenApp() : ""));

        params.put("userId", userId);

        return params;
    }

    /**
     * Adds companySaasId, as the string form of the current company's uuid, only when a company is
     * set; otherwise the map equals getBaseParams.
     */
    public static HashMap getCompanyParams()
    {
        HashMap params = getBaseParams();
        if(CGApplication.getInstance().getCompany() != null)
            params.put("companySaasId", String.valueOf(CGApplication.getInstance().getCompany().getUuid()));

        return params;
    }
}
