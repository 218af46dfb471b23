/*
 * Lets the user pick a start and end departure time for the carpooling form and stores both in
 * host.parameter as "HH:mm" strings. bindViews must run first: it stores the host and activity,
 * finds the views and calls loadTimes. loadTimes seeds two Calendars either from the current time
 * rounded up to a quarter hour or from times already saved in the parameter. Each picker dialog
 * writes into its Calendar, then updateMinTime or updateMaxTime formats it into the label and the
 * parameter, and validateTimes enables the next button only while the start is before the end.
 */
package es.zenravia.ciclogreen.carpooling.publish.sections;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingAddFragment;
import es.zenravia.ciclogreen.views.activities.base.AuthenticatedActivity;

import java.util.Arrays;
import java.util.Calendar;

public class DepartureTimeStep {
    CarpoolingAddFragment host;
    /**
     * Hold the chosen start and end. validateTimes compares these full instants rather than the
     * label text, so the date part set in loadTimes also counts.
     */
    Calendar minCalendar, maxCalendar;
    AuthenticatedActivity activity;

    private TextView tvTitle;
    private TextView tvInfo;
    private LinearLayout btnNext;
    private ImageView ivNext;
    private LinearLayout lyHourMin;
    private LinearLayout lyHourMax;
    private TextView lblHourMin;
    private TextView lblHourMax;
    private TextView tvHourMin;
    private TextView tvHourMax;

    /**
     * Formats minCalendar as a two-digit hour and minute joined by a colon, so 9:05 becomes
     * "09:05". The same string goes to the label and to the parameter, which keeps the two in
     * step.
     */
    private void updateMinTime() {
        String hour= NumberFormatter.twoDigits(minCalendar.get(Calendar.HOUR_OF_DAY)) + ":"
                + NumberFormatter.twoDigits(minCalendar.get(Calendar.MINUTE));
        tvHourMin.setText(hour);
        host.parameter.setDepartureTimeStart(hour);
    }

    /**
     * Same formatting as updateMinTime, applied to the end time.
     */
    private void updateMaxTime() {
        String hour= NumberFormatter.twoDigits(maxCalendar.get(Calendar.HOUR_OF_DAY)) + ":"
                + NumberFormatter.twoDigits(maxCalendar.get(Calendar.MINUTE));
        tvHourMax.setText(hour);
        host.parameter.setDepartureTimeEnd(hour);
    }

    /**
     * Returns true only when both labels have text and the start instant is strictly before the
     * end, so equal times are rejected. If either label is empty it returns false without changing
     * the button state. The error flag decides whether a failure also shows a message, which lets
     * checks made after each pick stay silent.
     */
    private boolean validateTimes(boolean error) {
        String initHour = tvHourMin.getText().toString();
        String finishHour = tvHourMax.getText().toString();

        if (!initHour.isEmpty() && !finishHour.isEmpty()) {
            if (minCalendar.before(maxCalendar)) {
                host.setStepState(true, btnNext, ivNext);
                return true;
            } else {
                host.setStepState(false, btnNext, ivNext);
                if (error)
                    activity.showError(activity.getResources().getString(R.string.err_timeinit_high_than_timefinish), null);
            }
        }

        return false;
    }

    public void bindViews(View view, CarpoolingAddFragment fragment, AuthenticatedActivity act) {
        host = fragment;
        activity = act;

        tvTitle = view.findViewById(R.id.tv_main_departure_time_title);
        tvInfo = view.findViewById(R.id.tv_main_departure_time_info);
        btnNext = view.findViewById(R.id.btn_departure_time_next);
        ivNext = view.findViewById(R.id.iv_departure_time_next);

        lyHourMin = view.findViewById(R.id.ly_hour_min);
        lyHourMax = view.findViewById(R.id.ly_hour_max);
        lblHourMin = view.findViewById(R.id.lbl_hour_min);
        lblHourMax = view.findViewById(R.id.lbl_hour_max);
        tvHourMin = view.findViewById(R.id.tv_hour_min);
        tvHourMax = view.findViewById(R.id.tv_hour_max);

        loadTimes();
    }

    public void applyFonts() {
        tvTitle.setTypeface(TypefaceCache.loadTypeface(
                "fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity));
        tvInfo.setTypeface(TypefaceCache.loadTypeface(
                "fonts/Poppins/POPPINS-REGULAR.TTF", activity));
        TypefaceCache.applyTypeface(
                Arrays.asList(lblHourMin, lblHourMax),
                TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity)
        );
        TypefaceCache.applyTypeface(
                Arrays.asList(tvHourMin, tvHourMax),
                TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity)
        );
    }

