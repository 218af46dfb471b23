/*
 * Checks a calendar selection for a booking, writes the outcome text into the given label and
 * returns whether the selection is accepted. validateRange covers a start and end pair: both
 * present, neither before today, start not after end, and the day count within the asset's limit.
 * validateDates covers a list of single days against the same limit. A null asset skips the limit
 * in both. Checks stop at the first failure, so the label shows one message.
 */
package es.zenravia.ciclogreen.booking.calendar;

import android.view.View;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.data.booking.BookingAsset;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DateValidator {
    public static boolean validateRange(BaseActivity activity, Calendar calendarStartDate, Calendar calendarEndDate, TextView labelDateRange, BookingAsset bookingAsset) {
        boolean valid = false;
        // Selected dates take the current time of day and are compared against the start of today
        Calendar currentTime = Calendar.getInstance();
        if(calendarStartDate != null){
            // The caller's Calendar objects are changed in place, so the selection keeps the
            // current time of day after validation.
            calendarStartDate.set(Calendar.HOUR_OF_DAY, currentTime.get(Calendar.HOUR_OF_DAY));
            calendarStartDate.set(Calendar.MINUTE, currentTime.get(Calendar.MINUTE));
            calendarStartDate.set(Calendar.SECOND, currentTime.get(Calendar.SECOND));
        }

        if(calendarEndDate != null) {
            calendarEndDate.set(Calendar.HOUR_OF_DAY, currentTime.get(Calendar.HOUR_OF_DAY));
            calendarEndDate.set(Calendar.MINUTE, currentTime.get(Calendar.MINUTE));
            calendarEndDate.set(Calendar.SECOND, currentTime.get(Calendar.SECOND));
        }
        currentTime.set(Calendar.HOUR_OF_DAY, 0);
        currentTime.set(Calendar.MINUTE, 0);
        currentTime.set(Calendar.SECOND, 0);
        Date now = currentTime.getTime();

        if (calendarStartDate == null && calendarEndDate == null) {
            String errorText = activity.getResources().getString(R.string.err_dateinit_datefinish_null);
            labelDateRange.setText(errorText);
        } else if (calendarStartDate == null) {
            String errorText = activity.getResources().getString(R.string.err_dateinit_null);
            labelDateRange.setText(errorText);
        } else if (calendarEndDate == null) {
            String errorText = activity.getResources().getString(R.string.err_datefinish_null);
            labelDateRange.setText(errorText);
        } else if (calendarStartDate.getTime().before(now)) {
            String errorText = activity.getResources().getString(R.string.err_dateinit_high_than_today);
            labelDateRange.setText(errorText);
        } else if (calendarEndDate.getTime().before(now)) {
            String errorText = activity.getResources().getString(R.string.err_datefinish_high_than_today);
            labelDateRange.setText(errorText);
        } else if (calendarStartDate.after(calendarEndDate)) {
            String errorText = activity.getResources().getString(R.string.err_dateinit_high_than_datefinish);
            labelDateRange.setText(errorText);
        }else if(bookingAsset == null){
            valid = true;
            String ok = activity.getResources().getString(R.string.date_success);
            labelDateRange.setText(ok);
        }else{
            // The span is rounded to whole days, so a 47 or 49 hour gap across a daylight saving
            // change still counts as 2. The limit check adds one because both end days are booked.
            // Example: Monday to Wednesday gives days 2, which passes only when the limit is at
            // least 3.
            long diff = calendarEndDate.getTime().getTime() - calendarStartDate.getTime().getTime();
            int days = (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
            if(bookingAsset.getMaxDaysAllowed() >= days+1){
                valid = true;
                String ok = activity.getResources().getString(R.string.date_success);
                labelDateRange.setText(ok);
            }else{
                String errorText = activity.getResources().getString(R.string.err_booking_max_days_reched);
                labelDateRange.setText(errorText);
            }
        }

        return valid;
    }

    public static boolean validateDates(BaseActivity activity, List<Calendar> dates, TextView labelDateRange, BookingAsset bookingAsset) {
        boolean valid = false;

        // Unlike validateRange, this method also sets the label's visibility: shown for errors,
        // hidden on success.
        if (dates.isEmpty()) {
            String errorText = activity.getResources().getString(R.string.err_date_null);
            labelDateRange.setText(errorText);
            labelDateRange.setVisibility(View.VISIBLE);
        } else if(bookingAsset != null && bookingAsset.getMaxDaysAllowed() < dates.size()){
            String errorText = activity.getResources().getString(R.string.err_booking_max_days_reched);
            labelDateRange.setText(errorText);
            labelDateRange.setVisibility(View.VISIBLE);
        } else {
            valid = true;
            String ok = activity.getResources().getString(R.string.date_success);
            labelDateRange.setText(ok);
            labelDateRange.setVisibility(View.GONE);
        }
        return valid;
    }
}
