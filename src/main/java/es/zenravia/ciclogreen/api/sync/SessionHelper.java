package es.zenravia.ciclogreen.api.sync;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

/**
 * Module to handle session response codes.
 */
public class SessionHelper {
    private static final String TAG = "a";

    /**
     * Handle response codes related with login state.
     *
     * @param activity Current activity.
     * @param code     Code.
     */
    public static void handleAction(BaseActivity activity, int code) {
        // Only -24 and -27 trigger an action. Every other code, including success codes, is
        // ignored.
        switch (code) {
            case -24:
                onCode24(activity);
                break;
            case -27:
                onCode27(activity);
                break;
        }
    }

    private static void onCode24(BaseActivity activity) {
        CGApplication.getInstance().onNoLogin(activity);
    }

    private static void onCode27(BaseActivity activity) {
        CGApplication.getInstance().onLoginChanged(activity);
    }

    /**
     * Hides the soft keyboard and sends the pending FCM token, if any.
     *
     * @param activity Current activity.
     */
    public static void sendPendingFcmToken(BaseActivity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus() can be null when no view has focus. The catch keeps that from
            // blocking the token send below.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            // Ignored: keyboard could not be hidden.
        }
        // An empty default means there is no pending token, so nothing is sent.
        String tokenToSend = PreferencesUtils.getString2(activity, "ciclogreen_firebase_token_to_send", "");
        Logger.debug(TAG, "tokenToSend:" + tokenToSend);
        // Send Token to server
        if (!tokenToSend.isEmpty()) {
            sendFcmToken(tokenToSend);
        }
    }

    /**
     * Send the FCM token to the server.
     *
     * @param tokenToSend Token to send.
     */

    public static void sendFcmToken(String tokenToSend) {
        Logger.debug(TAG, "2 login sendFCMToken: " + tokenToSend);
        CGApplication.getInstance().sendFcmToken(tokenToSend);
    }
}
