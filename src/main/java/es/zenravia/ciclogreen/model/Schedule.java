/*
 * Describes a weekly time window parsed from JSON: an inclusive range of Calendar weekdays, a
 * start and end time of day, and a multiplier. isActive checks the device's current day and time
 * against that window using the TimeOfDay values built while parsing.
 */
package es.zenravia.ciclogreen.model;

import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;

import java.util.Calendar;

import org.json.JSONObject;

public class Schedule {

    /* My logging tag */
    private static String logTag = Schedule.class.toString();

    private Integer fromWeekday;
    private Integer toWeekday;
    private TimeOfDay fromTime;
    private TimeOfDay toTime;
    private Integer multiplier;

    public Schedule(JSONObject json) {
        try {
            // Uses has rather than hasNonNullKey, so each key is read whenever present; any read
            // that throws ends parsing and leaves the remaining fields null.
            if (json.has("from_weekday")) {
                fromWeekday = json.getInt("from_weekday");
            }
            if (json.has("to_weekday")) {
                toWeekday = json.getInt("to_weekday");
            }

            // Only the hour and minute of the parsed timestamp are kept, taken in the device's
            // default time zone; a result of zero or less leaves fromTime null.
            if (json.has("from_local_time")) {
                Calendar fromTimeCal = Calendar.getInstance();
                long millis = DateUtils.parseTimestamp(json.getString("from_local_time"));
                if (millis > 0) {
                    fromTimeCal.setTimeInMillis(millis);
                    fromTime = new TimeOfDay(fromTimeCal.get(Calendar.HOUR_OF_DAY),
                            fromTimeCal.get(Calendar.MINUTE));
                }
            }
            if (json.has("to_local_time")) {
                Calendar toTimeCal = Calendar.getInstance();
                long millis = DateUtils.parseTimestamp(json.getString("to_local_time"));
                if (millis > 0) {
                    toTimeCal.setTimeInMillis(millis);
                    toTime = new TimeOfDay(toTimeCal.get(Calendar.HOUR_OF_DAY), toTimeCal.get(Calendar.MINUTE));
                }
            }

            if (json.has("multiply_by")) {
                multiplier = json.getInt("multiply_by");
            }
        } catch (Exception e) {
            AppLog.Logger.error(logTag, "Error parsing CGScheduleActivity: " + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    public boolean isActive() {

        boolean active = false;
        Calendar calendar = Calendar.getInstance();
        int todayWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
        // Weekdays follow Calendar.DAY_OF_WEEK numbering, Sunday 1 to Saturday 7, and both bounds
        // are inclusive, so a range whose start is above its end never matches.
        if (todayWeekDay >= this.fromWeekday
                && todayWeekDay <= this.toWeekday) {
            int nowHours = calendar.get(Calendar.HOUR_OF_DAY);
            int nowMinutes = calendar.get(Calendar.MINUTE);
            // Seconds of the current minute are ignored; at 08:30 this is 8*3600 + 30*60 = 30600,
            // compared inclusively against both bounds.
            int nowTimeInSeconds = nowHours * 3600 + nowMinutes * 60;
            if (nowTimeInSeconds >= this.getFromTime().toSeconds()
                    && nowTimeInSeconds <= this.getToTime().toSeconds()) {
                active = true;
            }
        }
        return active;
    }

    public TimeOfDay getToTime() {
        return toTime;
    }

    public TimeOfDay getFromTime() {
        return fromTime;
    }

    public Integer getMultiplier() {
        return multiplier;
    }

    public class TimeOfDay {
        public Integer hours;
        public Integer minutes;

        public TimeOfDay(Integer hours, Integer minutes) {
            this.hours = hours;
            this.minutes = minutes;
        }

        public Integer toSeconds() {
            return this.hours * 3600 + this.minutes * 60;
        }
    }
}
