/*
 * Drives the weekly-days step of the carpooling publish form: seven day toggles plus an optional
 * end date, copied back into the controller's parameter when the user moves on. bindViews must be
 * called first, since it looks up every view, seeds the day flags from controller.parameter and
 * then calls loadState to paint the days and the end-date row. setListeners then wires the day
 * buttons, the end-date checkbox row, the calendar picker and the next button. Edits stay in
 * dayFlags and endDate until next is pressed, and only then are written to the parameter before
 * controller.advanceStep(FormStep.WEEK).
 */
package es.zenravia.ciclogreen.carpooling.publish.sections;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.bookingcalendar.CalendarDialog;
import es.zenravia.ciclogreen.bookingcalendar.DateValidator;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingAddFragment;
import es.zenravia.ciclogreen.views.activities.base.AuthenticatedActivity;
import es.zenravia.ciclogreen.bookingcalendar.CalendarSelectionListener;
import es.zenravia.ciclogreen.bookingcalendar.CalendarPickerView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class WeekDaysPanel {

    /**
     * Set by bindViews; supplies resources, error display and the calendar dialog's context.
     */
    AuthenticatedActivity activity;
    /**
     * Owner of the shared parameter object that this panel reads on load and writes on next; it
     * also styles the next button's state.
     */
    CarpoolingAddFragment controller;

    private TextView titleLabel;
    private TextView infoLabel;
    private LinearLayout nextButton;
    private ImageView nextIcon;

    /**
     * One entry per weekday, index 0 Monday through 6 Sunday, following the order bindViews uses;
     * 1 means selected, 0 not selected, and no other values are ever written.
     */
    private int[] dayFlags = new int[]{
            0, 0, 0, 0, 0, 0, 0
    };
    /**
     * Parallel to dayFlags and dayLabels: the same index refers to the same weekday in all three
     * arrays.
     */
    private RelativeLayout[] dayButtons = new RelativeLayout[7];
    private TextView[] dayLabels = new TextView[7];

    private LinearLayout changeTypeButton;
    private TextView changeTypeLabel;
    private ImageView checkBox;
    private LinearLayout endDateContainer;
    private TextView endDateLabel;
    /**
     * Chosen end date, or null when none is chosen or the end-date option is off; the next handler
     * writes null as 0.
     */
    private Calendar endDate;
    /**
     * Drives the checkbox image and whether the date row is visible; switching it off also
     * discards endDate.
     */
    boolean endDateEnabled = false;

    /**
     * Enabled or disables the end date
     * @param enabled if true, the field is enabled
     */
    private void setEndDateEnabled(boolean enabled) {
        this.endDateEnabled = enabled;
        // Repaints at once so the checkbox, the row visibility and the stored date stay in step
        // with the flag.
        refreshEndDateView();
    }

    /**
     * Updates the state of the next Button
     *
     * @return true if at least one day is selected
     */
    private boolean updateNextButton() {
        // Scans for any selected day; for example flags {0,0,1,0,0,0,0} stop at index 2 with true,
        // while all zeros leave false.
        boolean hasNext = false;

        for (int value: dayFlags){
            if (value == 1){
                hasNext = true;
                break;
            }
        }

        // The controller styles the next button from this result; the same value is returned so
        // the click handler can refuse to advance.
        controller.setStepState(hasNext, nextButton, nextIcon);
        return hasNext;
    }

    /**
     * Shows a specific day as pressed or not.
     * @param dayNumber day to refresh, 0 for monday
     */
    private void refreshDay(int dayNumber){
        // Unselected days get the white outlined box; selected days get the theme box with white
        // label text.
        if (dayFlags[dayNumber] == 0){
            ViewStyler.applyWhiteStrokeBoxText(
                    activity,
                    dayButtons[dayNumber],
                    dayLabels[dayNumber]
            );
        }else{
            int contentColor = activity.getResources().getColor(R.color.colorWhite);

            ViewStyler.applyThemeBox(
                    dayButtons[dayNumber]
            );
            ViewStyler.tintTexts(
                    contentColor,
                    dayLabels[dayNumber]
            );
        }
    }

    /**
     * Refreshes the end date view, determining which image is shown and if shows the
     * picker to set the date
     */
    private void refreshEndDateView(){
        if (!endDateEnabled) {
            checkBox.setImageResource(R.drawable.ic_check_box_off);
        } else {
            checkBox.setImageResource(R.drawable.ic_check_box_on);
        }

        if (endDateEnabled){
            endDateContainer.setVisibility(View.VISIBLE);
        }else{
            endDateContainer.setVisibility(View.GONE);
            // Clearing here means a hidden end date is never stored on submit. The next-button
            // listener stores 0 while endDate is null.
            clearEndDate();
        }
    }

    /**
     * Forgets the chosen date and puts the placeholder text back in the label, so a later
     * re-enable starts empty.
     */
    private void clearEndDate(){
        endDate = null;
        endDateLabel.setText(activity.getResources().getString(R.string.select_date));
    }

    /**
     * Invoked when a day is pressed, toggles its state
     * @param dayNumber Day index, 0 for monday
     */
    private void toggleDay(int dayNumber){
        // Flips between 0 and 1 only, keeping the 0/1 rule that updateNextButton and the next
        // handler test against.
        if (dayFlags[dayNumber] == 0){
            dayFlags[dayNumber] = 1;
        }else{
            dayFlags[dayNumber] = 0;
        }
        // Only the touched day is repainted; the next button is then re-evaluated because this
        // toggle may have selected the first day or cleared the last one.
        refreshDay(dayNumber);
        updateNextButton();
    }

    public void applyTheme() {
        // Needs bindViews to have set checkBox; the tint is the company style's background color,
        // parsed from its color string.
        int colorTextDark = Color.parseColor(CGApplication.getInstance().getStyle().getColorBackground());
        ViewStyler.tintImages(colorTextDark, checkBox);
    }

    public void bindViews(View rootview, CarpoolingAddFragment containerController,
                          AuthenticatedActivity currentActivity) {
        // Stored before any lookup because loadState, called at the end, uses both controller and
        // activity.
        this.controller = containerController;
        this.activity = currentActivity;

        titleLabel = rootview.findViewById(R.id.tv_main_weekly_date_title);
        infoLabel = rootview.findViewById(R.id.tv_main_weekly_date_info);
        nextButton = rootview.findViewById(R.id.btn_weekly_date_next);
        nextIcon = rootview.findViewById(R.id.iv_weekly_date_next);
        // Buttons and labels 1..7 map to indices 0..6, Monday first, matching the weekday order
        // read from the parameter below.
        dayButtons[0] = rootview.findViewById(R.id.btn_week_day_1);
        dayButtons[1] = rootview.findViewById(R.id.btn_week_day_2);
        dayButtons[2] = rootview.findViewById(R.id.btn_week_day_3);
        dayButtons[3] = rootview.findViewById(R.id.btn_week_day_4);
        dayButtons[4] = rootview.findViewById(R.id.btn_week_day_5);
        dayButtons[5] = rootview.findViewById(R.id.btn_week_day_6);
        dayButtons[6] = rootview.findViewById(R.id.btn_week_day_7);
        dayLabels[0] = rootview.findViewById(R.id.lbl_week_day_1);
        dayLabels[1] = rootview.findViewById(R.id.lbl_week_day_2);
        dayLabels[2] = rootview.findViewById(R.id.lbl_week_day_3);
        dayLabels[3] = rootview.findViewById(R.id.lbl_week_day_4);
        dayLabels[4] = rootview.findViewById(R.id.lbl_week_day_5);
        dayLabels[5] = rootview.findViewById(R.id.lbl_week_day_6);
        dayLabels[6] = rootview.findViewById(R.id.lbl_week_day_7);

        // Seeds the toggles from the saved parameter so returning to this step shows the earlier
        // choices.
        dayFlags[0] = containerController.parameter.isMonday() ? 1 : 0;
        dayFlags[1] = containerController.parameter.isTuesday() ? 1 : 0;
        dayFlags[2] = containerController.parameter.isWednesday() ? 1 : 0;
        dayFlags[3] = containerController.parameter.isThursday() ? 1 : 0;
        dayFlags[4] = containerController.parameter.isFriday() ? 1 : 0;
        dayFlags[5] = containerController.parameter.isSaturday() ? 1 : 0;
        dayFlags[6] = containerController.parameter.isSunday() ? 1 : 0;

        changeTypeButton = rootview.findViewById(R.id.btn_change_type_end_date);
        changeTypeLabel = rootview.findViewById(R.id.tv_change_type_end_date);
        checkBox = rootview.findViewById(R.id.iv_change_type_end_date);
        endDateContainer = rootview.findViewById(R.id.btn_end_date);
        endDateLabel = rootview.findViewById(R.id.tv_end_date);

        // Runs last, after every view field is assigned, because it repaints the days, the
        // end-date row and the next button.
        loadState();
    }

    public void applyFonts(){
        titleLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity));
        infoLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity));
        changeTypeLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity));
        endDateLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity));
        TypefaceCache.applyTypeface(Arrays.asList(
                dayLabels[0],
                dayLabels[1],
                dayLabels[2],
                dayLabels[3],
                dayLabels[4],
                dayLabels[5],
                dayLabels[6]
        ), TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity));
    }

    public void setListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-checks at click time; with no day selected nothing is written and an error
                // message is shown instead.
                if (updateNextButton()){
                    // The flags reach the parameter only here, so toggles changed without pressing
                    // next are never saved.
                    controller.parameter.setMonday(dayFlags[0] == 1);
                    controller.parameter.setTuesday(dayFlags[1] == 1);
                    controller.parameter.setWednesday(dayFlags[2] == 1);
                    controller.parameter.setThursday(dayFlags[3] == 1);
                    controller.parameter.setFriday(dayFlags[4] == 1);
                    controller.parameter.setSaturday(dayFlags[5] == 1);
                    controller.parameter.setSunday(dayFlags[6] == 1);
                    // A null endDate resets the parameter to 0, meaning no end date is stored.
                    if (endDate != null){
                        controller.parameter.setEndDate(endDate.getTimeInMillis());
                    }else{
                        controller.parameter.setEndDate(0);
                    }

                    // Tells the controller which step finished; the controller decides what
                    // follows.
                    controller.advanceStep(FormStep.WEEK);
                }else{
                    activity.showError(activity.getResources().getString(
                            R.string.err_carpooling_add_week_days_empty), null);
                }
            }
        });

        changeTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the end-date option; switching it off also clears any chosen date through
                // refreshEndDateView.
                setEndDateEnabled(!endDateEnabled);
            }
        });

        endDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-date picker whose validator accepts every range and every selection, so
                // any date the picker lets the user choose is taken.
                final CalendarDialog dialog = new CalendarDialog(
                        activity,
                        CalendarPickerView.SelectionMode.SINGLE,
                        false, new DateValidator() {
                    @Override
                    public boolean validateRange(Calendar start,
                                                 Calendar finish,
                                                 TextView errorLabel) {
                        return true;
                    }

                    @Override
                    public boolean validateMultiple(List<Calendar> calendars,
                                                    TextView errorLabel) {
                        return true;
                    }
                });
                // The title depends on whether the parameter is active; the second label is the
                // same placeholder text clearEndDate uses.
                dialog.setLabels(activity
                        .getString(
                                controller.parameter.isActive() ?
                                        R.string.carpooling_end_date_trip_calendar_title_publish
                                        : R.string.carpooling_end_date_routine_calendar_title_publish),
                        activity.getResources()
                                .getString(R.string.select_date));
                dialog.setCallback(new CalendarSelectionListener() {
                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onRangeSelected(Calendar startDate, Calendar endMonth) {
                        // In single mode the picked day arrives as startDate; it becomes endDate
                        // and is shown as two-digit day, two-digit month and four-digit year.
                        dialog.dismiss();
                        endDate = startDate;
                        endDateLabel.setText(DateUtils.formatDate(
                                startDate.getTime(),
                                "dd/MM/yyyy"
                        ));
                        // The day flags are unchanged by a date pick; this only re-applies the
                        // next button's state.
                        updateNextButton();
                    }

                    @Override
                    public void onMultipleSelected(List<Calendar> calendar) {
                    }
                });
                // Preselects the end date already committed to the parameter, not a date picked
                // here but not yet saved with next; 0 or less leaves the picker on its default.
                if (controller.parameter.getEndDate() > 0){
                    dialog.setDateFromMillis(controller.parameter.getEndDate());
                }
                dialog.show();
            }
        });

        for (int i = 0, l = dayButtons.length; i < l; i++){
            // Per-iteration copy of i captured by the listener, so each button toggles its own
            // index.
            final int index = i;
            dayButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDay(index);
                }
            });
        }
    }

    public void loadState() {
        // Paints all seven days from dayFlags as seeded in bindViews.
        for (int i = 0; i < 7; i++){
            refreshDay(i);
        }
        // A positive millisecond value in the parameter means an end date was saved: it is rebuilt
        // as a Calendar, shown in the label, and the option starts switched on.
        if ((controller.parameter.getEndDate() > 0)){
            endDate = Calendar.getInstance();
            endDate.setTimeInMillis(controller.parameter.getEndDate());
            endDateLabel.setText(DateUtils.formatDate(
                    endDate.getTime(),
                    "dd/MM/yyyy"));
            endDateEnabled = true;
        }else{
            // With 0 or less the option starts off, and refreshEndDateView then clears endDate and
            // resets the label.
            endDateEnabled = false;
        }
        refreshEndDateView();
        // Reflects the seeded flags; with no weekday saved the next button gets the false state.
        updateNextButton();
    }
}
