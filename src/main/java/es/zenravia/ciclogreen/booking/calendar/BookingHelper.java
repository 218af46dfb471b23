/*
 * Static entry points for the booking flow, each opening a dialog and supplying the callback it
 * runs. showDatePicker opens a range calendar whose checks go to this package's DateValidator.
 * Once a range or a set of days is picked, it closes the calendar and opens DateConfirmDialog with
 * either start and end dates or a day list, leaving the other side null. confirmCancel and
 * confirmGiveback wrap a tracking call and the matching BookingTasks call in an OnActionListener
 * that BookingInfoDialog runs on confirmation. bookingState sorts a booking into one of three
 * states from its dates.
 */
package es.zenravia.ciclogreen.booking.calendar;

import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.carpooling.actions.BookingTasks;
import es.zenravia.ciclogreen.core.screens.booking.callback.BookingListener;
import es.zenravia.ciclogreen.data.booking.BookingAsset;
import es.zenravia.ciclogreen.data.booking.BookingDate;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.dialogs.BookingInfoDialog;
import es.zenravia.ciclogreen.dialogs.DateConfirmDialog;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.bookingcalendar.CalendarDialog;
import es.zenravia.ciclogreen.bookingcalendar.DateValidator;
import es.zenravia.ciclogreen.group.base.BaseFragment;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;
import es.zenravia.ciclogreen.bookingcalendar.CalendarPickerView;
import es.zenravia.ciclogreen.bookingcalendar.CalendarSelectionListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BookingHelper {




    /**
     * Opens the confirmation step straight away with dates already chosen, skipping the calendar,
     * so the dialog receives whichever of range or day list the caller filled.
     */
    public static void submitBooking(final BaseActivity activity, final BaseFragment fragment, final BookingListener listener, final BookingAsset asset, final Date dateStart, final Date dateEnd, final List<Date> datesSelected) {

        DateConfirmDialog dateConfirmDialog = new DateConfirmDialog(activity, listener, asset, dateStart, dateEnd, datesSelected);

    }

    public static void showDatePicker(final BaseActivity activity, final BaseFragment fragment, final BookingListener listener, final BookingAsset asset) {

        // Both validator overrides delegate to the DateValidator of this package. It is written
        // with its full name because the imported bookingcalendar.DateValidator owns the simple
        // name in this file. Each override also passes the asset so its day limit is checked.
        final CalendarDialog dialog = new CalendarDialog(activity, CalendarPickerView.SelectionMode.RANGE, false, new DateValidator() {

            @Override
            public boolean validateMultiple(List<Calendar> selectedDates, TextView labelDateRange) {
                return es.zenravia.ciclogreen.booking.calendar.DateValidator.validateDates(activity, selectedDates, labelDateRange, asset);
            }

            @Override
            public boolean validateRange(Calendar calendarStartDate, Calendar calendarEndDate, TextView labelDateRange) {
                return es.zenravia.ciclogreen.booking.calendar.DateValidator.validateRange(activity, calendarStartDate, calendarEndDate, labelDateRange, asset);
            }
        });

        dialog.setLabels(activity.getString(R.string.booking_ask_when), activity.getString(R.string.booking));
        dialog.setAvailableDates(asset.getUnavailableDates());
        dialog.setCallback(new CalendarSelectionListener() {
            @Override
            public void onMultipleSelected(List<Calendar> dates) {
                // Calendar values are turned into Date objects because DateConfirmDialog takes
                // dates; the dialog then gets null start and end so only the day list is set.
                List<Date> dateList = new ArrayList<>();
                for(Calendar c : dates){
                    dateList.add(c.getTime());
                }
                dialog.dismiss();
                DateConfirmDialog dateConfirmDialog = new DateConfirmDialog(activity, listener, asset,null, null, dateList);
            }

            @Override
            public void onRangeSelected(Calendar calendarStartDate, Calendar calendarEndDate) {
                // The calendar is dismissed before the confirmation dialog is created, and the day
                // list is passed as null so only the range is set.
                dialog.dismiss();
                DateConfirmDialog dateConfirmDialog = new DateConfirmDialog(activity, listener, asset, calendarStartDate.getTime(), calendarEndDate.getTime(), null);
            }

            @Override
            public void onCancelled() {

            }
        });
        dialog.show();


    }

    public static void confirmCancel(final BaseActivity activity, final BaseFragment fragment, final BookingDate booking, final OnActionListener listener) {

        OnActionListener onActionListener = new OnActionListener() {
            @Override
            public void onAction() {
                // The cancel is tracked only once the user confirms in the dialog; the caller's
                // listener is handed to the cancellation to receive its outcome.
                CGApplication.getInstance().getEventTracker().trackBookingCancel();
                BookingTasks.cancelBooking(activity, fragment, booking, listener);
            }
        };

        BookingInfoDialog bookingInfoDialog = new BookingInfoDialog(activity, booking, onActionListener, R.string.booking_code_cancel_ask, R.string.booking_cancel);

    }

    /**
     * Returns 1 while the start date is still ahead by DateUtils.isAfterNowOrTodayDate, 2 when the
     * start has passed but the return date is ahead, and 3 when both have passed. The initial 0 is
     * never returned because every branch overwrites it. Example: start yesterday and return
     * tomorrow gives 2.
     */
    public static int bookingState(BookingDate booking) {

        int bookingState = 0;
        if (DateUtils.isAfterNowOrTodayDate(booking.getStartDate(), false)) {
            bookingState = 1;
        } else if (DateUtils.isAfterNowOrTodayDate(booking.getReturnDate(), false)) {
            bookingState = 2;
        } else {
            //past
            bookingState = 3;
        }

        return bookingState;

    }

    /**
     * Mirrors confirmCancel but tracks a give-back, calls BookingTasks.giveBackBooking and shows
     * the give-back question and button texts.
     */
    public static void confirmGiveback(final BaseActivity activity, final BaseFragment fragment, final BookingDate booking, final OnActionListener listener) {

        OnActionListener onActionListener = new OnActionListener() {
            @Override
            public void onAction() {
                CGApplication.getInstance().getEventTracker().trackBookingGiveBack();
                BookingTasks.giveBackBooking(activity, fragment, booking, listener);
            }
        };

        BookingInfoDialog bookingInfoDialog = new BookingInfoDialog(activity, booking, onActionListener, R.string.booking_code_giveback_ask, R.string.booking_giveback);

    }
}
