/*
 * Judges each fix for the current track, accepting only points that pass
 * TrackUtils.isPointAccepted with thresholds 0.6 and 50. While the last event is type 1, a track
 * eligible for auto-pause is finished with an alert. Otherwise, when its last nine points span
 * over 1 km after a type-2 event with count 2, the segment is saved and announced. In all other
 * type-1 cases the fix is added. While the last event is type 2, a rounded point is added instead.
 */
package es.zenravia.ciclogreen.service.location.tracking;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.model.TrackPoint;
import es.zenravia.ciclogreen.model.activity.TimedCount;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;
import es.zenravia.ciclogreen.service.location.LocationUtils;

import java.util.List;

public class TrackPauseChecker {

    /**
     * The type-2 state is recorded before finishTrack runs; afterwards isTrackingActive decides
     * between restarting and stopping tracking.
     */
    private static void pauseTooFast(Context context, TrackedActivity track) {
        //START PAUSE
        CGApplication.getInstance().getTrackManager().addState(track, 2);
        TrackUtils.finishTrack(track);

        if (CGApplication.getInstance().isTrackingActive()) {
            CGApplication.getInstance().restartTracking();
        } else {
            CGApplication.getInstance().stopTracking();
        }

        // Alert id 9 is kept apart from id 1, which NotificationTimer rewrites every second.
        CGApplication.getInstance().getNotificationHelper().showAlertNotification(9,
                context.getString(R.string.dialog_advert_title),
                context.getString(R.string.speed_too_fast_message));

        Intent intent = new Intent("ACTION_TRACK_TOO_FAST_PAUSE_EXERCISE");
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    private static void pauseDistanceTooLarge(Context context) {
        finishTrackSegment(context);

        Intent intent = new Intent("ACTION_TRACK_DISTANCE_LARGE_PAUSE_EXERCISE");
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    /**
     * Requires the last type-2 event to have count 2 and more than 10 points. The loop walks back
     * from the newest point over nine points and eight gaps; with 15 points it visits indices 14
     * down to 6.
     */
    private static boolean isTrackDistanceTooLarge(TrackedActivity track) {
        if (track.getLastEventOfType(2).getCount()!= 2) return false;
        if (track.getPoints().size() <= 10) return false;

        float distance = 0f;
        List<TrackPoint> points = track.getPoints();
        TrackPoint lastPoint = null;
        for (int i = points.size() - 1; i > points.size() - 10; i--) { //check the latest points
            TrackPoint point = points.get(i);
            if (lastPoint!=null) {
                distance += point.toLocation().distanceTo(lastPoint.toLocation());
            }
            lastPoint = point;
        }

        // A sum over 1000 metres across those eight gaps counts as too large.
        return distance > 1000.0F;
    }

    /**
     * A null track or a rejected fix returns false, as does a track whose last event is neither
     * type 1 nor type 2.
     */
    public static boolean processPoint(Context context, Location location, TrackedActivity track) {
        boolean locationGoodEnough = false;

        if (track != null && TrackUtils.isPointAccepted(location, new LocationThresholds(0.6f, 50))) {
            //if active we should check speed
            if (track.isLastEventOfType(1)) { //RUNNING
                // Auto-pause is tested before the distance check, so a track matching both is
                // handled as too fast.
                if (LocationUtils.isEligibleForAutoPause(track)) {
                    pauseTooFast(context, track);
                } else if (isTrackDistanceTooLarge(track)) {
                    pauseDistanceTooLarge(context);
                } else {
                    locationGoodEnough = true;
                    TrackUtils.addPoint(track, location);
                }
            } else if (track.isLastEventOfType(2)) { //PAUSED
                locationGoodEnough = true;
                TrackUtils.addRoundedPoint(track, location);
                isStopped(CGApplication.getInstance().getTrackManager().getLastTrack());
            }
        }

        return locationGoodEnough;
    }

    public static boolean isStopped(TrackedActivity track) {
        boolean result = false;
        return result;
    }

    //region Private methods
    private static void finishTrackSegment(Context c) {
        // Works on the last track, or on its last child when it has children. Nothing happens
        // unless its last type-2 event exists with count 2. In that case the cached positions
        // after that event's timestamp are deleted for the track's uuid before saveIfValid runs.
        TrackedActivity track = CGApplication.getInstance().getTrackManager().getLastTrack();
        if (track==null) return;

        if (!track.getChildActivities().isEmpty()) {
            track = track.getLastChildActivity();
        }

        TimedCount tc = track.getLastEventOfType(2);
        if (tc != null && tc.getCount() == 2) {
            CGApplication.getInstance().getCacheManager().positions.deleteAfter(track.getUuid(), tc.getTimestamp());
            TrackUtils.saveIfValid(c, track);
        }
    }
    //endregion Private methods
}
