/*
 * Static helpers that connect location and recognition events to the track manager. Points are
 * stamped with the device clock and added to a track, and isPointAccepted filters locations by
 * speed and accuracy. Ending a track goes through saveIfValid: isValidForSave refreshes the
 * statistics and deletes tracks that fail its checks, and saveInBackground adds state 3 and runs a
 * SaveExerciseTask that deletes the local track once the save succeeds. The findActivity overloads
 * create or fetch tracks, and stopTracking, prepare and finishTrack are the entry points that end
 * one.
 */
package es.zenravia.ciclogreen.service.location.tracking;

import android.content.Context;
import android.location.Location;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.AutomaticDetection;
import es.zenravia.ciclogreen.helpers.CycleLabels;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.TrackPoint;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;
import es.zenravia.ciclogreen.sync.SaveExerciseTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class TrackUtils {

    private static final String TAG = "es.zenravia.ciclogreen.service.location.b.e";

    /**
     * setTime runs after fromLocation, so the stored time is the device clock at the moment of the
     * call.
     */
    public static void addPoint(TrackedActivity trackedActivity, Location location) {
        Logger.debug(TAG, "AddPoint (" + location.getLatitude() + ", " + location.getLongitude() + ")");
        TrackPoint trackPoint = new TrackPoint();
        trackPoint.fromLocation(location);
        trackPoint.setTime(new Date().getTime());
        CGApplication.getInstance().getTrackManager().addPoint(trackedActivity, trackPoint);
    }

    public static void addRoundedPoint(TrackedActivity trackedActivity, Location location)
    {
        Logger.debug(TAG, "AddPoint (" + location.getLatitude() + ", " + location.getLongitude() + ")");
        TrackPoint trackPoint = new TrackPoint();
        trackPoint.fromLocation(location);
        trackPoint.setTime(new Date().getTime());

        // Coordinates are rounded half-up to six decimals; for example, 40.4167754 becomes
        // 40.416775. The point is then stored with addMarker rather than addPoint.
        BigDecimal latitude = BigDecimal.valueOf(location.getLatitude()).setScale(6, RoundingMode.HALF_UP);
        BigDecimal longitude = BigDecimal.valueOf(location.getLongitude()).setScale(6, RoundingMode.HALF_UP);

        trackPoint.setLatitude(latitude.doubleValue());
        trackPoint.setLongitude(longitude.doubleValue());

        CGApplication.getInstance().getTrackManager().addMarker(trackedActivity, trackPoint);
    }

    /**
     * Aceptamos el punto si la velocidad supera el minimo y la precision es menor que el maximo
     */
    public static boolean isPointAccepted(Location location, LocationThresholds locationThresholds) {
        // Both comparisons are strict, so a speed exactly at the minimum, or an accuracy exactly
        // at the maximum, rejects the point.
        return location.getSpeed() > locationThresholds.getMinSpeed() && location.getAccuracy() < locationThresholds.getMaxDistance();
    }

    /**
     * Sets state 3 and then deletes the track. This runs for tracks that fail validation and also
     * after a successful save.
     */
    public static void discardTrack(TrackedActivity track)
    {
        // Marcamos el estado en la entity
        CGApplication.getInstance().getTrackManager().setState(track, 3);

        // Borramos de bbdd
        CGApplication.getInstance().getTrackManager().deleteTrack(track);
    }
    /**
     * En caso de ser valida la guardamos en segundo plano
     */
    public static void saveIfValid(Context context, TrackedActivity trackedActivity)
    {
        // Validation has side effects: an invalid track is already deleted inside isValidForSave,
        // so nothing is left to save.
        if (TrackUtils.isValidForSave(context, trackedActivity))
        {
            TrackUtils.saveInBackground(context, trackedActivity);
        }
    }

    public static boolean isValidForSave(Context context, TrackedActivity track)
    {
        // A null track means there is nothing to end, so nothing is saved or deleted.
        if (track == null)
        {
            return false;
        }

        // The statistics are updated right after this log line so that the three checks read
        // current values. The checks run in order: invalid, over the speed limit, then a discard
        // rule applied only to automatic tracks. The first check that matches deletes the track
        // and returns false.
        Logger.debug(TAG, "Finalizamos actividad " + CycleLabels.getSportName(context, track.getActivityType()));

        // Actualizamos las estadisticas
        track.updateStats();

        // Comprobamos si debemos guardar o no
        if (track.isInvalid())
        {
            String reason = "Error: " + track.getTypeLabel();
            Logger.debug(TAG, " No podemos guardar por ser no v\u00e1lida " + reason);

            TrackUtils.discardTrack(track);

            return false;
        }
        else if (track.isSpeedAboveLimit())
        {
            // Over-speed tracks are deleted without a log message.
            TrackUtils.discardTrack(track);

            return false;
        }
        else if (track.isAutomatic() && track.shouldDiscard()) {

            String reason = "Error: " + track.getDiscardReason();
            Logger.debug(TAG, "[AutomaticCase] No podemos guardar por ser no v\u00e1lida " + reason);

            TrackUtils.discardTrack(track);

            return false;
        }
        // Passing every check leaves the track stored and ready for saveInBackground.
        return true;
    }

    /**
     * Pedimos guardar la ruta en bbdd
     */
    public static void saveInBackground(final Context context, final TrackedActivity trackedActivity) {

        if (trackedActivity == null) {
            return;
        }

        // Skipped when the latest event's count is already 3; otherwise state 3 is added before
        // the save task starts.
        if (trackedActivity.getLatestEvent().getCount() != 3)
        {
            CGApplication.getInstance().getTrackManager().addState(trackedActivity, 3);
            StartListener startListener = new StartListener() {
                @Override
                public void start() {
                }
            };
            ResultListener resultListener = new ResultListener() {
                @Override
                public void onSuccess(Result result) {
                    // On success the local track is removed through discardTrack; on error the
                    // track is kept.
                    discardTrack(trackedActivity);
                }

                @Override
                public void onError(Result result) {

                }

                @Override
                public void onFinished() {

                    // Notification id 1 is shown only for automatic tracks.
                    if (trackedActivity.isAutomatic()) {
                        CGApplication.getInstance().getNotificationHelper().showAutomaticDisplacementNotification(1,context.getString(R.string.notification_automaticdisplacement_message),context.getString(R.string.notification_automaticdisplacement_title));
                    }
                }
            };

            // Pedimos el save en segundo plano
            SaveExerciseTask task = new SaveExerciseTask(trackedActivity, startListener, resultListener);
            // Runs asynchronously, so this method returns before the save completes.
            AsyncTaskExecutor.execute(task);
        }
    }

    /**
     * Devuelve la ruta de bbdd
     */
    public static TrackedActivity findActivity(int id,String trackedActivity) {
        // Unlike the other overloads, this one goes through createTrack with a string argument.
        return CGApplication.getInstance().getTrackManager().createTrack(id,trackedActivity);
    }

    public static TrackedActivity findActivity(int id) {
        // alwaysCreate defaults to false.
        return findActivity(id, false);
    }

    public static TrackedActivity findActivity(int id, boolean alwaysCreate) {
        return CGApplication.getInstance().getTrackManager().getOrCreateTrack(id, alwaysCreate);
    }

    public static void stopTracking(BaseActivity activity) {
        // Si ya habia empezado terminamos la ruta
        TrackedActivity trackedActivity = CGApplication.getInstance().getTrackManager().getCurrentActivity();

        // Ends whichever track is current, and does nothing when there is none, before both
        // AutomaticDetection calls turn detection off.
        TrackUtils.saveIfValid(activity,trackedActivity);

        // Desactivamos la deteccion automatica
        AutomaticDetection.saveAutomaticDetection(activity,false);
        AutomaticDetection.setDetectionEnabled(false);
    }

    /**
     * A manual start takes over from automatic detection: an automatic track still running is
     * ended first, saved if valid.
     */
    public static void prepare(BaseActivity activity) {
        // With no automatic track, saveIfValid receives null and does nothing.
        saveIfValid(activity, CGApplication.getInstance().getTrackManager().getAutomaticTrack());
    }

    public static void finishTrack(TrackedActivity track) {
        // Uses the application object as the Context, because no activity is passed in.
        saveIfValid(CGApplication.getInstance(), track);
    }
}
