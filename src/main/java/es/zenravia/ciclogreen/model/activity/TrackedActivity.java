/*
 * Models one recorded trip: GPS track points, a timeline of timed events, and summary figures such
 * as distance, duration and cycles. Active time comes from the event timeline, where count 1 opens
 * a time range, 2 closes it and 3 closes it and ends the count. Distance is summed from the points
 * each time it is asked for. Validation methods check these figures against per-activity-type
 * limits. Instances are built from server JSON or restored from a Parcel, and the Parcel form
 * carries neither the points nor the addresses.
 */
package es.zenravia.ciclogreen.model.activity;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.cache.CacheManager;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.SportMath;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.api.parser.JsonHelper;
import es.zenravia.ciclogreen.model.TrackPoint;
import es.zenravia.ciclogreen.service.location.LocationUtils;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ordered by creation time through compareTo, while equality and hashing use only the uuid, so the
 * two can disagree.
 */
public class TrackedActivity implements Parcelable, Comparable<TrackedActivity> {

    /**
     * Class.toString() prefixes "class " to the fully qualified name, and that whole string is the
     * log tag.
     */
    private static String TAG = TrackedActivity.class.toString();

    /**
     * Filled from the nested "user" object's uuid when parsed from JSON.
     */
    private String userUuid;
    private int position;
    /**
     * Starts empty and is the sole key for equals and hashCode, and for cache lookups in
     * isRecentPaceTooFast.
     */
    private String uuid = "";
    /**
     * Numeric type id, -1 until set; the validation switches key their limits on these ids, and
     * ids they don't list get no limit.
     */
    private int activityType = -1;
    private String source = "ciclogreen_app";
    /**
     * Stored in whole meters: updateStats truncates km × 1000, and the estimate methods divide it
     * back by 1000.
     */
    private int distance;
    /**
     * Seconds of active time, from updateStats or parsed from the JSON "duration" string.
     */
    private int duration;
    private int cycles;
    private int calories;
    /**
     * Creation time in epoch milliseconds, used by compareTo.
     */
    private long createdAt;
    private boolean automatic;
    private boolean commute;
    /**
     * Defaults to true and changes only when JSON supplies "canChangeByReward".
     */
    private boolean canChangeByReward = true;
    /**
     * Not written to the Parcel, so a restored instance always reads false.
     */
    private boolean stored;

    private String startAddress = "";
    private String endAddress = "";

    /**
     * Not parceled: after unparceling this is the empty list from this initializer, and
     * distance-based checks see zero km until the points are set or reloaded.
     */
    private List<TrackPoint> points = new ArrayList<>();
    /**
     * Filled only from the cache markers in isRecentPaceTooFast or through the setter; nothing
     * here reads it for calculations.
     */
    private List<TrackPoint> extraPoints = new ArrayList<>();

    /**
     * Timeline that drives every time calculation; several methods below sort this very list in
     * place, newest first, so its order can change after a call.
     */
    private List<TimedCount> events = new ArrayList<>();

    /**
     * Filled from "child_activities" in JSON, with each child parsed by the same constructor.
     */
    private List<TrackedActivity> childActivities = new ArrayList<>();

    public TrackedActivity() {
        points = new ArrayList<>();
    }

    public List<TrackedActivity> getChildActivities() {
        return childActivities;
    }

    public void setChildActivities(List<TrackedActivity> childActivities) {
        this.childActivities = childActivities;
    }

