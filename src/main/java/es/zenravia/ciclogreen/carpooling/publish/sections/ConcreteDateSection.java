/*
 * Runs the form step where the user chooses between a recurring (daily) trip and one concrete
 * date, storing the choice in host.parameter and then calling host.advanceStep. A concrete date of
 * 0 means that no concrete date is set. The daily button resets it to 0. A calendar pick stores
 * the day in milliseconds and clears the selected days and end date, so the two choices exclude
 * each other. init binds the views and must run before applyFonts, setListeners and updateButtons,
 * since all of them use the bound views and host.
 */
package es.zenravia.ciclogreen.carpooling.publish.sections;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.bookingcalendar.CalendarDialog;
import es.zenravia.ciclogreen.bookingcalendar.DateValidator;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingAddFragment;
import es.zenravia.ciclogreen.views.activities.base.AuthenticatedActivity;
import es.zenravia.ciclogreen.bookingcalendar.CalendarPickerView;
import es.zenravia.ciclogreen.bookingcalendar.CalendarSelectionListener;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ConcreteDateSection {

    private TextView dateTitleLabel;
    private TextView dateInfoLabel;
    private LinearLayout dailyButton;
    private ImageView dailyIcon;
    private TextView dailyLabel;
    private LinearLayout concreteDateButton;
    private ImageView concreteDateIcon;
    private TextView concreteDateLabel;

    CarpoolingAddFragment host;
    AuthenticatedActivity activity;

    /**
     * Written on each calendar pick; the value that persists is the millisecond copy stored in
     * host.parameter.
     */
    private Calendar selectedDate;

    public void init(View v, CarpoolingAddFragment host, AuthenticatedActivity activity) {
        this.host = host;
        this.activity = activity;

        dateTitleLabel = v.findViewById(R.id.tv_main_daily_concretdate_title);
        dateInfoLabel = v.findViewById(R.id.tv_main_daily_concretdate_info);
        dailyButton = v.findViewById(R.id.btn_daily);
        dailyIcon = v.findViewById(R.id.iv_daily);
        dailyLabel = v.findViewById(R.id.lbl_daily);
        concreteDateButton = v.findViewById(R.id.btn_concret_date);
        concreteDateIcon = v.findViewById(R.id.iv_concret_date);
        concreteDateLabel = v.findViewById(R.id.lbl_concret_date);

        // Styles the buttons from host.parameter, so a date or routine chosen earlier shows as
        // active when the section is rebuilt.
        updateButtons();
    }

    public void applyFonts() {
        this.dateTitleLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", this.activity));
        this.dateInfoLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.activity));
        TypefaceCache.applyTypeface(Arrays.asList(dailyLabel,concreteDateLabel), TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", this.activity));
    }

    public void setListeners() {
        dailyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing 0 clears the concrete date, so updateButtons falls to the selected-days
                // branch or, with no days, the all-disabled branch.
                host.parameter.setConcreteDate(0L);
                host.advanceStep(FormStep.ROUTINE_OR_CONCRETDATE);
                // Restyles only after the parameter has changed, so the buttons reflect the new
                // state.
                updateButtons();
            }
        });

        concreteDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens in SINGLE selection mode with a validator that accepts every range and
                // list, so no date is rejected in this dialog.
                CalendarDialog calendarDialog = new CalendarDialog(activity, CalendarPickerView.SelectionMode.SINGLE, false, new DateValidator() {
                    @Override
                    public boolean validateRange(Calendar start, Calendar end, TextView errorLabel) {
                        return true;
                    }

                    @Override
                    public boolean validateMultiple(List<Calendar> dates, TextView errorLabel) {
                        return true;
                    }
                });

                calendarDialog.setLabels(activity.getString(R.string.carpooling_calendar_title_publish), activity.getResources().getString(R.string.select_date));

                CalendarSelectionListener bookingListener = new CalendarSelectionListener() {
                    @Override
                    public void onRangeSelected(Calendar date, Calendar doNotUse) {
                        calendarDialog.dismiss();
                        selectedDate = date;
                        // The routine fields are cleared before the concrete date is written, so
                        // the parameter never holds both a routine and a concrete date.
                        host.parameter.clearSelectedDays();
                        host.parameter.setEndDate(0L);
                        host.parameter.setConcreteDate(selectedDate.getTimeInMillis());
                        host.advanceStep(FormStep.ROUTINE_OR_CONCRETDATE);
                    }

                    @Override
                    public void onMultipleSelected(List<Calendar> dates) {
                    }

                    @Override
                    public void onCancelled() {
                    }
                };

                // Preselect the previously chosen date, if any
                if (host.parameter.getConcreteDate() > 0) {
                    calendarDialog.setDateFromMillis(host.parameter.getConcreteDate());
                }

                // The callback is attached before show, so a selection made in the dialog always
                // reaches bookingListener.
                calendarDialog.setCallback(bookingListener);
                calendarDialog.show();
            }
        });
    }

    /**
     * A concrete date wins over selected days. For example, concrete date 0 with 3 selected days
     * makes the daily button primary and the date button disabled. A nonzero date makes the date
     * button primary whatever the day count is. When both are zero, both buttons are disabled.
     */
    public void updateButtons() {
        if (this.host.parameter.getConcreteDate() > 0) {
            ViewStyler.applyDisabledBoxWithIcon(activity, dailyButton, dailyLabel, dailyIcon);
            ViewStyler.applyPrimaryButtonWithIcon(concreteDateButton, concreteDateLabel, concreteDateIcon);

        } else if (this.host.parameter.getSelectedDaysCount() > 0) {
            ViewStyler.applyPrimaryButtonWithIcon(dailyButton, dailyLabel, dailyIcon);
            ViewStyler.applyDisabledBoxWithIcon(activity, concreteDateButton, concreteDateLabel, concreteDateIcon);

        } else {
            ViewStyler.applyDisabledBoxWithIcon(activity, concreteDateButton, concreteDateLabel, concreteDateIcon);
            ViewStyler.applyDisabledBoxWithIcon(activity, dailyButton, dailyLabel, dailyIcon);
        }
    }


}
