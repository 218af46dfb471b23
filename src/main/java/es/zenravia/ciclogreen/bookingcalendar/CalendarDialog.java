/*
 * Builds a dialog in code that stacks a title, a CalendarPickerView, a red message label and a
 * confirm button. The caller sets the labels, the blocked days, a preselected day and the
 * callback, then calls show. A confirm press reads the picker's days and asks the DateValidator,
 * and only on success passes them to the callback. A cancel reports onCancelled instead.
 */
package es.zenravia.ciclogreen.bookingcalendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Dialog with a title, a CalendarPickerView, a message label and a confirm button. Confirming
 * runs the validator on the picked days and passes them to the callback only when it accepts.
 */
public class CalendarDialog {

    /**
     * Public, and passed to the validator on every confirm so it can write its message here.
     */
    public TextView wrongMessageLabel;

    private final Dialog dialog;
    private final TextView titleLabel;
    private final Button confirmButton;
    private final CalendarPickerView picker;
    private final CalendarPickerView.SelectionMode mode;
    private final DateValidator validator;
    private CalendarSelectionListener callback;

    public CalendarDialog(Activity activity, CalendarPickerView.SelectionMode mode, boolean allowPastDates, DateValidator validator) {
        this.mode = mode;
        this.validator = validator;

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // The padding is in pixels, as setPadding takes them.
        content.setPadding(32, 32, 32, 32);

        titleLabel = new TextView(activity);
        content.addView(titleLabel);

        picker = new CalendarPickerView(activity);
        // init clears any selection, so setDateFromMillis only takes effect because it is called
        // after this constructor.
        picker.init(mode, allowPastDates);
        content.addView(picker);

        wrongMessageLabel = new TextView(activity);
        wrongMessageLabel.setTextColor(Color.RED);
        content.addView(wrongMessageLabel);

        confirmButton = new Button(activity);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        content.addView(confirmButton);

        dialog = new Dialog(activity);
        dialog.setContentView(content);
        // This runs on a cancel, such as a back press or a touch outside. dismiss() does not
        // trigger it, so a caller's own dismiss gives no onCancelled.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (callback != null) {
                    callback.onCancelled();
                }
            }
        });
    }

    public void setLabels(String title, String confirmText) {
        titleLabel.setText(title);
        confirmButton.setText(confirmText);
    }

    /**
     * The days passed here cannot be picked (callers pass the days an asset is already taken).
     */
    public void setAvailableDates(ArrayList<Date> dates) {
        picker.setBlockedDates(dates);
    }

    public void setCallback(CalendarSelectionListener callback) {
        this.callback = callback;
    }

    public void setDateFromMillis(long millis) {
        picker.selectDate(millis);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void confirm() {
        List<Calendar> dates = picker.getSelectedDates();
        if (mode == CalendarPickerView.SelectionMode.MULTIPLE) {
            // An invalid set leaves the dialog open showing the validator's message. A valid set
            // is passed on, but confirm never dismisses the dialog.
            if (validator.validateMultiple(dates, wrongMessageLabel) && callback != null) {
                callback.onMultipleSelected(dates);
            }
            return;
        }
        Calendar start = dates.isEmpty() ? null : dates.get(0);
        // In RANGE mode one tap gives start = that day and end = null. In SINGLE mode one day
        // gives start = end. Two picked days give the first and the last.
        Calendar end = dates.size() > 1 ? dates.get(dates.size() - 1)
                : (mode == CalendarPickerView.SelectionMode.SINGLE ? start : null);
        // The validator runs even when no day is picked, so it can show its message, but the
        // callback never gets a null start.
        if (validator.validateRange(start, end, wrongMessageLabel) && start != null && callback != null) {
            callback.onRangeSelected(start, end);
        }
    }
}
