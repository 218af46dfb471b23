/*
 * Gets at most one selection call per confirm press, or onCancelled when the dialog is cancelled.
 */
package es.zenravia.ciclogreen.bookingcalendar;

import java.util.Calendar;
import java.util.List;

/**
 * Receives the accepted selection of a CalendarDialog. In single mode the picked day comes as
 * both ends of the range.
 */
public interface CalendarSelectionListener {

    /**
     * In range mode, end is null when only a start was picked and the validator accepted it.
     */
    void onRangeSelected(Calendar start, Calendar end);

    void onMultipleSelected(List<Calendar> dates);

    void onCancelled();
}
