/*
 * Small helpers for reading API JSON: a null-safe key check and a reader for replies that carry an
 * error code plus an object.
 */
package es.zenravia.ciclogreen.api.parser;

import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Funciones de aplicación para configurar el parseo de JSON
 */
public class JsonHelper {

    private static final String TAG = "a";

    /**
     * Returns false for a null object, a missing key or a key holding JSON null.
     */
    public static boolean hasNonNullKey(JSONObject json, String key)
    {
        return (json!=null && json.has(key) && !json.isNull(key));
    }

    /**
     * The code is set before the object is read, so a reply with an error code but no "object" key
     * keeps that code and the default value.
     */
    public static Result parseResult(JSONObject json)
    {
        Result result = new Result(-1, Result.unknownError());

        try
        {
            int code  = JsonHelper.getResultCode(json);
            result.setCode(code);
            result.setValue(json.get("object"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * An "error" whose text is "0" returns 0, and other values are read as ints, e.g. "3" gives 3;
     * a missing key or an unreadable value gives -1.
     */
    public static int getResultCode(JSONObject json)
    {
        String error;
        try
        {
            if(json.has("error"))
            {
                error = json.getString("error");
                error = error.toUpperCase();
                if (error.equalsIgnoreCase("0")) //"0" => OK
                    return 0;
                else
                    return json.getInt("error");
            }
            else
                return -1;
        }
        catch (JSONException jse)
        {
            Logger.error(TAG, "Error getting json Result value:"+jse.getMessage());
            jse.printStackTrace();
        }
        return -1;
    }
}
