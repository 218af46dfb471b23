/*
 * Logs Firebase Analytics events tagged with the current user and company, and manages the
 * device's FCM registration token and topic subscriptions. Construction requests the current
 * token, and the async result goes to sendFcmToken. That method first stores the token in
 * preferences as pending, then, if a user is logged in and the token is non-empty, runs
 * UpdateTokenTask to post brand, model, token and device id through UserService. The pending
 * preference is cleared only when that request returns a non-negative code. Subscribed topics are
 * kept in a semicolon-separated preference string so unsubscribeFromSavedTopics can undo them
 * later.
 */
package es.zenravia.ciclogreen.service.firebase;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.api.UserService;
import es.zenravia.ciclogreen.helpers.DeviceIdProvider;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.user.BaseUser;

import java.util.Locale;

public class FirebaseTokenManager {
    private static final String TAG = "a";

    private FirebaseAnalytics analytics;
    /**
     * Kept for the object's lifetime because the token callback, UpdateTokenTask and the topic
     * methods all read preferences or the device id through it after the constructor has returned.
     */
    private Context context;

    /**
     * Each construction starts a new token request, so the token is sent, or stored as pending,
     * again every time one of these objects is created.
     */
    public FirebaseTokenManager(Context context) {
        this.context = context;
        this.analytics = FirebaseAnalytics.getInstance(context);
        fetchFcmToken();
    }


    /**
     * Without a logged-in user the bundle is empty; with a user but no company, companySaasId is
     * "0". Both ids become strings by concatenation with "", so a null uuid turns into the text
     * null.
     */
    private Bundle buildUserBundle() {
        Bundle bundle = new Bundle();

        if (CGApplication.getInstance().getUser() != null) {
            bundle.putString("userId", CGApplication.getInstance().getUser().getUuid() + "");
            bundle.putString("companySaasId", CGApplication.getInstance().getCompany() != null ? CGApplication.getInstance().getCompany().getId() + "" : "0");
        }

        return bundle;
    }

