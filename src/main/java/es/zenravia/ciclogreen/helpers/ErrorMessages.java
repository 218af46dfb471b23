/*
 * Builds user-facing error texts: resource strings with optional format arguments, and a fixed
 * text chosen from a web-service error code.
 */
package es.zenravia.ciclogreen.helpers;

import android.content.Context;

import es.zenravia.ciclogreen.R;

/**
 * Error texts from string resources, and the text shown for an error code of the web services.
 */
public class ErrorMessages {

    public static String get(Context context, int id, Object[] args) {
        // Without arguments the plain getString is used, so no format substitution happens.
        if (args == null || args.length == 0) {
            return context.getString(id);
        }
        return context.getString(id, args);
    }

    public static String getErrorMessage(Context context, Integer code, Object[] args) {
        // A null code becomes -1 and so gets the generic server text, like any unlisted code; -24
        // and -27 share one text.
        switch (code != null ? code : -1) {
            case -24:
            case -27:
                return context.getString(R.string.ws_error_authentication_failed);
            case 0:
                return context.getString(R.string.error_network);
            default:
                return context.getString(R.string.ws_error_server);
        }
    }
}
