package es.zenravia.ciclogreen.helpers;

import android.content.Context;

import es.zenravia.ciclogreen.R;

/**
 * Error texts from string resources.
 */
public class ErrorMessages {

    public static String get(Context context, int id, Object[] args) {
        if (args == null || args.length == 0) {
            return context.getString(id);
        }
        return context.getString(id, args);
    }

    /* An error code from the server as text, with the code shown */
    public static String getErrorMessage(Context context, Integer code, Object[] args) {
        return context.getString(R.string.ws_error_server) + " (" + code + ")";
    }
}