    public void setAutomatic(boolean automatic) {
        this.automatic = automatic;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<TimedCount> getEvents() {
        return events;
    }

    public void setEvents(List<TimedCount> events) {
        this.events = events;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public int getCycles() {
        return cycles;
    }

    public void setCycles(int cycles) {
        this.cycles = cycles;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public List<TrackPoint> getPoints() {
        return points;
    }

    public void setPoints(List<TrackPoint> points) {
        this.points = points;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }


    public void setExtraPoints(List<TrackPoint> extraPoints) {
        this.extraPoints = extraPoints;
    }

    public List<TrackPoint> getExtraPoints() {
        return extraPoints;
    }

    /**
     * Recomputes the stored distance, duration and cycles from the points and events; call it
     * after the points or events change, because getDistance and the estimate methods read only
     * the stored values.
     */
    public void updateStats() {

        // Type 13 keeps its distance and cycles and only has its duration cleared.
        if (activityType == 13) {
            setDuration(0);
        } else {

            // With no points the activity is reset to type 0 with all figures zero.
            if (getPoints() == null || getPoints().isEmpty()) {
                setActivityType(0);
                setDistance(0);
                setDuration(0);
                setCycles(0);
            } else {
                TrackPoint lastPoint = getPoints().get(getPoints().size() - 1);

                Calendar now = Calendar.getInstance();

                // Seconds from the event timeline, not from point timestamps.
                int seconds = (int) getActiveTimeMillis() / 1000;

                float distance = getDistanceKm();

                // Automatic activities detected at car speed become car trips
                if(automatic){
                    // Only automatic recordings can be retyped; speed category 5 turns the type
                    // into 5, which shouldDiscard then rejects.
                    int speedCat = LocationUtils.getSpeedCategory(this);
                    if(speedCat == 5){
                        activityType = 5;
                    }
                }

                // Converts km to whole meters by truncation, so 2.3456 km becomes 2345 m.
                setDistance((int) (distance * 1000));
                setDuration(seconds);
                // Runs after the possible retyping, so cycles are computed for the final type.
                setCycles(SportMath.getPoints(getActivityType(), distance));
            }
        }

    }


    public String getUuid() {
        return this.uuid;
    }


    /**
     * Follows the same check order as shouldDiscard, so the reason matches the first rule that
     * rejects; "Auto" comes back when no rule applies.
     */
    public String getDiscardReason(){
        String reason = "Auto";
        if(isInvalid()){
            reason = getTypeLabel();
        }else if(isDistanceUnderThreshold(true)){
            reason = "distancia corta < 0.3 km ";
        }else if(isDurationBelowMinute()){
            reason = "duración demasiado corta";
        }else if(getActivityType() == 5){
            reason = "No podemos guardar al ir en coche";
        }else if(hasTooFewPoints()){
            reason = "No tiene suficientes puntos";

        }

        return reason;
    }


    /**
     * Rejects in this order: invalid (see isInvalid), under 0.2 km, under one minute of active
     * time, type 5, or fewer than 5 points. Keep this order in step with getDiscardReason.
     */
    public boolean shouldDiscard(){
        if(isInvalid()){
            return true;
        }else if(isDistanceUnderThreshold(true)){
            return true;
        }else if(isDurationBelowMinute()){
            return true;
        }else if(getActivityType() == 5){
            return true;
        }else if(hasTooFewPoints()){
            return true;
        }

        return false;
    }


    /**
     * Only reached from getDiscardReason once isInvalid is true, and one of the first three checks
     * here matches in that case, so "Comun" and the speed branch come into play only when it is
     * called directly.
     */
    public String getTypeLabel(){
        String reason = "Comun";
        if(isDistanceTooLong()){
            reason = "distancia > 1.000 km ";
        }else if(isDistanceUnderThreshold(false)){
            reason = "distancia < 0.1 km ";
        }else if(isDurationTooLong()){
            reason = "Duración larga > 12h ";
        }else if(isSpeedAboveLimit()){
            reason = "Velocidad media " + describeAverageSpeed();
        }

        return reason;
    }


    /**
     * Average speed in km/h is distance divided by active hours; the text names the same limits as
     * isSpeedAboveLimit, and types without a case give an empty string.
     */
    private String describeAverageSpeed(){
        String speedInfo = "";
        float distance = getDistanceKm();
        // 3,600,000 ms per hour, so 45 minutes gives 0.75 h.
        double time = (double) getActiveTimeMillis() / 3600000.0;
        double realSpeed = (double)distance/time;

        int transportTypeId = getActivityType();
        switch (transportTypeId) {
            case 7:
                speedInfo = "e_bike sp: "+realSpeed+" de 45";
                break;
            case 0:
                speedInfo = "walk sp: "+realSpeed+" de 9";
                break;
            case 6:
                speedInfo = "e_skate sp: "+realSpeed+" de 45";
                break;
            case 2:
                speedInfo = "cycl sp: "+realSpeed+" de 45";
                break;
            case 3:
                speedInfo = "skat sp: "+realSpeed+" de 20";
                break;
            case 1:
                speedInfo = "run sp: "+realSpeed+" de 15";
                break;
        }
        return speedInfo;
    }


    /**
     * Shows the message for the first failed check and returns true; false means every check
     * passed. Unlike isInvalid, it also rejects less than one minute of active time and speed over
     * the type's limit.
     */
    public boolean showValidationError(BaseActivity baseActivity) {
        if (isDistanceTooLong()) {
            baseActivity.showMessage(baseActivity.getString(R.string.empty_activity_long_distance));
            return true;
        } else if (isDistanceUnderThreshold(false)) {
            baseActivity.showMessage(baseActivity.getString(R.string.empty_activity));
            return true;
        } else if (isDurationTooLong()) {
            baseActivity.showMessage(baseActivity.getString(R.string.empty_activity_long));
            return true;
        } else if (isDurationTooShort()) {
            baseActivity.showMessage(baseActivity.getString(R.string.empty_activity));
            return true;
        } else if (isSpeedAboveLimit()) {

            // isSpeedAboveLimit can be true only for these types, so a true result here comes with
            // the message.
            if(activityType == 0 ||
                    activityType == 1 ||
                    activityType == 2 ||
                    activityType == 3 ||
                    activityType == 6 ||
                    activityType == 7) {
                baseActivity.showMessage(baseActivity.getString(R.string.speed_too_fast_message));
            }
            return true;
        }

        return false;
    }

    // Longer than 12 hours
    private boolean isDurationTooLong(){
        return getActiveTimeMillis() > 43200000.0;
    }

    /**
     * 60,000 ms is one minute of active time; isDurationBelowMinute performs the same check.
     */
    private boolean isDurationTooShort(){
        return getActiveTimeMillis() < 60000.0;
    }

    private boolean isDurationBelowMinute(){
        return getActiveTimeMillis() < 60000.0;
    }


    /**
     * Per-type upper bound in km; types with no case (for example 4, 13 or -1) are never too long.
     */
    private boolean isDistanceTooLong(){
        float distanceKm = getDistanceKm();

        switch (getActivityType()){
            case 0:
                return distanceKm > 50.0f;
            case 1:
                return distanceKm > 50.0f;
            case 2:
                return distanceKm > 150.0f;
            case 3:
                return distanceKm > 100.0f;
            case 5:
                return distanceKm > 1000.0f;
            case 6:
                return distanceKm > 100.0f;
            case 7:
                return distanceKm > 100.0f;
            case 8:
                return distanceKm > 1000.0f;

            case 9:
                return distanceKm > 1000.0f;

            case 10:
                return distanceKm > 1000.0f;

            case 11:
                return distanceKm > 1000.0f;

            case 12:
                return distanceKm > 1000.0f;

            case 14:
                return distanceKm > 1000.0f;

        }

        // Types not listed in the switch end up here.
        return false;
    }

    /**
     * The strict mode raises the minimum from 0.1 km to 0.2 km, so a 150 m track passes isInvalid
     * but fails shouldDiscard.
     */
    private boolean isDistanceUnderThreshold(boolean includeLowThreshold){
        double threshold = 0.1;

        if(includeLowThreshold) {
            threshold = 0.2;
        }

        return getDistanceKm() < threshold;
    }


    /**
     * True for distance over the type's cap, under 0.1 km, or more than 12 hours of active time;
     * speed and the shorter minimums are left to other checks.
     */
    public boolean isInvalid(){
        if(isDistanceTooLong()){
            return true;
        }
        if(isDistanceUnderThreshold(false)){
            return true;
        }
        if(isDurationTooLong()){
            return true;
        }

        return false;
    }

    /**
     * Five or more points are needed to keep an activity.
     */
    public boolean hasTooFewPoints(){
        return getPoints().size() < 5;
    }


    /**
     * Recomputed on every call by summing straight-line Location.distanceTo meters between
     * consecutive points; with no points or a single point the result is 0. Many checks call it,
     * so each call walks the whole track.
     */
    public float getDistanceKm() {
        List<TrackPoint> points = getPoints();

        Logger.debug(TAG, "[getCurrentTrackDistanceKm] Points size: " +(points != null ? points.size() : "NULL"));

        float distanceM = 0;

        if(points != null) {
            try {
                // Distance is measured only from the second point onward, against the point before
                // it.
                if (points.size() > 0) {
                    Location prevLoc = null;
                    for (TrackPoint point : points) {
                        Location currentLoc = point.toLocation();

                        if (prevLoc != null) {
                            distanceM += currentLoc.distanceTo(prevLoc);
                        }
                        prevLoc = currentLoc;
                    }
                }
            }catch (Exception e) {
                // A failure while summing leaves the partial meters already added, and that
                // partial total is returned.
                Logger.error(TAG, "Error calculate distanceMeters: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Meters to km, so 1534.2 m becomes 1.5342 km.
        return distanceM / 1000;
    }



    /**
     * Average km/h over the whole active time, compared with a per-type limit. Example: 3 km in 15
     * minutes gives 12 km/h, which fails walking (0, limit 9) but passes running (1, limit 15).
     * With zero active time the double division gives Infinity (true for listed types) or NaN when
     * the distance is also 0 (false).
     */
    public boolean isSpeedAboveLimit() {
        float distanceKm = getDistanceKm();

        // 3.6 × 10^6 ms is one hour.
        double time = getActiveTimeMillis() / (3.6*Math.pow(10, 6));
        double realSpeed = distanceKm/time;

        Logger.debug("EEEEE", "distance: " + distanceKm + ", time: " + time + ", speed " + realSpeed + "km/h  vs 9");

        int transportTypeId = getActivityType();
        switch (transportTypeId) {
            case 7:
                return realSpeed > 45.0f;
            case 0:
                return realSpeed > 9.0f;
            case 6:
                return realSpeed > 45.0f;
            case 2:
                return realSpeed > 45.0f;
            case 3:
                return realSpeed > 20.0f;
            case 1:
                return realSpeed > 15.0f;
        }

        return false;
    }


    /**
     * Meters covered by points stamped within the last `seconds`; it returns 0 if the newest
     * count-1 event falls inside that window, so a fresh start or resume reports nothing yet.
     */
    public float getRecentDistance(int seconds) {

        Calendar lastDate = Calendar.getInstance();
        lastDate.add(Calendar.SECOND, -seconds);


        // Holds the timestamp of the newest count-1 event, whatever order the list is in.
        long lastPointActivatedTimestamp = 0;
        for (TimedCount stat : getEvents()) {
            if(stat.getCount() == 1 && stat.getTimestamp() > lastPointActivatedTimestamp){
                lastPointActivatedTimestamp = stat.getTimestamp();
            }
        }

        // Resumed within the window: no recent distance yet
        if(lastPointActivatedTimestamp > lastDate.getTimeInMillis()){
            return 0;
        }


        Calendar goBackDate = Calendar.getInstance();
        goBackDate.add(Calendar.SECOND, -seconds);

        float distanceM = 0;
        long prevPointTimestamp = 0;
        long totalMetersMilis = 0;

        TrackPoint prevPoint = null;
        for (TrackPoint point : getPoints()) {
            long pointTimeStamp = point.getTime();

            // Points older than the window are skipped; the first point inside it only sets a
            // starting position, so the hop from the last point before the window is not counted.
            if (pointTimeStamp >= goBackDate.getTimeInMillis()) {
                if (prevPoint != null) {
                    float meters = point.toLocation().distanceTo(prevPoint.toLocation());

                    distanceM += meters;
                    long tmpTimeMeters = Math.abs(pointTimeStamp - prevPointTimestamp);
                    totalMetersMilis += tmpTimeMeters;

                }
                prevPoint = point;
                prevPointTimestamp = pointTimeStamp;
            }
        }

        return distanceM;
    }



    /**
     * Average speed in km/h over the last `seconds`, using the same window and resume rule as
     * getRecentDistance; the point timestamps, not the window length, set the time divisor.
     */
    public float calculateRecentPace(int seconds) {

        Calendar lastDate = Calendar.getInstance();
        lastDate.add(Calendar.SECOND, -seconds);


        long lastPointActivatedTimestamp = 0;
        for (TimedCount stat : getEvents()) {
            if(stat.getCount() == 1 && stat.getTimestamp() > lastPointActivatedTimestamp){
                lastPointActivatedTimestamp = stat.getTimestamp();
            }
        }

        // Resumed within the window: no recent pace yet
        if(lastPointActivatedTimestamp > lastDate.getTimeInMillis()){
            return 0;
        }


        // Counts the segments summed, for the log only.
        int pointsCounted = 0;

        Calendar goBackDate = Calendar.getInstance();
        goBackDate.add(Calendar.SECOND, -seconds);

        float distanceM = 0;
        long prevPointTimestamp = 0;
        long totalMetersMilis = 0;

        TrackPoint prevPoint = null;
        for (TrackPoint point : getPoints()) {
            long pointTimeStamp = point.getTime();

            if (pointTimeStamp >= goBackDate.getTimeInMillis()) {
                if (prevPoint != null) {
                    float meters = point.toLocation().distanceTo(prevPoint.toLocation());

                    distanceM += meters;
                    long tmpTimeMeters = Math.abs(pointTimeStamp - prevPointTimestamp);
                    totalMetersMilis += tmpTimeMeters;

                    pointsCounted++;
                }
                prevPoint = point;
                prevPointTimestamp = pointTimeStamp;
            }
        }


        float distanceMeters = distanceM;

        float paceMetersPerSecond = 0;
        // Needs a positive time span and at least 1 m, otherwise the result is 0 and no division
        // by zero occurs.
        if(totalMetersMilis > 0 && distanceMeters >= 1){ //1 meter distance traveled
            paceMetersPerSecond = distanceMeters / ((float)totalMetersMilis/1000);
        }

        Logger.debug(TAG,"[calculatePaceMetersPerSecond] En "+(totalMetersMilis/1000)+" segundos "+distanceMeters+"m, puntos: "+pointsCounted+", paso: "+paceMetersPerSecond+" m/s");

        // m/s × 3600 / 1000 gives km/h: 250 m over 30,000 ms is 8.33 m/s, about 30 km/h.
        return paceMetersPerSecond*3600/1000;
    }


    /**
     * Speed in km/h over the slice from `lastTime` seconds ago up to `lastMetersTime` seconds ago,
     * so (10, 60) uses points 60 s to 10 s old. A value of 0 or less for `lastMetersTime` puts the
     * upper bound at now. There is no resume check here.
     */
    public float calculatePaceKmPerHour(int lastMetersTime, int lastTime) {

        Calendar lastPointTimestamp = Calendar.getInstance();

        if(lastMetersTime > 0){
            lastPointTimestamp.add(Calendar.SECOND, -lastMetersTime);
        }

        long lastTimestamp = lastPointTimestamp.getTimeInMillis();

        Calendar goBackDate = Calendar.getInstance();
        goBackDate.add(Calendar.SECOND, -lastTime);

        long recentTimestamp = goBackDate.getTimeInMillis();

        float distanceM = 0;
        TrackPoint prevPoint = null;
        long prevPointTimestamp = 0;
        long totalMetersMilis = 0;
        int pointsCounted = 0;

        for (TrackPoint point : getPoints()) {

            long pointTimeStamp = point.getTime();

            // Upper bound is exclusive and lower bound inclusive.
            if (pointTimeStamp < lastTimestamp && pointTimeStamp >= recentTimestamp) {
                if (prevPoint != null) {
                    distanceM += point.toLocation().distanceTo(prevPoint.toLocation());

                    long tmpTimeMeters = Math.abs(pointTimeStamp - prevPointTimestamp);
                    totalMetersMilis += tmpTimeMeters;

                    pointsCounted++;
                }
                prevPoint = point;
                prevPointTimestamp = pointTimeStamp;
            }
        }


        float paceMetersPerSecond = 0;
        if(totalMetersMilis > 0 && distanceM >= 1){ //1 meter distance traveled
            paceMetersPerSecond = distanceM / ((float)totalMetersMilis/1000);
        }

        Logger.debug(TAG,"[calculatePaceMetersPerSecond] En "+(totalMetersMilis/1000)+" segundos "+distanceM+"m, puntos: "+pointsCounted+", paso: "+paceMetersPerSecond+" m/s");
        return paceMetersPerSecond*3600/1000;
    }


    /**
     * Checks whether the last 30 seconds are faster than a per-type limit; these limits sit above
     * the average-speed limits in isSpeedAboveLimit, and types without a case never count as too
     * fast.
     */
    public boolean isRecentPaceTooFast() {

        // An instance with no points (for example one just restored from a Parcel) reloads its
        // points, markers and events from the cache under its uuid, replacing the current lists.
        if(getPoints().size() == 0){

            CacheManager cache = CGApplication.getInstance().getCacheManager();
            setPoints(cache.positions.getPoints(uuid));
            setExtraPoints(cache.markers.getPoints(uuid));
            setEvents(cache.stats.getTimes(uuid));
        }

        // Eleven or more points are needed before the recent pace is judged at all.
        if(getPoints().size() <= 10){
            return false;
        }


        float recentPace = calculateRecentPace(30); //30s

        switch (getActivityType()) {
            case 7:
                if(recentPace > 60.0f) return true;
                break;
            case 6:
                if(recentPace > 60.0f) return true;
                break;
            case 2:
                if(recentPace > 50.0f) return true;
                break;
            case 3:
                if(recentPace > 40.0f) return true;
                break;
            case 1:
                if(recentPace > 20.0f) return true;
                break;
            case 0:
                if(recentPace > 15.0f) return true;
                break;
        }

        return false;
    }

    /**
     * Works on a sorted copy, so the stored list keeps its order. Every event whose count equals
     * `type` overwrites the result, so the last match in sorted order wins. With no match it
     * returns the first sorted event of any type. With no events it returns a new count-0 event
     * stamped now.
     */
    public TimedCount getLastEventOfType(int type) {
        TimedCount event = new TimedCount();
        event.setCount(0);
        event.setTimestamp(System.currentTimeMillis());

        List<TimedCount> events = new ArrayList<>();
        events.addAll(getEvents());
        // Sorting uses TimedCount's natural ordering.
        Collections.sort(events);

        if (events.size() > 0) {
            event = events.get(0);
            for (int i = 0, len = events.size(); i < len; i++) {
                TimedCount e = events.get(i);
                if(e.getCount() == type){
                    event = events.get(i);
                }
            }
        }

        return event;
    }

    /**
     * Returns the newest event after sorting the stored list in place, newest first; with no
     * events it returns a new count-0 event stamped now, and that event is not added to the list.
     */
    public TimedCount getLatestEvent() {

        if (getEvents() != null && getEvents().size() > 0) {
            // The comparator swaps lhs and rhs to get descending timestamps.
            Collections.sort(getEvents(), new Comparator<TimedCount>() {
                @Override
                public int compare(TimedCount lhs, TimedCount rhs) {
                    return new Long(rhs.getTimestamp()).compareTo(lhs.getTimestamp());
                }
            });

            return getEvents().get(0);
        }

        TimedCount event = new TimedCount();
        event.setCount(0);
        event.setTimestamp(System.currentTimeMillis());

        return event;
    }


    /**
     * True only when the newest event has count 2; this call also reorders the stored list newest
     * first.
     */
    public boolean isLastEventPaused() {
        boolean isPaused = false;

        if (getEvents() != null && getEvents().size() > 0) {
            Collections.sort(getEvents(), new Comparator<TimedCount>() {
                @Override
                public int compare(TimedCount lhs, TimedCount rhs) {
                    return new Long(rhs.getTimestamp()).compareTo(lhs.getTimestamp());
                }
            });

            if (getEvents().get(0).getCount() == 2) {
                isPaused = true;
            }
        }

        return isPaused;
    }


    /**
     * True only when the newest event has count 3; the stored list is reordered newest first as a
     * side effect.
     */
    public boolean isLastEventStopped() {
        boolean isPaused = false;

        if (getEvents() != null && getEvents().size() > 0) {
            Collections.sort(getEvents(), new Comparator<TimedCount>() {
                @Override
                public int compare(TimedCount lhs, TimedCount rhs) {
                    return new Long(rhs.getTimestamp()).compareTo(lhs.getTimestamp());
                }
            });

            if (getEvents().get(0).getCount() == 3) {
                isPaused = true;
            }

        }

        return isPaused;
    }


    /**
     * General form of the two checks above for any count; it sorts the stored list in place, so
     * the getEvents() read below sees the sorted order.
     */
    public boolean isLastEventOfType(int type){
        boolean isStopped = false;

        List<TimedCount> events = getEvents();
        if (events != null && events.size() > 0) {
            Collections.sort(events, new Comparator<TimedCount>() {
                @Override
                public int compare(TimedCount lhs, TimedCount rhs) {
                    return new Long(rhs.getTimestamp()).compareTo(lhs.getTimestamp());
                }
            });

            if (getEvents().get(0).getCount() == type) {
                isStopped = true;
            }

        }

        return isStopped;
    }

    /**
     * The caller must ensure at least one child exists; an empty list throws
     * IndexOutOfBoundsException.
     */
    public TrackedActivity getLastChildActivity(){
        return childActivities.get(childActivities.size() - 1);
    }

    /**
     * Takes getElapsedMillis, subtracts the time since the last point, and converts to whole
     * seconds; with no points it returns 0.
     */
    public int getRemainingSeconds() {
        int seconds = 0;

        if(getPoints() == null || getPoints().isEmpty()) {
            return seconds;
        } else {
            TrackPoint lastPoint = getPoints().get(getPoints().size() - 1);
            Calendar now = Calendar.getInstance();

            long diff = now.getTimeInMillis() - lastPoint.getTime();

            seconds = (int) (getElapsedMillis() - diff) / 1000;
        }

        return seconds;
    }


    /**
     * Passes the type and the stored distance in km (from updateStats or JSON) to SportMath; the
     * track points are not re-measured. The next two methods work the same way with other
     * SportMath factors.
     */
    public float estimateCalories(){
        return SportMath.getCarbonSaved(getActivityType(), getDistance()/1000.0f);
    }

    public float estimateCaloriesPerHour() {
        return SportMath.getEmissionFactor(getActivityType(), getDistance()/1000.0f);
    }

    public float estimateCaloriesPerKm() {
        return SportMath.getAltEmissionFactor(getActivityType(), getDistance()/1000.0f);
    }

    /**
     * Applies each JSON key only when it is present and not null. An exception stops parsing at
     * that key but keeps every field already set, and the error is logged.
     */
    private void fillFromJson(JSONObject jsonData) {
        try {
            if (JsonHelper.hasNonNullKey(jsonData, "uuid")) {
                this.setUuid(jsonData.getString("uuid"));
            }

            if (JsonHelper.hasNonNullKey(jsonData, "user")) {
                JSONObject user = jsonData.getJSONObject("user");
                // The nested user object must hold "uuid"; a user object without it throws and
                // ends parsing here.
                this.setUserUuid(user.getString("uuid"));
            }

            if (JsonHelper.hasNonNullKey(jsonData, "activity_type")) {
                String activityType = jsonData.getString("activity_type");
                // The server sends a type identifier string that SportMath maps to the numeric id
                // used by the validation switches.
                int sportId = SportMath.getSportIdFromUuid(activityType);

                this.setActivityType(sportId);
            }

            if (JsonHelper.hasNonNullKey(jsonData, "source")) {
                this.setSource(jsonData.getString("source"));
            }

            if (JsonHelper.hasNonNullKey(jsonData, "distance")) {
                int distance = jsonData.getInt("distance");
                this.setDistance(distance);
            }

            if (JsonHelper.hasNonNullKey(jsonData, "duration")) {
                // Duration comes as a string and is parsed into seconds.
                String duration = jsonData.getString("duration");
                int activeSeconds = DateUtils.parseDuration(duration);
                this.setDuration(activeSeconds);
            }

            if (JsonHelper.hasNonNullKey(jsonData, "ciclos")) {
                int cycles = jsonData.getInt("ciclos");
                this.setCycles(cycles);
            }

            if (JsonHelper.hasNonNullKey(jsonData, "calories")) {
                int calories = jsonData.getInt("calories");
                // Written straight to the field, since no setter exists for it.
                this.calories = calories;
            }

            if (JsonHelper.hasNonNullKey(jsonData, "created_at")) {
                String createdAt = jsonData.getString("created_at");
                this.setCreatedAt(DateUtils.parseIsoMillis(createdAt));
            }


            if (JsonHelper.hasNonNullKey(jsonData, "canChangeByReward")) {
                this.canChangeByReward = jsonData.getBoolean("canChangeByReward");
            }

            if(JsonHelper.hasNonNullKey(jsonData, "is_automatic")){
                this.automatic = jsonData.getBoolean("is_automatic");
            }

            if(JsonHelper.hasNonNullKey(jsonData, "travel_type")){
                String travelType = jsonData.getString("travel_type");
                // Any value other than "leisure" marks the activity as a commute.
                this.commute = !travelType.equals("leisure");
            }


            if(JsonHelper.hasNonNullKey(jsonData, "route")){

                JSONObject routeData = jsonData.getJSONObject("route");

                // Coordinates are [lon, lat] pairs and are swapped into TrackPoint(lat, lon); they
                // are appended to whatever points are already present.
                if(JsonHelper.hasNonNullKey(routeData, "coordinates")){
                    JSONArray coordinates = routeData.getJSONArray("coordinates");

                    int codrdsLen = coordinates.length();
                    double[] coordinate;
                    JSONArray coordsArr;
                    for(int c= 0; c<codrdsLen; c++) {
                        coordsArr = coordinates.getJSONArray(c);
                        coordinate = new double[2];
                        coordinate[0] = coordsArr.getDouble(1); // lat
                        coordinate[1] = coordsArr.getDouble(0); // lon

                        this.points.add(new TrackPoint(coordinate[0], coordinate[1]));
                    }
                }

            }

        } catch (Exception ex) {
            Logger.error(TAG, "Error parsing CGActivity: "+ex.getMessage());

            ErrorLogger.log(ex);
        }
    }

    /**
     * Parses the top-level fields, then builds each child recursively with this same constructor;
     * a failure partway keeps the children already added.
     */
    public TrackedActivity(JSONObject jsonData) {
        try {
            fillFromJson(jsonData);

            if (JsonHelper.hasNonNullKey(jsonData, "child_activities")) {
                JSONArray children = jsonData.getJSONArray("child_activities");

                if (children.length() > 0) {
                    int childrenLen = children.length();
                    for (int i = 0; i < childrenLen; i++) {
                        this.childActivities.add(new TrackedActivity(children.getJSONObject(i)));
                    }

                    // Re-reads "travel_type" when there are children, and it gives the same
                    // commute value fillFromJson set.
                    if (JsonHelper.hasNonNullKey(jsonData, "travel_type")) {
                        this.commute = !jsonData.getString("travel_type").equals("leisure");
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Error parsing CGActivity: "+ex.getMessage());

            ErrorLogger.log(ex);
        }
    }


    /**
     * Android Parcelable factory; createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<TrackedActivity> CREATOR = new Creator<TrackedActivity>() {
        @Override
        public TrackedActivity createFromParcel(Parcel in) {
            return new TrackedActivity(in);
        }

        @Override
        public TrackedActivity[] newArray(int size) {
            return new TrackedActivity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in an order the Parcel constructor reads back exactly, so any added field must
     * go in the same spot in both. Points, extra points, addresses and stored are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userUuid);
        dest.writeInt(position);
        dest.writeString(uuid);
        dest.writeInt(activityType);
        dest.writeString(source);
        dest.writeInt(distance);
        dest.writeInt(duration);
        dest.writeInt(cycles);
        dest.writeInt(calories);
        dest.writeLong(createdAt);
        dest.writeInt(automatic ? 1 : 0);
        dest.writeInt(commute ? 1 : 0);
        dest.writeInt(canChangeByReward ? 1 : 0);


        // A leading byte marks whether the list is null, so the reader knows whether a list
        // follows.
        if (events == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(events);
        }

        if (childActivities == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(childActivities);
        }
    }

    /**
     * Field initializers run first, so fields not in the Parcel keep their defaults: empty points
     * and extra points, empty addresses, stored false.
     */
    protected TrackedActivity(Parcel in) {
        userUuid = in.readString();
        position = in.readInt();
        uuid = in.readString();
        activityType = in.readInt();
        source = in.readString();
        distance = in.readInt();
        duration = in.readInt();
        cycles = in.readInt();
        calories = in.readInt();
        createdAt = in.readLong();
        automatic = in.readInt() == 1;
        commute = in.readInt() == 1;
        canChangeByReward = in.readInt() == 1;


        // The class loaders let readList rebuild TimedCount and nested TrackedActivity items,
        // including children and their own children.
        if (in.readByte() == 0x01) {
            events = new ArrayList();
            in.readList(events, TimedCount.class.getClassLoader());
        } else {
            // A 0 marker restores null rather than an empty list, and methods that copy or sort
            // events then get null from getEvents().
            events = null;
        }

        if (in.readByte() == 0x01) {
            childActivities = new ArrayList();
            in.readList(childActivities, TrackedActivity.class.getClassLoader());
        } else {
            childActivities = null;
        }
    }

    public boolean isCommute() {
        return commute;
    }

    public boolean getCanChangeByReward() {
        return canChangeByReward;
    }

    public boolean isStored() {
        return stored;
    }

    public void setStored(boolean stored) {
        this.stored = stored;
    }

    public boolean isAutomatic() {
        return automatic;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * Sums every range from a count-1 event to the next count-2 or count-3 event in sorted order,
     * stopping at the first count-3 event that closes a range. Example: 1@0, 2@10min, 1@15min,
     * 3@25min gives 20 minutes. A count-2 or count-3 event with no open range is ignored.
     */
    public long getActiveTimeMillis(){
        List<TimedCount> events = new ArrayList<>();
        events.addAll(getEvents());
        Collections.sort(events);

        long timestampRangeStart = -1;
        TimedCount event = null;
        long millis = 0;
        for (int i = 0, len = events.size(); i < len; i++) {
            event = events.get(i);

            // A second count-1 event before a close restarts the range, dropping the earlier
            // start.
            if(event.getCount() == 1){
                timestampRangeStart = event.getTimestamp();
            }else if (timestampRangeStart != -1 && event.getCount() == 2) {
                millis += event.getTimestamp() - timestampRangeStart;
                timestampRangeStart = -1;
            }else if (timestampRangeStart != -1 && event.getCount() == 3) {
                millis += event.getTimestamp() - timestampRangeStart;
                break;
            }
        }

        //The event list is sorted, so if the last one is 1 (start) means
        //that is still running and timestampRangeStart has the timestamp of last started event
        if (events.size() > 0 && event.getCount() == 1) {
            // Still running: the open range is counted up to the current time.
            millis += Calendar.getInstance().getTimeInMillis() - timestampRangeStart;
        }

        return millis;
    }

    /**
     * Active time minus the time since the newest event. Example: 20 active minutes with the last
     * event 5 minutes ago gives 15 minutes. If the last event is an open count-1 event, both terms
     * include now, so the result is the time accumulated before that start.
     */
    public long getElapsedMillis(){
        long elapsedMillis = getActiveTimeMillis();
        List<TimedCount> events = new ArrayList<>();
        events.addAll(getEvents());
        Collections.sort(events);

        if (events.size() > 0) {
            TimedCount lastEvent = events.get(events.size() - 1);
            Calendar now = Calendar.getInstance();

            long diff = now.getTimeInMillis() - lastEvent.getTimestamp();
            elapsedMillis -= diff;
        }

        return elapsedMillis;
    }

    /**
     * Whole seconds, truncated.
     */
    public long getActiveTimeSeconds(){
        return getActiveTimeMillis()/1000;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Ascending by creation time, so sorting puts the oldest first.
     */
    @Override
    public int compareTo(TrackedActivity another) {
        return new Long(getCreatedAt()).compareTo(another.getCreatedAt());
    }

    /**
     * Two objects with the same uuid are equal whatever their other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TrackedActivity)) {
            return false;
        }
        TrackedActivity other = (TrackedActivity) o;
        return uuid.equals(other.uuid);
    }

    /**
     * Kept consistent with equals by hashing the same uuid.
     */
    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
