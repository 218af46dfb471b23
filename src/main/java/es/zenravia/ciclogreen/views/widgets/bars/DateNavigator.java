/*
 * Drives a seven-day strip that shows one Monday-to-Sunday week of day numbers and highlights a
 * selected day. bindViews looks up the views, wires the taps and calls resetToCurrentWeek, which
 * puts weekStart on the Monday of the stored journey date or of today. updateDayNumbers then fills
 * the columns and leaves weekStart on the seventh day shown, and saveDayOffset, showPreviousWeek
 * and showNextWeek all count from there. A tap restyles every column, highlights the tapped one,
 * writes the chosen date to CGApplication's journeyDate and then notifies the
 * DateNavigationListener.
 */
package es.zenravia.ciclogreen.views.widgets.bars;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DateNavigator {
    /**
     * Column n of the strip uses dayLayoutN, dayLabelN and dayNumberN, and column 1 is the first
     * day shown.
     */
    LinearLayout dayLayout1;
    LinearLayout dayLayout2;
    LinearLayout dayLayout3;
    LinearLayout dayLayout4;
    LinearLayout dayLayout5;
    LinearLayout dayLayout6;
    LinearLayout dayLayout7;

    TextView dayLabel1;
    TextView dayLabel2;
    TextView dayLabel3;
    TextView dayLabel4;
    TextView dayLabel5;
    TextView dayLabel6;
    TextView dayLabel7;

    TextView dayNumber1;
    TextView dayNumber2;
    TextView dayNumber3;
    TextView dayNumber4;
    TextView dayNumber5;
    TextView dayNumber6;
    TextView dayNumber7;

    /**
     * Walking cursor: on the first day to show when updateDayNumbers starts, and on the seventh
     * day shown once it returns.
     */
    Calendar weekStart = Calendar.getInstance();
    /**
     * Date the strip highlights; it keeps the time of day of the instant it was set from.
     */
    Calendar selectedDate = Calendar.getInstance();
    private BaseActivity activity;
    private DateNavigationListener listener;

    // The offset counts back from the last day shown, where weekStart sits after updateDayNumbers()
    private void saveDayOffset(int offsetDay) {
        // Example: with Monday 3 to Sunday 9 shown, weekStart is on the 9th, so tapping column 3
        // passes offset 4 and the selected date becomes the 5th.
        selectedDate.setTimeInMillis(weekStart.getTimeInMillis());
        if (offsetDay > 0)
            selectedDate.add(Calendar.DAY_OF_YEAR, -offsetDay);

        // Storing the date here lets a later resetToCurrentWeek reopen the strip on this same week
        // and day.
        CGApplication.getInstance().journeyDate = selectedDate.getTimeInMillis();
    }

    /**
     * Puts all seven columns back in the unselected look: no background, light text and the
     * regular font.
     */
    private void applyStyles() {
        int stringId = R.color.textColorLight;
        int whiteColor = getActivity().getResources().getColor(stringId);
        ViewStyler.clearBackgrounds(dayLayout1, dayLayout2, dayLayout3, dayLayout4, dayLayout5, dayLayout6, dayLayout7);
        ViewStyler.tintTexts(whiteColor, dayLabel1, dayLabel2, dayLabel3, dayLabel4, dayLabel5, dayLabel6, dayLabel7);
        ViewStyler.tintTexts(whiteColor, dayNumber1, dayNumber2, dayNumber3, dayNumber4, dayNumber5, dayNumber6, dayNumber7);
        applyFonts();
    }

    /**
     * Highlights one column with the theme box, white text and the semibold font; both callers
     * reset every column through applyStyles first.
     */
    private void styleDay(LinearLayout dayLayout, TextView dayLabel, TextView dayNumber) {
        int whiteColorId = R.color.colorWhite;
        int whiteColor = activity.getResources().getColor(whiteColorId);
        ViewStyler.applyThemeBox(dayLayout);
        ViewStyler.tintTexts(whiteColor, dayLabel, dayNumber);
        TypefaceCache.applyTypeface(
                Arrays.asList(dayLabel, dayNumber),
                TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getActivity())
        );
    }

    private BaseActivity getActivity() {
        return activity;
    }

    private void applyFonts() {
        List<TextView> labels =
                Arrays.asList(dayLabel1, dayLabel2, dayLabel3, dayLabel4, dayLabel5, dayLabel6, dayLabel7);
        List<TextView> numbers =
                Arrays.asList(dayNumber1, dayNumber2, dayNumber3, dayNumber4, dayNumber5, dayNumber6, dayNumber7);

        TypefaceCache.applyTypeface(
                labels,
                TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getActivity())
        );
        TypefaceCache.applyTypeface(
                numbers,
                TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getActivity())
        );
    }

    /**
     * Each column passes 7 minus its number as the offset, so column 7 (offset 0) is the day
     * weekStart rests on and column 1 (offset 6) is six days earlier.
     */
    private void setupClickListeners() {
        dayLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayClicked(dayLayout1, dayLabel1, dayNumber1, 6);
            }
        });

        dayLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayClicked(dayLayout2, dayLabel2, dayNumber2, 5);
            }
        });

        dayLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayClicked(dayLayout3, dayLabel3, dayNumber3, 4);
            }
        });

        dayLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayClicked(dayLayout4, dayLabel4, dayNumber4, 3);
            }
        });

        dayLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayClicked(dayLayout5, dayLabel5, dayNumber5, 2);
            }
        });

        dayLayout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayClicked(dayLayout6, dayLabel6, dayNumber6, 1);
            }
        });

        dayLayout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayClicked(dayLayout7, dayLabel7, dayNumber7, 0);
            }
        });
    }

    private void styleTodayIfMatch(LinearLayout dayLayout, TextView dayNumber, TextView dayLabel) {
        // Called while weekStart is on this column's own day, so the column is highlighted when
        // that day's day of year equals the selected date's.
        if (weekStart.get(Calendar.DAY_OF_YEAR) == selectedDate.get(Calendar.DAY_OF_YEAR)) {
            styleDay(dayLayout, dayNumber, dayLabel);
        }
    }

    /**
     * The reset in applyStyles must come before styleDay or the old highlight would stay, and
     * saveDayOffset runs before the listener so the listener reads the new date.
     */
    private void onDayClicked(LinearLayout dayLayout, TextView dayLabel, TextView dayNumber, Integer offset) {
        applyStyles();
        styleDay(dayLayout, dayLabel, dayNumber);
        saveDayOffset(offset);
        listener.onSelectionChanged();
    }

    // Advances weekStart day by day, so it ends on the last day shown
    public void updateDayNumbers() {
        // Clears the previous highlight before the columns are refilled.
        applyStyles();
        // Precondition: weekStart is on the first day to show; calling this twice without moving
        // it back would show the following week.
        dayNumber1.setText("" + weekStart.get(Calendar.DATE));
        styleTodayIfMatch(dayLayout1, dayNumber1, dayLabel1);

        // Adding one DAY_OF_YEAR carries over month and year ends, so the 31st is followed by the
        // 1st.
        weekStart.add(Calendar.DAY_OF_YEAR, 1);
        dayNumber2.setText("" + weekStart.get(Calendar.DATE));
        styleTodayIfMatch(dayLayout2, dayNumber2, dayLabel2);

        weekStart.add(Calendar.DAY_OF_YEAR, 1);
        dayNumber3.setText("" + weekStart.get(Calendar.DATE));
        styleTodayIfMatch(dayLayout3, dayNumber3, dayLabel3);

        weekStart.add(Calendar.DAY_OF_YEAR, 1);
        dayNumber4.setText("" + weekStart.get(Calendar.DATE));
        styleTodayIfMatch(dayLayout4, dayNumber4, dayLabel4);

        weekStart.add(Calendar.DAY_OF_YEAR, 1);
        dayNumber5.setText("" + weekStart.get(Calendar.DATE));
        styleTodayIfMatch(dayLayout5, dayNumber5, dayLabel5);

        weekStart.add(Calendar.DAY_OF_YEAR, 1);
        dayNumber6.setText("" + weekStart.get(Calendar.DATE));
        styleTodayIfMatch(dayLayout6, dayNumber6, dayLabel6);

        weekStart.add(Calendar.DAY_OF_YEAR, 1);
        dayNumber7.setText("" + weekStart.get(Calendar.DATE));
        styleTodayIfMatch(dayLayout7, dayNumber7, dayLabel7);
    }

    /**
     * Returns the field itself, not a copy, so changes made by the caller alter the date the strip
     * highlights.
     */
    public Calendar getSelectedDate() {
        return selectedDate;
    }

    /**
     * Must run before resetToCurrentWeek, showPreviousWeek or showNextWeek, which use the views
     * and activity set here; it ends by filling the strip through resetToCurrentWeek.
     */
    public void bindViews(BaseActivity activity, DateNavigationListener listener,View rootView) {
        this.activity = activity;
        this.listener = listener;

        dayLayout1 = (LinearLayout) rootView.findViewById(R.id.ly_day_1);
        dayLayout2 = (LinearLayout) rootView.findViewById(R.id.ly_day_2);
        dayLayout3 = (LinearLayout) rootView.findViewById(R.id.ly_day_3);
        dayLayout4 = (LinearLayout) rootView.findViewById(R.id.ly_day_4);
        dayLayout5 = (LinearLayout) rootView.findViewById(R.id.ly_day_5);
        dayLayout6 = (LinearLayout) rootView.findViewById(R.id.ly_day_6);
        dayLayout7 = (LinearLayout) rootView.findViewById(R.id.ly_day_7);

        dayLabel1 = (TextView) rootView.findViewById(R.id.lbl_day_1);
        dayLabel2 = (TextView) rootView.findViewById(R.id.lbl_day_2);
        dayLabel3 = (TextView) rootView.findViewById(R.id.lbl_day_3);
        dayLabel4 = (TextView) rootView.findViewById(R.id.lbl_day_4);
        dayLabel5 = (TextView) rootView.findViewById(R.id.lbl_day_5);
        dayLabel6 = (TextView) rootView.findViewById(R.id.lbl_day_6);
        dayLabel7 = (TextView) rootView.findViewById(R.id.lbl_day_7);

        dayNumber1 = (TextView) rootView.findViewById(R.id.tv_day_1);
        dayNumber2 = (TextView) rootView.findViewById(R.id.tv_day_2);
        dayNumber3 = (TextView) rootView.findViewById(R.id.tv_day_3);
        dayNumber4 = (TextView) rootView.findViewById(R.id.tv_day_4);
        dayNumber5 = (TextView) rootView.findViewById(R.id.tv_day_5);
        dayNumber6 = (TextView) rootView.findViewById(R.id.tv_day_6);
        dayNumber7 = (TextView) rootView.findViewById(R.id.tv_day_7);

        applyFonts();
        setupClickListeners();
        applyStyles();
        resetToCurrentWeek();
    }

    public void resetToCurrentWeek() {
        // New instances replace the old ones, so a Calendar handed out earlier by getSelectedDate
        // no longer follows the selection.
        weekStart = Calendar.getInstance();
        selectedDate = Calendar.getInstance();

        long now = Calendar.getInstance().getTimeInMillis();
        // A journeyDate above zero is a stored date, such as one saved by saveDayOffset; otherwise
        // the strip opens on the current moment.
        if (CGApplication.getInstance().journeyDate > 0L)
            now = CGApplication.getInstance().journeyDate;

        weekStart.setTimeInMillis(now);
        selectedDate.setTimeInMillis(now);

        // Move back to the Monday of that week
        switch (weekStart.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.TUESDAY:
                weekStart.add(Calendar.DAY_OF_YEAR, -1);
                break;
            case Calendar.WEDNESDAY:
                weekStart.add(Calendar.DAY_OF_YEAR, -2);
                break;
            // Example: Thursday the 12th moves back three days to Monday the 9th.
            case Calendar.THURSDAY:
                weekStart.add(Calendar.DAY_OF_YEAR, -3);
                break;
            case Calendar.FRIDAY:
                weekStart.add(Calendar.DAY_OF_YEAR, -4);
                break;
            case Calendar.SATURDAY:
                weekStart.add(Calendar.DAY_OF_YEAR, -5);
                break;
            // Sunday moves back six days and then falls through to the Monday case's break.
            case Calendar.SUNDAY:
                weekStart.add(Calendar.DAY_OF_YEAR, -6);
            case Calendar.MONDAY:
            default:
                break;
        }
        // weekStart is on the Monday here, which is what updateDayNumbers expects.
        updateDayNumbers();
    }

    // weekStart sits on the last day shown, so 13 days back is the previous week's first day
    public void showPreviousWeek() {
        // Example: from Sunday the 16th this lands on Monday the 3rd, and updateDayNumbers then
        // shows 3 to 9.
        weekStart.add(Calendar.DAY_OF_YEAR, -13);
        updateDayNumbers();
    }

    // weekStart sits on the last day shown, so one day on is the next week's first day
    public void showNextWeek() {
        // Example: from Sunday the 9th this moves to Monday the 10th, and updateDayNumbers then
        // shows 10 to 16.
        weekStart.add(Calendar.DAY_OF_YEAR, 1);
        updateDayNumbers();
    }
}
