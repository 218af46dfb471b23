/*
 * Runs the lifecycle of a tracked activity: it finds or creates the in-progress manual or
 * automatic activity, records its points, markers and state events, and saves counter, QR and
 * state changes. All of this goes through the DAOs of the application's CacheManager. Each
 * recording method writes the database row first and then appends to the in-memory
 * TrackedActivity, so the two stay in step. The setter-style methods reload the manual activity
 * from the database on each call instead of holding one in memory.
 */
package es.zenravia.ciclogreen.cache.tracking;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.cache.dao.ActivityChildDao;
import es.zenravia.ciclogreen.cache.dao.ActivityDao;
import es.zenravia.ciclogreen.helpers.IdGenerator;
import es.zenravia.ciclogreen.model.TrackPoint;
import es.zenravia.ciclogreen.model.activity.TimedCount;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;

public class ActivityTracker {
    private CGApplication app;

    public ActivityTracker(CGApplication app) {
        this.app = app;
    }

    /**
     * A null activity makes this a no-op; the row is keyed by the activity's uuid.
     */
    public void addPoint(TrackedActivity activity, TrackPoint point) {
        if (activity != null) {
            app.getCacheManager().positions.insert(point, activity.getUuid());
            activity.getPoints().add(point);
        }
    }

    public void addMarker(TrackedActivity activity, TrackPoint point) {
        if (activity != null) {
            app.getCacheManager().markers.insert(point, activity.getUuid());
            activity.getExtraPoints().add(point);
        }
    }

    /**
     * Unlike addPoint, this needs a non-null activity. The state is stored as the event's count,
     * and the same millisecond timestamp goes to both the database and the in-memory event.
     */
    public void addState(TrackedActivity activity, int state) {
        long now = System.currentTimeMillis();

        app.getCacheManager().stats.insert(activity.getUuid(), state, now);
        TimedCount stat = new TimedCount();
        stat.setCount(state);
        stat.setTimestamp(now);
        activity.getEvents().add(stat);
    }

    public ActivityDao getActivityDao() {
        return app.getCacheManager().activities;
    }

    public ActivityChildDao getSampleDao() {
        return app.getCacheManager().samples;
    }

    public void deleteTrack(TrackedActivity track) {
        if (track != null) {
            // Child activities are deleted one by one through the child DAO before the parent. The
            // parent's deleteById then clears its points, times and route rows.
            if (!track.getChildActivities().isEmpty()) {
                for (TrackedActivity subtrack : track.getChildActivities()) {
                    app.getCacheManager().samples.delete(subtrack.getUuid());
                }
            }

            app.getCacheManager().activities.deleteById(track.getUuid());
        }
    }

    public TrackedActivity getAutomaticTrack() {
        return getActivityDao().findCurrent(true);
    }

    public TrackedActivity getManualTrack() {
        return getActivityDao().findCurrent(false);
    }

    /**
     * Returns the last child leg of the manual activity when it has children, otherwise the manual
     * activity itself, or null when none is in progress.
     */
    public TrackedActivity getLastTrack() {
        TrackedActivity track = getManualTrack();

        if (track != null && !track.getChildActivities().isEmpty()) {
            track = track.getLastChildActivity();
        }

        return track;
    }

    /**
     * The running manual activity (its last leg), or else the automatic one.
     */
    public TrackedActivity getCurrentActivity() {
        TrackedActivity track = getLastTrack();
        return track != null ? track : getAutomaticTrack();
    }

    public TrackedActivity createTrack(int type, String origin) {
        TrackedActivity track = new TrackedActivity();
        track.setUuid(IdGenerator.generate(12));
        track.setUserUuid(CGApplication.getInstance().getCurrentUser().getUuid());
        track.setActivityType(type);
        track.setDistance(0);
        track.setDuration(0);
        track.setCycles(0);
        track.setCreatedAt(System.currentTimeMillis());
        track.setPosition(-1);
        track.setSource("ciclogreen_app");

        // The new activity is saved through the child DAO with the given origin rather than
        // through ActivityDao. Only a positive status adds the initial state-1 event and returns
        // it; otherwise the result is null.
        int status = getSampleDao().insert(track, origin);

        if (status > 0) {
            addState(track, 1);
            return track;
        }

        return null;
    }

    /**
     * Reuses the in-progress activity of the requested kind when one exists, and type is then
     * ignored. Otherwise the new activity gets state -1, so the next findCurrent of that kind
     * returns it. For example, getOrCreateTrack(2, false) with no manual activity inserts a row
     * with isAutomatic 0, which a later getManualTrack loads.
     */
    public TrackedActivity getOrCreateTrack(int type, boolean auto) {
        TrackedActivity track = auto ? getAutomaticTrack() : getManualTrack();

        if (track == null) {
            track = new TrackedActivity();
            track.setUuid(IdGenerator.generate(12));
            track.setUserUuid(CGApplication.getInstance().getCurrentUser().getUuid());
            track.setActivityType(type);
            track.setDistance(0);
            track.setDuration(0);
            track.setCycles(0);
            track.setCreatedAt(System.currentTimeMillis());
            track.setPosition(-1);
            track.setSource("ciclogreen_app");

            int status = getActivityDao().insert(track, auto);

            // A failed insert (-1) returns null and records no state event.
            if (status <= 0) {
                return null;
            }
            addState(track, 1);
        }

        return track;
    }

    /**
     * Overwrites distance and cycles with absolute values, not increments, and only on the manual
     * activity.
     */
    public void updateCounters(int distance, int cycles) {
        TrackedActivity track = getManualTrack();

        if (track != null) {
            track.setDistance(distance);
            track.setCycles(cycles);
            app.getCacheManager().activities.update(track);
        }
    }

    public void setQrEnd(String qrEnd) {
        TrackedActivity track = getManualTrack();

        if (track != null) {
            track.setEndAddress(qrEnd);
            app.getCacheManager().activities.update(track);
        }
    }

    public void setQrStart(String qrStart) {
        TrackedActivity track = getManualTrack();

        if (track != null) {
            // The end address is set to the start too and stored is cleared, so update writes
            // isDriver 1 for this manual activity.
            track.setStartAddress(qrStart);
            track.setEndAddress(qrStart);
            track.setStored(false);

            app.getCacheManager().activities.update(track);
        }
    }

    public void setQrStartAndEnd(String qrStart, String qrEnd) {
        TrackedActivity track = getManualTrack();

        if (track != null) {
            track.setStartAddress(qrStart);
            track.setEndAddress(qrEnd);
            // With both codes known, the activity is marked stored and saved as isDriver 0.
            track.setStored(true);

            app.getCacheManager().activities.update(track);
        }
    }

    /**
     * Any state other than -1 means findCurrent no longer returns this activity.
     */
    public void setState(TrackedActivity track, int state) {
        if (track != null) {
            track.setPosition(state);
            app.getCacheManager().activities.update(track);
        }
    }
}
