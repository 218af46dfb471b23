/*
 * Receives FCM pushes and token refreshes and turns them into local notifications through the
 * application's notification helper. onMessageReceived sets the pushReceived flag, converts any
 * data payload to a JSONObject, reads its integer type (0 when absent) and passes the message to
 * the handler for that type. Each handler reads its ids from the data, mostly requires a logged-in
 * user and a notification payload, and gives title, body and ids to the helper with a time-based
 * id. A plain notification payload is shown only when no positive type was read. New tokens go to
 * the application or are stored as pending.
 */
package es.zenravia.ciclogreen.service.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.carpooling.ui.ChatInfoFragment;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * onMessageReceived and onNewToken are callbacks invoked by the Firebase messaging library, not by
 * app code.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.debug(TAG, "From: " + remoteMessage.getFrom());

        // Set for every incoming message, before and regardless of parsing.
        CGApplication.getInstance().pushReceived = true;

        // Records whether the data payload's type took over the message, which decides whether the
        // fallback at the end runs.
        boolean isNotificationFromData = false;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.debug(TAG, "Message data payload: " + remoteMessage.getData());

            try {
                JSONObject data = new JSONObject(remoteMessage.getData());
                // Data values arrive as strings; org.json's getInt parses numeric text, so "5"
                // gives 5. Non-numeric text throws, jumping to the catch with the flag still
                // false, so a notification payload is then shown by the fallback below.
                int notificationType = JsonHelper.hasNonNullKey(data, "type") ? data.getInt("type") : 0;

                // Any positive type suppresses the fallback, including types with no case below: a
                // message with type 8 shows nothing at all. Zero or negative types leave the
                // fallback active.
                if (notificationType > 0)
                    isNotificationFromData = true;

                Logger.debug(TAG, "notificationType: " + notificationType);

                // Several types share a handler. Types 19 and 21 read a trip from uuid, 25 and 26
                // read a routine from uuid, and 20, 22 and 27 choose between trip and routine
                // keys. Types 6, 7 and 14 open main fragments; 10 to 13, 15 and 16 open secondary
                // ones named by the string.
                switch (notificationType) {
                    case 2:
                        handleChallengeNotification(data, remoteMessage);
                        break;
                    case 3:
                        handleRewardNotification(data, remoteMessage);
                        break;
                    case 4:
                        handlePlayStoreNotification(remoteMessage);
                        break;
                    case 5:
                        handleUrlNotification(data, remoteMessage);
                        break;
                    case 6:
                        showMainFragmentNotification(data, remoteMessage, "FRAGMENT_MAIN_TYPE_CHALLENGE");
                        break;
                    case 7:
                        showMainFragmentNotification(data, remoteMessage, "FRAGMENT_MAIN_TYPE_REWARD");
                        break;
                    case 10:
                        showSecondaryFragmentNotification(data, remoteMessage, "FRAGMENT_MAIN_TYPE_GROUPS");
                        break;
                    case 11:
                        showSecondaryFragmentNotification(data, remoteMessage, "FRAGMENT_TYPE_BOOKING_MY_BOOKING");
                        break;
                    case 12:
                        showSecondaryFragmentNotification(data, remoteMessage, "FRAGMENT_TYPE_COMPANY_SHARING_CAR");
                        break;
                    case 13:
                        showSecondaryFragmentNotification(data, remoteMessage, "FRAGMENT_TYPE_COMPANY_BLOG");
                        break;
                    case 14:
                        showMainFragmentNotification(data, remoteMessage, "FRAGMENT_MAIN_TYPE_PROFILE");
                        break;
                    case 15:
                        showSecondaryFragmentNotification(data, remoteMessage, "FRAGMENT_TYPE_USER_EDIT");
                        break;
                    case 16:
                        showSecondaryFragmentNotification(data, remoteMessage, "FRAGMENT_TYPE_USER_BADGES");
                        break;
                    case 17:
                        handleChallengeAcceptedNotification(data, remoteMessage);
                        break;
                    case 18:
                        handleChatNotification(data, remoteMessage);
                        break;
                    case 19:
                    case 21:
                        handleCarpoolingUuidNotification(data, remoteMessage);
                        break;
                    case 20:
                    case 22:
                    case 27:
                        handleCarpoolingRoutineOrTripNotification(data, remoteMessage);
                        break;
                    case 23:
                        handleCarpoolingTripRoutineNotification(data, remoteMessage);
                        break;
                    case 24:
                        handleCarpoolingTripNotification(data, remoteMessage);
                        break;
                    case 25:
                    case 26:
                        handleCarpoolingUuidDateNotification(data, remoteMessage);
                        break;
                }
            } catch (Exception e) {
                // Every handler catches its own exceptions, so failures reaching here come from
                // building or reading the JSON; they are logged and the message is shown only if
                // the fallback applies.
                Logger.error(TAG, "Error parsing NotificationPush: " + e.getMessage());
                ErrorLogger.log(e);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null && !isNotificationFromData) {
            Logger.debug(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // The fallback passes the fixed id 4 rather than a timestamp, and gives the body
            // before the title.
            CGApplication.getInstance().getNotificationHelper().showNotification(4, remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.debug(TAG, "[Firebase] onNewToken: " + token);

        // Runs whenever the messaging library reports a new token, so the latest token reaches the
        // server or the pending preference.
        uploadFcmToken(token);
    }

    private void uploadFcmToken(String tokenId) {
        // With a user, the application's sendFcmToken does the work; without one, the token is
        // stored under the same pending-token key FirebaseTokenManager uses, so it can be sent
        // after login.
        if (CGApplication.getInstance().getUser() != null) {
            Logger.debug(TAG, "[Firebase] sendFCMToken: " + tokenId);
            CGApplication.getInstance().sendFcmToken(tokenId);
        } else {
            Logger.debug(TAG, "[Firebase] save in preferences because user is null: " + tokenId);
            PreferencesUtils.saveString(getApplicationContext(), "ciclogreen_firebase_token_to_send", tokenId);
        }
    }

    private void handlePlayStoreNotification(RemoteMessage remoteMessage) {
        try {
            if (CGApplication.getInstance().getUser() != null && remoteMessage.getNotification() != null) {
                // Casting the millisecond clock to int keeps only its low 32 bits, so
                // 4,294,967,297 ms becomes 1 and ids can be negative; messages a few milliseconds
                // apart get different ids. Every handler below uses the same scheme.
                int notificationId = (int)Calendar.getInstance().getTimeInMillis();
                CGApplication.getInstance().getNotificationHelper().showPlayStoreNotification(notificationId, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error parsing NotificationPush to play store: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

    private void handleUrlNotification(JSONObject data, RemoteMessage remoteMessage) {
        try {
            if (CGApplication.getInstance().getUser() != null && remoteMessage.getNotification() != null) {
                int notificationId = (int)Calendar.getInstance().getTimeInMillis();

                String url = "";
                // A missing url key still shows the notification, with an empty url passed to the
                // helper.
                if (JsonHelper.hasNonNullKey(data, "url"))
                    url = data.getString("url");

                CGApplication.getInstance().getNotificationHelper().showUrlNotification(notificationId, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), url);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error parsing NotificationPush to play store: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

    private void handleRewardNotification(JSONObject data, RemoteMessage remoteMessage) {
        Logger.debug(TAG, "*** buildRewardNotification: ");
        try {
            String rewardId = "";
            if (JsonHelper.hasNonNullKey(data, "uuid"))
                rewardId = data.getString("uuid");

            Logger.debug(TAG, "*** rewardId: " + rewardId);

            // Unlike the challenge handlers, an empty uuid counts as missing too: the length check
            // rejects "" as well as an absent key.
            if (rewardId.length() > 0 && CGApplication.getInstance().getUser() != null && remoteMessage.getNotification() != null) {
                Logger.debug(TAG, "*** show notification: ");
                int notificationId = (int)Calendar.getInstance().getTimeInMillis();
                CGApplication.getInstance().getNotificationHelper().showRewardNotification(notificationId, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), rewardId);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error parsing NotificationPush reward: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

    private void handleChallengeNotification(JSONObject data, RemoteMessage remoteMessage) {
        try {
            // Only an absent or null uuid is rejected here; an empty string is passed on to the
            // helper.
            String challengeUuid = JsonHelper.hasNonNullKey(data, "uuid") ? data.getString("uuid") : null;
            if (challengeUuid != null && CGApplication.getInstance().getUser() != null && remoteMessage.getNotification() != null) {
                int notificationId = (int)Calendar.getInstance().getTimeInMillis();
                CGApplication.getInstance().getNotificationHelper().showChallengeNotification(notificationId, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), challengeUuid);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error parsing NotificationPush challenge: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

    private void handleChallengeAcceptedNotification(JSONObject data, RemoteMessage remoteMessage) {
        try {
            String challengeUuid = JsonHelper.hasNonNullKey(data, "uuid") ? data.getString("uuid") : null;
            // Same conditions as the type 2 handler, but routed to the helper's accepted-challenge
            // notification.
            if (challengeUuid != null && CGApplication.getInstance().getUser() != null && remoteMessage.getNotification() != null) {
                int notificationId = (int)Calendar.getInstance().getTimeInMillis();
                CGApplication.getInstance().getNotificationHelper().showChallengeAcceptedNotification(notificationId, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), challengeUuid);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error parsing NotificationPush challenge: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

    private void handleChatNotification(JSONObject data, RemoteMessage remoteMessage) {
        try {
            Logger.debug(TAG, "Receiving notification chat " );
            // "-1" marks a missing uuid, in which case nothing is shown or delivered; msg and date
            // default to empty strings.
            String chatToUuid = JsonHelper.hasNonNullKey(data, "uuid") ? data.getString("uuid") : "-1";
            String message = JsonHelper.hasNonNullKey(data, "msg") ? data.getString("msg") : "";
            String time = JsonHelper.hasNonNullKey(data, "date") ? data.getString("date") : "";

            boolean buildNotification = true;

            if(!chatToUuid.equals("-1")) {
                // If the visible fragment is a ChatInfoFragment for the same user id, the message
                // is handed to it and no system notification is built; any other screen, or no
                // current activity, leaves buildNotification true.
                if (CGApplication.getInstance().currentActivity != null) {
                    if (CGApplication.getInstance().currentFragment instanceof ChatInfoFragment) {
                        Logger.debug(TAG, "Podemos refrescar la vista: ");
                        ChatInfoFragment fragment = (ChatInfoFragment) CGApplication.getInstance().currentFragment;
                        if (chatToUuid.equals(fragment.userId)) {
                            buildNotification = false;
                            fragment.receiveMessage(message, time);
                        }
                    }
                }
                if (buildNotification) {
                    int notificationId = (int) Calendar.getInstance().getTimeInMillis();
                    CGApplication.getInstance().getNotificationHelper().showChatNotification(notificationId, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), chatToUuid, message, time);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error parsing NotificationPush chat: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

    private void handleCarpoolingUuidNotification(JSONObject data, RemoteMessage remoteMessage) {
        try {
            // For types 19 and 21 the trip id comes from the uuid key; date may be null and is
            // passed on as is.
            String trip = JsonHelper.hasNonNullKey(data, "uuid") ? data.getString("uuid") : null;
            String date = JsonHelper.hasNonNullKey(data, "date") ? data.getString("date") : null;

            if (trip != null && CGApplication.getInstance().getUser() != null && remoteMessage.getNotification() != null) {
                int notificationId = (int)Calendar.getInstance().getTimeInMillis();
                CGApplication.getInstance().getNotificationHelper().showCarpoolingTripNotification(notificationId, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), trip, date);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error parsing NotificationPush carpooling: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

    private void handleCarpoolingUuidDateNotification(JSONObject data, RemoteMessage remoteMessage) {
        try {
            // For types 25 and 26 the uuid key is read as a routine id and shown as a routine
            // notification.
            String routine = JsonHelper.hasNonNullKey(data, "uuid") ? data.getString("uuid") : null;
            String date = JsonHelper.hasNonNullKey(data, "date") ? data.getString("date") : null;

            if (routine != null && CGApplication.getInstance().getUser() != null && remoteMessage.getNotification() != null) {
                int notificationId = (int)Calendar.getInstance().getTimeInMillis();
                CGApplication.getInstance().getNotificationHelper().showCarpoolingRoutineNotification(notificationId, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), routine, date);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error parsing NotificationPush carpooling: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

    private void handleCarpoolingRoutineOrTripNotification(JSONObject data, RemoteMessage remoteMessage) {
        try {
            String routine = JsonHelper.hasNonNullKey(data, "routine") ? data.getString("routine") : null;
            String trip = JsonHelper.hasNonNullKey(data, "trip") ? data.getString("trip") : null;
            String date = JsonHelper.hasNonNullKey(data, "date") ? data.getString("date") : null;

            // Trip wins when both keys are present: trip "t1" with routine "r1" shows a trip
            // notification for t1. The routine is used only when trip is absent, and with neither
            // key nothing is shown.
            if (trip != null && CGApplication.getInstance().getUser() != null && remoteMessage.getNotification() != null) {
                int notificationId = (int)Calendar.getInstance().getTimeInMillis();
                CGApplication.getInstance().getNotificationHelper().showCarpoolingTripNotification(notificationId, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), trip, date);
            } else if (routine != null && CGApplication.getInstance().getUser() != null && remoteMessage.getNotification() != null) {
                int notificationId = (int)Calendar.getInstance().getTimeInMillis();
                CGApplication.getInstance().getNotificationHelper().showCarpoolingRoutineNotification(notificationId, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), routine, date);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error parsing NotificationPush carpooling: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

    private void handleCarpoolingTripNotification(JSONObject data, RemoteMessage remoteMessage) {
        try {
            String trip = JsonHelper.hasNonNullKey(data, "trip") ? data.getString("trip") : null;
            String routine = JsonHelper.hasNonNullKey(data, "routine") ? data.getString("routine") : null;
            String date = JsonHelper.hasNonNullKey(data, "date") ? data.getString("date") : null;

            // Type 24 requires a trip; routine and date may be null and are passed in trip,
            // routine, date order.
            if (trip != null && CGApplication.getInstance().getUser() != null && remoteMessage.getNotification() != null) {
                int notificationId = (int)Calendar.getInstance().getTimeInMillis();
                CGApplication.getInstance().getNotificationHelper().showCarpoolingTripWithRoutineNotification(notificationId, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), trip, routine, date);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error parsing NotificationPush carpooling: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

    private void handleCarpoolingTripRoutineNotification(JSONObject data, RemoteMessage remoteMessage) {
        try {
            String trip = JsonHelper.hasNonNullKey(data, "trip") ? data.getString("trip") : null;
            String routine = JsonHelper.hasNonNullKey(data, "routine") ? data.getString("routine") : null;
            String date = JsonHelper.hasNonNullKey(data, "date") ? data.getString("date") : null;

            // Type 23 has the same requirement as type 24 but uses a different helper method,
            // which takes routine before trip.
            if (trip != null && CGApplication.getInstance().getUser() != null && remoteMessage.getNotification() != null) {
                int notificationId = (int)Calendar.getInstance().getTimeInMillis();
                CGApplication.getInstance().getNotificationHelper().showCarpoolingRoutineWithTripNotification(notificationId, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), routine, trip, date);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error parsing NotificationPush carpooling: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

    /**
     * Unlike the id-based handlers, this checks for no logged-in user and reads nothing from data;
     * the fragment constant alone decides the destination. A message without a notification
     * payload makes the call throw, and the catch only logs it.
     */
    private void showMainFragmentNotification(JSONObject data, RemoteMessage remoteMessage, String fragmentToOpen) {
        Logger.debug(TAG, "*** buildRewardNotification: ");
        try {
            Logger.debug(TAG, "*** show notification: ");
            int notificationId = (int)Calendar.getInstance().getTimeInMillis();
            CGApplication.getInstance().getNotificationHelper().showMainFragmentNotification(notificationId, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), fragmentToOpen);
        } catch (Exception e) {
            Logger.error(TAG, "Error parsing NotificationPush go to: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

    /**
     * Same flow as showMainFragmentNotification, but routed through the helper's
     * secondary-fragment method for types 10 to 13, 15 and 16.
     */
    private void showSecondaryFragmentNotification(JSONObject data, RemoteMessage remoteMessage, String fragmentToOpen) {
        Logger.debug(TAG, "*** buildRewardNotification: ");
        try {
            Logger.debug(TAG, "*** show notification: ");
            int notificationId = (int)Calendar.getInstance().getTimeInMillis();
            CGApplication.getInstance().getNotificationHelper().showSecondaryFragmentNotification(notificationId, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), fragmentToOpen);
        } catch (Exception e) {
            Logger.error(TAG, "Error parsing NotificationPush go to: " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

}
