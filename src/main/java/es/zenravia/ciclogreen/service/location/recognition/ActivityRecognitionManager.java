/*
 * Registers and removes activity-transition updates through Google Play services'
 * ActivityRecognitionClient. start builds enter and exit transitions for six activity types and
 * asks for them to be delivered to ActivityRecognitionBroadcastReceiver through a broadcast
 * PendingIntent kept in this instance. stop removes updates for that stored PendingIntent, so it
 * belongs after start on the same instance. Both outcomes of start set connected, send an
 * in-package "TESTING_RECOGNITION_ON_CONNECT" broadcast and then run the matching optional
 * callback.
 */
package es.zenravia.ciclogreen.service.location.recognition;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;

import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.PendingIntents;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionManager {

    private final Context context;
    private final ActivityRecognitionClient client;
    /**
     * Created in start and reused by stop, so the same registration is the one removed.
     */
    private PendingIntent pendingIntent;
    /**
     * Written only by the start callbacks: true on success, false on failure.
     */
    private boolean connected;

    public ActivityRecognitionManager(Context context) {
        this.context = context;
        this.client = new ActivityRecognitionClient(context);
    }

    /**
     * Pairs one DetectedActivity type with an enter or exit transition.
     */
    private ActivityTransition buildTransition(int type, int transition) {

        ActivityTransition.Builder builder = new ActivityTransition.Builder();
        builder.setActivityType(type);
        builder.setActivityTransition(transition);

        return builder.build();

    }

    /**
     * Twelve transitions in total: enter and exit for each of STILL, IN_VEHICLE, ON_FOOT,
     * ON_BICYCLE, WALKING and RUNNING. Exit events are still delivered to the receiver, which only
     * broadcasts their status.
     */
    private List<ActivityTransition> buildTransitions() {
        List<ActivityTransition> detectorTransitions = new ArrayList<>();
        // Define transitions for DetectedActivity.STILL
        detectorTransitions.add(buildTransition(DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_ENTER));
        detectorTransitions.add(buildTransition(DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_EXIT));
        // Define transitions for DetectedActivity.IN_VEHICLE
        detectorTransitions.add(buildTransition(DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER));
        detectorTransitions.add(buildTransition(DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_EXIT));
        // Define transitions for DetectedActivity.ON_FOOT
        detectorTransitions.add(buildTransition(DetectedActivity.ON_FOOT, ActivityTransition.ACTIVITY_TRANSITION_ENTER));
        detectorTransitions.add(buildTransition(DetectedActivity.ON_FOOT, ActivityTransition.ACTIVITY_TRANSITION_EXIT));
        // Define transitions for DetectedActivity.ON_BICYCLE
        detectorTransitions.add(buildTransition(DetectedActivity.ON_BICYCLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER));
        detectorTransitions.add(buildTransition(DetectedActivity.ON_BICYCLE, ActivityTransition.ACTIVITY_TRANSITION_EXIT));
        // Define transitions for DetectedActivity.WALKING
        detectorTransitions.add(buildTransition(DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_ENTER));
        detectorTransitions.add(buildTransition(DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_EXIT));
        // Define transitions for DetectedActivity.RUNNING
        detectorTransitions.add(buildTransition(DetectedActivity.RUNNING, ActivityTransition.ACTIVITY_TRANSITION_ENTER));
        detectorTransitions.add(buildTransition(DetectedActivity.RUNNING, ActivityTransition.ACTIVITY_TRANSITION_EXIT));

        return detectorTransitions;
    }

    /**
     * Returns at once, because registration is asynchronous; success or failure arrives later
     * through the task listeners. Either callback may be null.
     */
    public void start(final Action onSuccess, final Action onFailure) {

        // Build transitions request
        ActivityTransitionRequest transitionRequest = new ActivityTransitionRequest(buildTransitions());

        // Create listener of transitions
        Intent intent = new Intent(context, ActivityRecognitionBroadcastReceiver.class);
        // Request code 0; the explicit receiver component routes every transition result to
        // ActivityRecognitionBroadcastReceiver.
        pendingIntent = PendingIntents.getBroadcastPendingIntent(context, 0, intent);

        Task<Void> task = client.requestActivityTransitionUpdates(transitionRequest, pendingIntent);

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The flag is set before the broadcast and the callback, so both see the new
                // state.
                connected = true;
                Intent onConnectIntent = new Intent("TESTING_RECOGNITION_ON_CONNECT");
                context.sendBroadcast(onConnectIntent.setPackage(context.getPackageName()));
                if (onSuccess != null) {
                    onSuccess.perform();
                }
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The broadcast below is identical to the success one and has no extras, so its
                // receivers cannot tell the two outcomes apart from the intent alone.
                e.printStackTrace();
                connected = false;
                Intent onConnectIntent = new Intent("TESTING_RECOGNITION_ON_CONNECT");
                context.sendBroadcast(onConnectIntent.setPackage(context.getPackageName()));
                if (onFailure != null) {
                    onFailure.perform();
                }
            }
        });
    }

    public void stop() {
        // Removal is keyed on the PendingIntent saved by start. Success needs no action here, and
        // failures are only printed.
        Task<Void> task = client.removeActivityTransitionUpdates(pendingIntent);

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

}
