/*
 * Each method returns whether the dialog may pass the days on.
 */
package es.zenravia.ciclogreen.bookingcalendar;

import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

/**
 * Checks the days picked in a CalendarDialog before its callback gets them; a failing check
 * writes its message into the label and keeps the dialog open.
 */
public interface DateValidator {

    /**
     * start is null when nothing is picked; end is null in range mode when only a start is picked.
     */
    boolean validateRange(Calendar start, Calendar end, TextView wrongMessageLabel);

    boolean validateMultiple(List<Calendar> dates, TextView wrongMessageLabel);
}