    public void setListeners() {
        // Validates again with the error message turned on and advances the form only when the
        // range is valid.
        btnNext.setOnClickListener(view -> {
            if (validateTimes(true)) {
                host.advanceStep(FormStep.DEPARTURE_TIME);
            }
        });

        lyHourMin.setOnClickListener(new View.OnClickListener() {
            // One listener is created per click handler and reused by every dialog that handler
            // opens. i is the hour of day and i1 the minute, as TimePickerDialog delivers them.
            TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int i, int i1) {
                    minCalendar.set(Calendar.HOUR_OF_DAY, i);
                    minCalendar.set(Calendar.MINUTE, i1);

                    updateMinTime();
                    // Silent check: turns the next button on or off without showing an error while
                    // the user is still choosing.
                    validateTimes(false);
                }
            };

            @Override
            public void onClick(View view) {
                // Opens a 24-hour picker preset to the current start value.
                new TimePickerDialog(activity, timeListener,
                        minCalendar.get(Calendar.HOUR_OF_DAY),
                        minCalendar.get(Calendar.MINUTE), true).show();
            }
        });

        lyHourMax.setOnClickListener(new View.OnClickListener() {
            TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int i, int i1) {
                    maxCalendar.set(Calendar.HOUR_OF_DAY, i);
                    maxCalendar.set(Calendar.MINUTE, i1);

                    updateMaxTime();
                    validateTimes(false);
                }
            };

            @Override
            public void onClick(View view) {
                // Opens a 24-hour picker preset to the current end value.
                new TimePickerDialog(activity, timeListener,
                        maxCalendar.get(Calendar.HOUR_OF_DAY),
                        maxCalendar.get(Calendar.MINUTE), true).show();
            }
        });
    }

    /**
     * Rebuilds both Calendars on every call. Earlier picks are not lost, because each pick was
     * already written to the parameter and is read back below.
     */
    public void loadTimes() {
        String[] parts;
        // Round the start time up to the next quarter hour
        minCalendar = Calendar.getInstance();
        // Examples: 10:07 becomes 10:15, 10:15 becomes 10:30 and 10:50 becomes 11:00. At 23:50
        // adding an hour carries into the next day at 00:00. Seconds and milliseconds are left
        // unchanged.
        if (minCalendar.get(Calendar.MINUTE) < 15) {
            minCalendar.set(Calendar.MINUTE, 15);
        } else if (minCalendar.get(Calendar.MINUTE) < 30) {
            minCalendar.set(Calendar.MINUTE, 30);
        } else if (minCalendar.get(Calendar.MINUTE) < 45) {
            minCalendar.set(Calendar.MINUTE, 45);
        } else {
            minCalendar.set(Calendar.MINUTE, 0);
            minCalendar.add(Calendar.HOUR, 1);
        }

        // The default end is 30 minutes after the rounded start, so 10:15 gives 10:45. It is
        // copied before any saved start is applied, so it always follows the rounded time.
        maxCalendar = Calendar.getInstance();
        maxCalendar.setTime(minCalendar.getTime());
        maxCalendar.add(Calendar.MINUTE, 30);

        if (host.parameter.getDepartureTimeStart().isEmpty()) {
            updateMinTime();
        } else {
            // A saved "HH:mm" value overrides only the hour and minute. A value without exactly
            // one colon, or with parts that are not numbers, leaves the rounded default in the
            // Calendar, while the label still shows the saved text.
            parts = host.parameter.getDepartureTimeStart().split(":");
            if (parts.length == 2) {
                try {
                    minCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
                    minCalendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
            tvHourMin.setText(host.parameter.getDepartureTimeStart());
        }

        if (host.parameter.getDepartureTimeEnd().isEmpty()) {
            updateMaxTime();
        } else {
            // Same parsing for a saved end time, with the same fallback to the default.
            parts = host.parameter.getDepartureTimeEnd().split(":");
            if (parts.length == 2) {
                try {
                    maxCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
                    maxCalendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
            tvHourMax.setText(host.parameter.getDepartureTimeEnd());
        }

        // isActive chooses the driver or passenger wording for the title and the hint.
        if (host.parameter.isActive()) {
            tvTitle.setText(activity.getResources().getString(R.string.carpooling_add_departure_time_ask_driver));
            tvInfo.setText(activity.getResources().getString(R.string.carpooling_add_departure_time_desc_driver));
        } else {
            tvTitle.setText(activity.getResources().getString(R.string.carpooling_add_departure_time_ask_passenger));
            tvInfo.setText(activity.getResources().getString(R.string.carpooling_add_departure_time_desc_passenger));
        }

        // Sets the initial button state silently from the loaded times.
        validateTimes(false);
    }
}
