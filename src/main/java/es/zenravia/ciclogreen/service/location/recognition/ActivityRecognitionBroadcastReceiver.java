/*
 * Receives activity-transition results from Google Play services and uses them to drive automatic
 * track recording. Each event is first rebroadcast inside the app's own package with its activity
 * and transition type, and exit events stop there. On an enter event with a track in progress,
 * still or in-vehicle ends the track, and any other unexpected type either splits the track or
 * changes its type. With no track in progress, a moving activity checks GPS, enables detection and
 * requests a track of the mapped type.
 */
package es.zenravia.ciclogreen.service.location.recognition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.AutomaticDetection;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;
import es.zenravia.ciclogreen.service.location.tracking.AutomaticTrackDetector;
import es.zenravia.ciclogreen.service.location.tracking.TrackUtils;

import java.util.List;

public class ActivityRecognitionBroadcastReceiver extends BroadcastReceiver {

    /**
     * True when the detected type already matches the current track's type, using the same codes
     * as mapActivityType: vehicle is 5, bicycle is 2, and on foot, walking or running are 0. For
     * example, RUNNING on a track of type 0 returns true, so the track is left alone.
     */
    private boolean isExpectedTransition(int currentType, TrackedActivity trackedActivity) {
        if (currentType == DetectedActivity.IN_VEHICLE && trackedActivity.getActivityType() == 5 ||
        		currentType == DetectedActivity.ON_BICYCLE && trackedActivity.getActivityType() == 2 ||
                currentType == DetectedActivity.ON_FOOT && trackedActivity.getActivityType() == 0 ||
                currentType == DetectedActivity.WALKING && trackedActivity.getActivityType() == 0 ||
                currentType == DetectedActivity.RUNNING && trackedActivity.getActivityType() == 0) {
        	
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents that carry no transition result are ignored entirely.
        if (ActivityTransitionResult.hasResult(intent)) {
            ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
            List<ActivityTransitionEvent> detectedActivitys =  result.getTransitionEvents();

            for (ActivityTransitionEvent activity : detectedActivitys) {
                // The status broadcast is sent for every event, exits included, before any
                // filtering; setPackage keeps it inside this app.
                Intent detectedActivityIntent = new Intent("TESTING_RECOGNITION_ON_RECEIVE_STATUS");
                detectedActivityIntent.putExtra("activity", activity.getActivityType());
                detectedActivityIntent.putExtra("transition", activity.getTransitionType());
                context.sendBroadcast(detectedActivityIntent.setPackage(context.getPackageName()));
                // Only enter transitions are handled; exit transitions are skipped.
                if (activity.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_EXIT) {
                    continue;
                }
                int currentType = activity.getActivityType();
                // Null when no track is being recorded; this decides between changing the current
                // track and starting one.
                TrackedActivity trackedActivity = CGApplication.getInstance().getTrackManager().getCurrentActivity();

                if (trackedActivity != null) {
                    // Still or in a vehicle ends the current track.
                    if (currentType == DetectedActivity.IN_VEHICLE || currentType == DetectedActivity.STILL) {
                        // saveIfValid either saves the track in the background or deletes it as
                        // invalid; the automatic notification below is shown in both cases.
                        TrackUtils.saveIfValid(context, trackedActivity);

                        // Parado o en vehiculo: terminamos la ruta y mostramos la notificacion automatica
                        AutomaticTrackDetector.showAutomaticNotification(context);

                    } else if (!isExpectedTransition(currentType, trackedActivity)) {
                        // Con mas de 60s de actividad guardamos y empezamos una nueva ruta; si no, cambiamos el tipo

                        if (trackedActivity.getActiveTimeMillis() > 60000)
                        {
                            // With more than 60000 ms of activity, for example 90 s of walking
                            // followed by an ON_BICYCLE event, the walk is saved and a new track
                            // of type 2 is requested with alwaysCreate set to true.
                            TrackUtils.saveIfValid(context, trackedActivity);

                            TrackUtils.findActivity(mapActivityType(currentType),true);
                        }
                        else {
                            // Modificamos el tipo y guardamos
                            trackedActivity.setActivityType(mapActivityType(currentType));
                            // With one minute or less the same track is kept and only its type
                            // changes; for example, 40 s followed by ON_BICYCLE sets type 2. The
                            // cache update persists the new type.
                            CGApplication.getInstance().getCacheManager().activities.update(trackedActivity);
                        }
                    }
                } else if (currentType != DetectedActivity.IN_VEHICLE && currentType != DetectedActivity.STILL) {

                    // Realizamos un control del estado del gps al no estar en otra actividad y estar en movimiento
                    LocationManager statusCheck;
                    try {
                        // Any exception from the GPS check is only printed, so detection is still
                        // enabled and a track requested below.
                        statusCheck = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                        boolean isOn = statusCheck.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        if (!isOn) {
                            // 101 is the notification id of the GPS warning; the warning does not
                            // prevent the track from starting.
                            CGApplication.getInstance().getNotificationHelper().showAdvertNotification(101, context.getString(R.string.automatic_advert_when_gps_not_enable), context.getString(R.string.automatic_advert_when_gps_not_enable_msg));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Marcamos la deteccion como activa
                    AutomaticDetection.setDetectionEnabled(true);

                    // alwaysCreate is true, so a track of the mapped type is requested even if one
                    // could be reused.
                    TrackUtils.findActivity(mapActivityType(currentType),true);
                }
            }

        }
    }

    /**
     * Unlisted types, STILL included, fall back to 0, the same code as on foot; only vehicle (5)
     * and bicycle (2) map to something else.
     */
    private int mapActivityType(int type) {
        switch (type) {
            case DetectedActivity.IN_VEHICLE:
                return 5;
            case DetectedActivity.ON_BICYCLE:
                return 2;
            case DetectedActivity.ON_FOOT:
            case DetectedActivity.WALKING:
            case DetectedActivity.RUNNING:
                return 0;
            default:
                return 0;
        }
    }
}
