/*
 * Starts and ends automatic tracks from the fixes LocationService hands over when it has no last
 * track. A fix accepted by TrackUtils.isPointAccepted with thresholds 0.6 and 15 is added to the
 * automatic track. If no such track exists, one is created once the app-wide list of recent fixes
 * spans more than 2 metres. Each added point reschedules a Timer that saves the track and turns
 * detection off when getRecentDistance(300) is below 50. Each call also finishes a track that
 * LocationUtils.isTrackStopped reports as stopped, and posts the detection notification.
 */
package es.zenravia.ciclogreen.service.location.tracking;

import android.content.Context;
import android.location.Location;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.AutomaticDetection;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;
import es.zenravia.ciclogreen.service.location.LocationService;
import es.zenravia.ciclogreen.service.location.LocationUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AutomaticTrackDetector {
    private static final String TAG = "es.zenravia.ciclogreen.service.location.b.a";

    /**
     * Context passed to TrackUtils.saveIfValid and to the notification calls.
     */
    private LocationService service;
    /**
     * At most one live Timer; startCheckTimer cancels the previous one before creating the next.
     */
    private Timer checkTimer = null;

    public AutomaticTrackDetector(LocationService s) {
        service = s;
    }

    /**
     * Adds the fix to the shared CGApplication list, then sums the path between consecutive
     * entries. For example, gaps of 1.5 m and 1 m give 2.5 m, which exceeds 2. Once the list holds
     * more than 20 entries it is cleared after measuring, so the next call starts a fresh path.
     */
    private boolean hasMovedEnough(Location l) {
        float distanceMeters = 0f;
        Location lastLocation = null;

        CGApplication.getInstance().getAutomaticLocations().add(l);

        if (CGApplication.getInstance().getAutomaticLocations() != null && CGApplication.getInstance().getAutomaticLocations().size() > 0) {
            for (Location loc : CGApplication.getInstance().getAutomaticLocations()) {
                if (lastLocation != null) {
                    distanceMeters += loc.distanceTo(lastLocation);
                }
                lastLocation = loc;
            }
        }

        Logger.debug(TAG, "[AutomaticCase] Check Hemos andando: " + distanceMeters + "m. puntos: " + CGApplication.getInstance().getAutomaticLocations().size());
        boolean hasMoved = distanceMeters > 2.0F;
        if (hasMoved) {
            Logger.debug(TAG, "[AutomaticCase] Desplazamiento de 2 metros ");
        }

        if (CGApplication.getInstance().getAutomaticLocations().size() > 20) CGApplication.getInstance().getAutomaticLocations().clear();

        return hasMoved;
    }

    private void startCheckTimer() {
        Logger.debug(TAG, "[Timer] Iniciamos timer");

        // A cancelled Timer cannot take new tasks, so a new Timer is built on every start.
        cancelCheckTimer();

        // Runs on the Timer's own thread, not on the main looper that delivers fixes.
        final TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                Logger.debug(TAG, "[Timer] Checking if finish automatic");
                //guardamos la actividad si se considera estática
                TrackedActivity track = CGApplication.getInstance().getTrackManager().getAutomaticTrack();
                if (track != null && track.getRecentDistance(300) < 50) { //si en los ultimos cinco minutos hemos recorrido menos de 50 metros se considera que esta parado
                    Logger.debug(TAG, "[Timer] Guardamos actividad por llevar tiempo sin movimiento");
                    TrackUtils.saveIfValid(service, track);
                    // Cancelling from inside the task stops later runs; the current run still
                    // posts the notification and disables detection.
                    cancelCheckTimer();
                    showAutomaticNotification(service);
                    AutomaticDetection.setDetectionEnabled(false);
                }
            }
        };
        checkTimer = new Timer();
        // The first run comes after 600,000 ms and then every 300,000 ms; since each accepted fix
        // reschedules the timer, checks fire only after 10 minutes with no accepted fix.
        checkTimer.schedule(doAsynchronousTask, 600000L, 300000L);

    }

    private void cancelCheckTimer() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer.purge();
        }
    }

    /**
     * Posts under id 1, the same id LocationService uses for its foreground notification.
     */
    public static void showAutomaticNotification(Context context)
    {
        CGApplication.getInstance().getNotificationHelper().showNotification(1,context.getString(R.string.notification_automaticdisplacement_message),
                context.getString(R.string.notification_automaticdisplacement_title));
    }

    /**
     * Returns true only when the fix was added to an automatic track; the finish checks below run
     * for every fix, accepted or not.
     */
    public boolean processLocation(Location location) {
        boolean locationGoodEnough = false;

        Logger.debug(TAG,"[addPointToTrackIfNeeded] 2");
        if (TrackUtils.isPointAccepted(location, new LocationThresholds(0.6f, 15))) {
            TrackedActivity track = CGApplication.getInstance().getTrackManager().getAutomaticTrack();
            // Because of the short-circuit, hasMovedEnough runs, and the shared list grows, only
            // while no automatic track exists.
            if (track == null && hasMovedEnough(location)) {
                Logger.debug(TAG,"hemos creado actividad automatica");
                track = TrackUtils.findActivity(0, true);
            }
            if (track != null) {
                startCheckTimer();
                TrackUtils.addPoint(track, location);
                locationGoodEnough = true;
            }
        } else {
            Logger.debug(TAG, " No procesamos punto por velocidad ");
        }

        TrackedActivity track = CGApplication.getInstance().getTrackManager().getAutomaticTrack();
        if (track != null) {

            // Finishing needs more than 300 active seconds plus the stopped test in LocationUtils.
            if (track.getActiveTimeSeconds() > 300 && LocationUtils.isTrackStopped(track)) {
                TrackUtils.finishTrack(track);
                showAutomaticNotification(service);
            }
        } else {
            // While no automatic track exists, the detection notification is reposted on every
            // fix.
            showAutomaticNotification(service);
        }

        return locationGoodEnough;
    }
}
