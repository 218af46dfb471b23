/*
 * Posts and cancels the app's notifications, each built from a NotificationCompat builder whose
 * tap action is a PendingIntent for MainActivity, FragmentInsideActivity or a view intent.
 * Progress notifications go through showProgressNotification and updateOrCreateNotification on the
 * silent channel, which share activeBuilder and the activeNotificationIds list so that id 1 can be
 * updated in place; the cancel methods keep that list in step. The other show methods build a
 * fresh notification on the badge channel through buildNotification, calling ensureBadgeChannel
 * first so the channel exists on Android O and later. The channel objects are made in the
 * constructor but registered only when createChannels or ensureBadgeChannel runs. Several trailing
 * methods are aliases that forward to these, some reordering text, title or ids.
 */
package es.zenravia.ciclogreen.notifications;

import es.zenravia.ciclogreen.CGApplication;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.PendingIntents;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.views.activities.FragmentInsideActivity;
import es.zenravia.ciclogreen.views.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {

    private static final String TAG = "b";

    private Context context;
    /**
     * Builder of the latest progress notification, kept so a repeat call for id 1 only changes the
     * texts; each pass through the create branch of updateOrCreateNotification replaces it.
     */
    NotificationCompat.Builder activeBuilder;
    /**
     * Ids posted through showProgressNotification and not yet cancelled here; ids posted by the
     * other show methods never enter this list.
     */
    List<Integer> activeNotificationIds = new ArrayList<>();

    /**
     * Both stay null below Android O, where NotificationCompat ignores the channel id given to a
     * builder, so the builders need no version check of their own.
     */
    NotificationChannel silentChannel;
    NotificationChannel badgeChannel;
    NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        this.context = context;
        // getSystemService can return null, which is why createChannels, ensureBadgeChannel,
        // areNotificationsEnabled and cancelAllNotifications test the manager first.
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        silentChannel = null;
        badgeChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String title=  this.context.getString(R.string.channel_name);
            // Importance, sound and badge are fixed once the system holds a channel with this id;
            // changing them here does not alter a channel already created on a device.
            silentChannel = new NotificationChannel("ciclogreen_channel_01",title, NotificationManager.IMPORTANCE_HIGH);
            silentChannel.setShowBadge(false);
            // A null sound keeps the progress notifications on this channel silent on O and later.
            silentChannel.setSound(null, null);
            badgeChannel = new NotificationChannel("ciclogreen_channel_02",title, NotificationManager.IMPORTANCE_HIGH);
            badgeChannel.setShowBadge(true);
        }
    }

    /**
     * The notification is built before the id is tracked, so the first call for an untracked id
     * takes the create branch of updateOrCreateNotification and only later calls for id 1 update
     * in place. Any exception is logged and swallowed, so nothing is posted and the caller is not
     * told.
     */
    public void showProgressNotification(int notificationId, String title, String contentText) {
        try {
            Notification notification = updateOrCreateNotification(notificationId, title, contentText);
            if (findIndexOfId(notificationId) == -1) {
                AppLog.debug(TAG,"[LocationService] add " + notificationId);
                activeNotificationIds.add(notificationId);
            }
            // Posting under an id already shown replaces that notification rather than adding
            // another.
            notificationManager.notify(notificationId, notification);
        }catch (Exception e){
            ErrorLogger.log(e);
        }
    }


    /**
     * Cancels each tracked id and then every notification this app has posted, including those
     * from the badge-channel methods; the tracking list is reset even when the manager is missing,
     * while activeBuilder is kept.
     */
    public void cancelAllNotifications() {
        AppLog.debug(TAG,"[LocationService] Remove notifications");
        if (notificationManager != null) {
            for (Integer id : activeNotificationIds) {
                AppLog.debug(TAG,"[LocationService] cancel " + id);
                notificationManager.cancel(id.intValue());
            }
            notificationManager.cancelAll();
        } else {
            AppLog.debug(TAG,"[LocationService] No hay mNotificationManager");
        }
        activeNotificationIds = new ArrayList<>();
    }

    /**
     * Updates the text of the current builder when notification 1 is already shown,
     * otherwise creates a new builder on the silent channel.
     */
    public Notification updateOrCreateNotification(int notificationId, String title, String contentText) {
        Notification notification;
        Integer position = findIndexOfId(notificationId);
        // Example: the first call with id 1 finds position -1 and creates; once
        // showProgressNotification has recorded 1, the next call with id 1 only sets title and
        // text on activeBuilder. In this branch a null title is set as is, with no fallback to the
        // app name.
        if (activeBuilder != null && position != -1 && notificationId == 1) {
            activeBuilder.setContentTitle(title);
            activeBuilder.setContentText(contentText);
            AppLog.debug(TAG,"Update notification " + position + ",id: " + notificationId);
        } else {
            Intent resultIntent = new Intent(context, MainActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with a MainActivity intent is also what buildMainNotification and
            // buildMainFragmentNotification use; PendingIntent matching ignores extras, so these
            // can resolve to one shared PendingIntent.
            PendingIntent pendingIntent = PendingIntents.getActivityPendingIntentWithFlags(context,0,resultIntent,PendingIntent.FLAG_MUTABLE);

            // The silent channel id ties these notifications to channel 01's settings on O and
            // later.
            NotificationCompat.Builder nb = new NotificationCompat.Builder(context, "ciclogreen_channel_01");
            nb.setSmallIcon(R.drawable.ic_notifications_icon);
            nb.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            if (title == null) {
                nb.setContentTitle(context.getString(R.string.app_name));
            } else {
                nb.setContentTitle(title);
            }
            nb.setContentText(contentText);
            nb.setPriority(NotificationCompat.PRIORITY_HIGH);
            nb.setAutoCancel(true);
            // Only the first post of a notification alerts; the in-place updates for id 1 stay
            // quiet.
            nb.setOnlyAlertOnce(true);
            nb.setOngoing(false);
            nb.setColor(ContextCompat.getColor(context, R.color.colorAccentSelected));
            nb.setContentIntent(pendingIntent);
            activeBuilder = nb;
            AppLog.debug(TAG,"Create notification: " + notificationId);
        }
        // Both branches end here, so an update also returns a freshly built Notification carrying
        // the new texts.
        notification = activeBuilder.build();
        return notification;
    }


    /**
     * Shows a notification that opens the given fragment type in FragmentInsideActivity.
     */
    public void showFragmentNotification(int id,  String title, String message, String fragmentType){
        Notification notification =  buildInsideFragmentNotification(title,message,fragmentType);
        // Posted without entering activeNotificationIds, so it is never updated in place by
        // updateOrCreateNotification.
        notificationManager.notify(id, notification);
    }

    /**
     * Shows a notification that opens the given fragment type in MainActivity.
     */
    public void showMainFragmentNotification(int id,  String title, String message, String fragmentType){
        Notification notification =  buildMainFragmentNotification(title,message,fragmentType);
        notificationManager.notify(id, notification);
    }

    /**
     * Shows a notification that opens the app's store page.
     */
    public void showStoreNotification(int id,  String title, String message){
        Notification notification =  buildStoreNotification(title,message);
        notificationManager.notify(id, notification);
    }

    public void showRankingNotification(int notificationId, String title, String message, String routineId) {
        // A null tag means buildRankingNotification adds no firebase_tag extra.
        Notification notification = buildRankingNotification(title, message, routineId, null);
        notificationManager.notify(notificationId, notification);
    }

    public void showTaggedRankingNotification(int notificationId, String title, String message, String routineId, String tag) {
        Notification notification = buildRankingNotification(title, message, routineId, tag);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Shows nothing when the url is not valid.
     */
    public void showUrlNotification(int notificationId, String title, String message, String url) {

        Notification notification = buildUrlNotification(title,message,url);
        if(notification!=null)
           notificationManager.notify(notificationId, notification);
    }

    public void showChallengeNotification(int notificationId, String title, String message, String challengeId) {
        // A null tag keeps firebase_tag off the challenge intent.
        Notification notification = buildChallengeNotification(title, message, challengeId, null);
        notificationManager.notify(notificationId, notification);
    }

    public void showTaggedChallengeNotification(int notificationId, String title, String message, String challengeId, String tag) {
        Notification notification = buildChallengeNotification(title, message, challengeId, tag);
        notificationManager.notify(notificationId, notification);
    }


    public void showRewardNotification(int notificationId, String title, String message, String rewardId) {
        ensureBadgeChannel();
        Intent fragmentIntent = FragmentIntentFactory.buildRewardIntent(context, rewardId);
        // The notification id serves as the request code, so each reward notification keeps its
        // own PendingIntent and extras, apart from the ranking and inside-fragment ones.
        Notification build = buildNotification(title, message, PendingIntents.getActivityPendingIntent(context, notificationId, fragmentIntent));
        notificationManager.notify(notificationId, build);
    }

    public void showMainNotification(int notificationId, String title, String message) {
        Notification build = buildMainNotification(title, message, null);
        notificationManager.notify(notificationId, build);
    }

    public void showTaggedMainNotification(int notificationId, String title, String message, String tag) {
        Notification build = buildMainNotification(title, message, tag);
        notificationManager.notify(notificationId, build);
    }
    /**
     * Create or update the notification channels.
     */
    public void createChannels() {
        // Each check repeats the version test so the channel objects, built only on O and later,
        // are never passed below it; re-registering an existing id keeps the user's changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null && silentChannel != null) {
            notificationManager.createNotificationChannel(silentChannel);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null && badgeChannel != null) {
            notificationManager.createNotificationChannel(badgeChannel);
        }

    }

    private void ensureBadgeChannel() {
        // Runs before each badge-channel notification is posted, because on O and later a
        // notification for a channel that was never created is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null && badgeChannel != null) {
            notificationManager.createNotificationChannel(badgeChannel);
        }
    }

    /**
     * Builds an auto-cancelling notification on the badge channel.
     */
    private Notification buildNotification(String title, String message, PendingIntent intent) {
        // Channel 02 shows a badge and, having no sound override, keeps the channel's default
        // sound.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ciclogreen_channel_02");
        builder.setSmallIcon(R.drawable.ic_notifications_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setContentTitle(title == null ? context.getString(R.string.app_name) : title);
        builder.setContentText(message);
        // Priority and sound set on the builder apply below O; on O and later the channel's
        // importance and sound take their place.
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setAutoCancel(true);
        builder.setOnlyAlertOnce(true);
        builder.setOngoing(false);
        builder.setColor(ContextCompat.getColor(context, R.color.colorAccentSelected));
        builder.setContentIntent(intent);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        Notification build = builder.build();
        build.flags |= Notification.FLAG_AUTO_CANCEL;
        return build;
    }

    public Notification buildMainNotification(String title, String message, String firebaseRouteType){
        ensureBadgeChannel();
        Intent intent = new Intent(context, MainActivity.class);
        // A null or empty tag adds no firebase_tag extra; only a non-empty one is passed on to
        // MainActivity.
        if (firebaseRouteType != null && firebaseRouteType.length() > 0) {
            intent.putExtra("firebase_tag", firebaseRouteType);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntents.getActivityPendingIntentWithFlags(context,0,intent,PendingIntent.FLAG_MUTABLE);
        return buildNotification(title,message,pendingIntent);
    }

    /**
     * Builds a notification that opens the info of a challenge.
     */
    private Notification buildChallengeNotification(String title, String message, String challengeId, String firebaseRouteType) {
        ensureBadgeChannel();
        Intent fragmentIntent = FragmentIntentFactory.buildChallengeIntent(context, challengeId);
        if (firebaseRouteType != null && firebaseRouteType.length() > 0) {
            fragmentIntent.putExtra("firebase_tag", firebaseRouteType);
        }
        // FragmentIntentFactory has already set FLAG_ACTIVITY_CLEAR_TOP; adding it again leaves
        // the flags unchanged.
        fragmentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 2 separates challenge intents from the ranking and inside-fragment
        // intents, which use code 0 for the same activity.
        return buildNotification(title, message, PendingIntents.getActivityPendingIntent(context, 2, fragmentIntent));
    }

    /**
     * Builds a notification that opens the ranking of a challenge.
     */
    public Notification buildRankingNotification(String title, String message, String routineId, String firebaseRouteType) {
        ensureBadgeChannel();
        // The routineId argument is sent as the item id of the challenge ranking screen.
        Intent fragmentIntent = FragmentIntentFactory.buildChallengeRankingIntent(context, routineId);
        if (firebaseRouteType != null && firebaseRouteType.length() > 0) {
            fragmentIntent.putExtra("firebase_tag", firebaseRouteType);
        }
        fragmentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Code 0 with a FragmentInsideActivity target matches the PendingIntent of
        // buildInsideFragmentNotification, since extras such as the fragment type and id are not
        // compared; which extras a tap delivers then depends on the flags PendingIntents applies.
        return buildNotification(title, message, PendingIntents.getActivityPendingIntent(context, 0, fragmentIntent));
    }

    /**
     * Show a notification to indicate there is a chat message received
     */
    public void showChatNotification(int notificationId, String title, String message, String matchedRoutineId, String referencedRoutineId, String startDate) {
        ensureBadgeChannel();
        Intent fragmentIntent = FragmentIntentFactory.buildChatIntent(context, matchedRoutineId, referencedRoutineId, startDate);
        // The notification id doubles as the request code, so each chat, match or own-item
        // notification keeps its own PendingIntent and extras; one posted in the same millisecond
        // replaces the earlier notification, and its extras replace the earlier ones too.
        Notification build = buildNotification(title, message, PendingIntents.getActivityPendingIntentWithFlags(context, notificationId, fragmentIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        notificationManager.notify(notificationId, build);
    }

    /**
     * Show a notification for a match of a routine on a date.
     */
    public void showMatchRoutineNotification(int notificationId, String title, String message, String routineId, String matchedRoutineId, String startDate) {
        ensureBadgeChannel();
        // The routine id ends up under ITEM_ID_2 and matchedRoutineId under ITEM_ID: routineId "4"
        // with matchedRoutineId "8" yields ITEM_ID "8", ITEM_ID_2 "4".
        Intent fragmentIntent = FragmentIntentFactory.buildLinkedMatchRoutineIntent(context, routineId, matchedRoutineId, startDate);
        Notification build = buildNotification(title, message, PendingIntents.getActivityPendingIntentWithFlags(context, notificationId, fragmentIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        notificationManager.notify(notificationId, build);
    }

    /**
     * Show a notification for a match of a trip on a date.
     */
    public void showMatchTripNotification(int notificationId, String title, String message, String tripId, String matchedTripId, String startDate) {
        ensureBadgeChannel();
        // Same shape as the routine case: tripId goes under ITEM_ID_2 and matchedTripId under
        // ITEM_ID, with the plain match-trip fragment type.
        Intent fragmentIntent = FragmentIntentFactory.buildLinkedMatchTripIntent(context, tripId, matchedTripId, startDate);
        Notification build = buildNotification(title, message, PendingIntents.getActivityPendingIntentWithFlags(context, notificationId, fragmentIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        notificationManager.notify(notificationId, build);
    }


    /**
     * Shows a notification that opens one of the user's routines on a date.
     */
    public void showMyRoutineNotification(int notificationId, String title, String message, String routineId, String startDate) {
        ensureBadgeChannel();
        // Only one id and the date are sent; no ITEM_ID_2 extra is set, unlike the linked-match
        // intents.
        Intent fragmentIntent = FragmentIntentFactory.buildMyRoutineIntent(context, routineId, startDate);
        Notification build = buildNotification(title, message, PendingIntents.getActivityPendingIntentWithFlags(context, notificationId, fragmentIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        notificationManager.notify(notificationId, build);
    }

    /**
     * Shows a notification that opens one of the user's trips on a date.
     */
    public void showMyTripNotification(int notificationId, String title, String message, String tripId, String startDate) {
        ensureBadgeChannel();
        Intent fragmentIntent = FragmentIntentFactory.buildMyTripIntent(context, tripId, startDate);
        Notification build = buildNotification(title, message, PendingIntents.getActivityPendingIntentWithFlags(context, notificationId, fragmentIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        notificationManager.notify(notificationId, build);
    }

    /**
     * @param id Unique identifier for the notification
     * @return the index of the notification in the notification list, or -1 if it is not there
     */
    private int findIndexOfId(int id) {
        // Scans the whole list and keeps the last match, so with a duplicate id the higher index
        // wins; null entries are skipped.
        int index = -1;
        for (int i = 0; i < activeNotificationIds.size(); i++) {
            if (activeNotificationIds.get(i) != null && activeNotificationIds.get(i).intValue() == id) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Builds a notification that opens the given fragment type in MainActivity.
     */
    public Notification buildMainFragmentNotification(String pushTitle, String pushMessage, String fragmentType){
        ensureBadgeChannel();
        Intent intent = new Intent(context,MainActivity.class);
        // The fragment type goes to MainActivity under the same key FragmentIntentFactory uses for
        // FragmentInsideActivity.
        intent.putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE",fragmentType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntents.getActivityPendingIntent(context,0,intent);
        return buildNotification(pushTitle,pushMessage,pendingIntent);
    }

    /**
     * Builds a notification that opens the given fragment type in FragmentInsideActivity.
     */
    public Notification buildInsideFragmentNotification(String pushTitle, String pushMessage, String fragmentType){
        ensureBadgeChannel();
        Intent intent = new Intent(context,FragmentInsideActivity.class);
        intent.putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE",fragmentType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntents.getActivityPendingIntent(context,0,intent);
        return buildNotification(pushTitle,pushMessage,pendingIntent);
    }


    /**
     * Builds a notification that opens the app's store page.
     */
    public Notification buildStoreNotification(String pushTitle, String pushMessage){
        ensureBadgeChannel();
        // ACTION_VIEW on this URI lets whichever installed app handles it open the page.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
        PendingIntent pendingIntent = PendingIntents.getActivityPendingIntent(context,0,browserIntent);
        return buildNotification(pushTitle,pushMessage,pendingIntent);
    }

    public Notification buildUrlNotification(String title, String message, String customUrl){
        try {
            // Returns null when URLUtil rejects the string or any step throws, so every caller
            // must check for null as showUrlNotification does.
            if(URLUtil.isValidUrl(customUrl)){
                ensureBadgeChannel();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(customUrl));
                PendingIntent pendingIntent = PendingIntents.getActivityPendingIntent(context,0,intent);
                return buildNotification(title,message, pendingIntent);
            }
            else {
                AppLog.error(TAG," This is not a valid link: " + customUrl);
            }

        } catch (ActivityNotFoundException activity){
          AppLog.error(TAG," You don't have any browser to open web page" + customUrl);
        }
        catch (Exception e){
            AppLog.error(TAG,"Error parsing NotificationPush to custom url: "+e.getMessage());
            ErrorLogger.log(e);
        }
        return null;
    }

    public boolean areNotificationsEnabled() {
        // Below O, or without a manager, the answer is true without asking the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            return notificationManager.areNotificationsEnabled();
        } else {
            return true;
        }
    }

    public void cancelNotification(int identifier) {
        // Cancels in the system even for an id that was never tracked; the list changes only when
        // the id is found.
        notificationManager.cancel(identifier);
        Integer position = findIndexOfId(identifier);
        if (position >= 0 && position < activeNotificationIds.size()) {
            // intValue() selects the remove-by-index overload; passing the Integer itself would
            // call remove(Object) and look for the value instead.
            activeNotificationIds.remove(position.intValue());
        }
    }

    /**
     * Progress notification with the text first and the title second, as the tracking callers
     * pass them.
     */
    public void showNotification(int notificationId, String contentText, String title) {
        // Channels are registered before each post so the silent channel exists on O and later
        // even if createChannels was never called.
        createChannels();
        showProgressNotification(notificationId, title, contentText);
    }

    /**
     * Builds without posting, for callers that post the result themselves; takes text before title
     * like showNotification and registers the channels first.
     */
    public Notification buildNotification(int notificationId, String contentText, String title) {
        createChannels();
        return updateOrCreateNotification(notificationId, title, contentText);
    }

    /**
     * Same path as showNotification, including the text-then-title order.
     */
    public void showAutomaticDisplacementNotification(int notificationId, String contentText, String title) {
        createChannels();
        showProgressNotification(notificationId, title, contentText);
    }

    public void createNotificationChannel() {
        createChannels();
    }

    public void cancel(int identifier) {
        cancelNotification(identifier);
    }

    public void cancelAll() {
        cancelAllNotifications();
    }

    public void showAlertNotification(int notificationId, String title, String message) {
        // Alerts and adverts both go out as a plain MainActivity notification with no tag.
        showMainNotification(notificationId, title, message);
    }

    public void showAdvertNotification(int notificationId, String title, String message) {
        showMainNotification(notificationId, title, message);
    }

    public void showChallengeAcceptedNotification(int notificationId, String title, String message, String challengeId) {
        // Accepted challenges reuse the untagged challenge notification, opening
        // FRAGMENT_TYPE_CHALLENGE_INFO for the given id.
        showChallengeNotification(notificationId, title, message, challengeId);
    }

    public void showPlayStoreNotification(int notificationId, String title, String message) {
        showStoreNotification(notificationId, title, message);
    }

    public void showSecondaryFragmentNotification(int notificationId, String title, String message, String fragmentType) {
        showFragmentNotification(notificationId, title, message, fragmentType);
    }

    public void showCarpoolingTripNotification(int notificationId, String title, String message, String tripId, String startDate) {
        // Own trips and routines open their info screens with one id and the date.
        showMyTripNotification(notificationId, title, message, tripId, startDate);
    }

    public void showCarpoolingRoutineNotification(int notificationId, String title, String message, String routineId, String startDate) {
        showMyRoutineNotification(notificationId, title, message, routineId, startDate);
    }

    /**
     * A trip matched with the user's routine: the routine is the own item, the trip the match.
     */
    public void showCarpoolingTripWithRoutineNotification(int notificationId, String title, String message, String tripId, String routineId, String startDate) {
        // Example: tripId "3" and routineId "5" reach buildLinkedMatchTripIntent as ITEM_ID "3"
        // and ITEM_ID_2 "5".
        showMatchTripNotification(notificationId, title, message, routineId, tripId, startDate);
    }

    /**
     * A routine matched with the user's trip: the trip is the own item, the routine the match.
     */
    public void showCarpoolingRoutineWithTripNotification(int notificationId, String title, String message, String routineId, String tripId, String startDate) {
        // Example: routineId "5" and tripId "3" reach buildLinkedMatchRoutineIntent as ITEM_ID "5"
        // and ITEM_ID_2 "3".
        showMatchRoutineNotification(notificationId, title, message, tripId, routineId, startDate);
    }

    /** Records that the app was opened from a push carrying this tag. */
    public void handleTag(String tag) {
        CGApplication.getInstance().getPushService().logPushEvent(tag);
    }
}
