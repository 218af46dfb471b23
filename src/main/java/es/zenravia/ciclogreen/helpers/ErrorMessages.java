package es.zenravia.ciclogreen.helpers;

import android.content.Context;

import es.zenravia.ciclogreen.R;

/**
 * The text shown for an error code of the web services.
 */
public class ErrorMessages {

    public static String get(Context context, int code, Object[] args) {
        switch (code) {
            case -24:
            case -27:
                return context.getString(R.string.ws_error_authentication_failed);
            case 0:
                return context.getString(R.string.error_network);
            default:
                return context.getString(R.string.ws_error_server);
        }
    }

    public static String getErrorMessage(Context context, Integer code, Object[] args) {
        return get(context, code != null ? code : -1, args);
    }
}