    /**
     * The request is asynchronous, so this returns at once and the listener runs later. On failure
     * the listener only logs, so a token already stored as pending is left untouched.
     */
    private void fetchFcmToken() {
        Logger.debug(TAG, "refreshFirebaseToken: ");

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Logger.debug(TAG, "[Firebase]  Fetching FCM registration token failed: " + task.getException());
                    ErrorLogger.log(task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult().getToken();
                Logger.debug(TAG, "[Firebase]  ID token: " + token);

                // Se ha cambiado el token y lo guardo o lo envío al servidor
                sendFcmToken(token);
            }
        });
    }

    private class UpdateTokenTask extends AsyncTask<Void, Object, Result> {

        String token;

        UpdateTokenTask(String token) {
            this.token = token;
        }

        @Override
        protected Result doInBackground(Void... params) {
            // The user is read when the task runs, not when it was created, so a logout in between
            // yields the -1 result and leaves the pending token stored.
            BaseUser user = CGApplication.getInstance().getUser();
            Logger.debug(TAG, "UpdateTokenTask: " + (user != null ? user.getUuid() : null) + ", toke: " + token);
            if (user != null) {
                String brand = Build.BRAND;
                String model = Build.MODEL;
                String deviceId = new DeviceIdProvider(context).getDeviceId().toString();
                return UserService.updateToken(brand, model, token, deviceId);
            } else {
                return new Result(-1, Result.unknownError());
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            // Only a non-negative code clears the pending token; a failed or skipped send (code -1
            // above) keeps it in preferences so it can still be sent later.
            if (result.getCode() >= 0) {
                PreferencesUtils.saveString(CGApplication.getInstance(), "ciclogreen_firebase_token_to_send", "");
            }
        }
    }

    /**
     * All click events share one event name and differ only in the on_button_click value; the
     * reward-redeem, join-challenge and share-challenge methods are fixed-value shortcuts to this
     * one.
     */
    public void logClickEvent(String event) {
        Bundle bundle = buildUserBundle();
        bundle.putString("on_button_click", event);
        analytics.logEvent("ciclogreen_click", bundle);
    }

    /**
     * The delete-booking, add-group, edit-carpooling and return-booking methods log the same
     * action event and are told apart by the single key (booking, grupo or carpooling) and value
     * they add.
     */
    public void logDeleteBookingEvent() {
        Bundle bundle = buildUserBundle();
        bundle.putString("booking", "eliminar");
        analytics.logEvent("ciclogreen_accion", bundle);
    }

    public void logRewardRedeemEvent() {
        logClickEvent("Canjear_Recompensa");
    }

    public void logGroupAddEvent() {
        Bundle bundle = buildUserBundle();
        bundle.putString("grupo", "añadir");
        analytics.logEvent("ciclogreen_accion", bundle);
    }

    public void logCarpoolingEditEvent() {
        Bundle bundle = buildUserBundle();
        bundle.putString("carpooling", "editar");
        analytics.logEvent("ciclogreen_accion", bundle);
    }

    public void logBookingReturnEvent() {
        Bundle bundle = buildUserBundle();
        bundle.putString("booking", "devolver");
        analytics.logEvent("ciclogreen_accion", bundle);
    }

    public void logJoinChallengeEvent() {
        logClickEvent("Unirte_Reto");
    }

    public void logPushEvent(String pushEvent) {
        Bundle bundle = buildUserBundle();
        bundle.putString("tag", pushEvent);
        analytics.logEvent("ciclogreen_push", bundle);
    }

    public void logShareChallengeEvent() {
        logClickEvent("Compartir_Reto");
    }

    /**
     * The view name becomes part of the event name itself: eventName "perfil" logs c_vista_perfil
     * with only the user bundle as parameters.
     */
    public void logViewEvent(String eventName) {
        Bundle bundle = buildUserBundle();
        analytics.logEvent("c_vista_" + eventName, bundle);
    }

    /**
     * Saving comes before the login and empty checks so the token survives either early return; an
     * empty token still overwrites the stored pending value but is never sent.
     */
    public void sendFcmToken(String token) {
        Logger.debug(TAG, "sendFCMToken: " + token);

        // Lo guardamos en preferencias por si esta petición falla (ej: no hay internet, se envía más adelante)
        PreferencesUtils.saveString(context, "ciclogreen_firebase_token_to_send", token);

        // Si aún no ha habido login, no enviamos
        if (CGApplication.getInstance().getUser() == null)
            return;

        if (!token.isEmpty()) {
            // Lanzamos el Task que enviará el token
            new UpdateTokenTask(token).execute();
        }
    }

    public void subscribeToTopic(String topic) {
        // The language suffix makes each subscription per locale: topic "news" on a device whose
        // default language is Spanish becomes "news_es".
        String topicToSubscribe = topic + "_" + Locale.getDefault().getLanguage();
        Logger.debug(TAG, "subscribeToTopic: " + topicToSubscribe);

        // Almacenamos, los topics a los que nos hemos suscrito en preferencias para luego poder eliminarnos
        String topicsPrefsString = PreferencesUtils.getString(context, "ciclogreen_fcm_topics_json", "");
        // Appended before subscribing, so a topic is recorded even if the subscription fails, and
        // subscribing to it twice stores it twice.
        topicsPrefsString += topicToSubscribe + ";";
        PreferencesUtils.saveString(context, "ciclogreen_fcm_topics_json", topicsPrefsString);

        // Nos suscribimos al topic
        FirebaseMessaging.getInstance()
                .subscribeToTopic(topicToSubscribe)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (!task.isSuccessful()) {
                            Logger.debug(TAG, "Subscribe unsuccesfully");
                        } else {
                            Logger.debug(TAG, "Subscribe success!!");
                        }
                    }
                });
    }

    public void unsubscribeFromSavedTopics() {
        // Recuperamos a todos los topics a los que nos hemos suscrito en preferencias y nos desuscribimos
        String topicsPrefsString = PreferencesUtils.getString(context, "ciclogreen_fcm_topics_json", "");

        // An empty preference splits into one empty string, and a trailing ";" adds no element, so
        // the length check only has to skip empty entries. Unsubscribe results are not observed.
        String[] topics = topicsPrefsString.split(";");
        for (String topic : topics) {
            if (topic != null && topic.length() > 0) {
                FirebaseMessaging.getInstance()
                        .unsubscribeFromTopic(topic);
            }
        }
    }
}
