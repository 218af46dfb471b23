/*
 * Draws one month as a seven-column grid of day cells. render rebuilds the grid from scratch after
 * every change to the shown month, the mode, the blocked days or the selection. The state lives in
 * month, kept at midnight of the 1st, and in selectedDates, whose days are all at midnight so they
 * can be compared by their millisecond value. Taps on enabled cells go through onDayTapped, which
 * edits selectedDates according to the mode, and getSelectedDates hands out copies.
 */
package es.zenravia.ciclogreen.bookingcalendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One month of days, Monday first, with arrows to move between months. Depending on the mode a
 * tap picks one day, the start and then the end of a range, or toggles a day of a set. Past days
 * (unless allowed) and blocked days cannot be picked.
 */
public class CalendarPickerView extends LinearLayout {

    public enum SelectionMode {
        SINGLE, MULTIPLE, RANGE
    }

    private static final int SELECTED_COLOR = Color.parseColor("#4CAF50");
    private static final int BLOCKED_COLOR = Color.parseColor("#E0E0E0");

    private final Calendar month = Calendar.getInstance();
    private final List<Calendar> selectedDates = new ArrayList<>();
    private final List<Date> blockedDates = new ArrayList<>();
    private final TextView monthLabel;
    private final GridLayout daysGrid;
    private SelectionMode mode = SelectionMode.SINGLE;
    private boolean allowPastDates;

    public CalendarPickerView(Context context) {
        super(context);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        monthLabel = new TextView(context);
        monthLabel.setGravity(Gravity.CENTER);
        header.addView(createArrow(context, "<", -1));
        header.addView(monthLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(createArrow(context, ">", 1));
        addView(header);

        daysGrid = new GridLayout(context);
        daysGrid.setColumnCount(7);
        addView(daysGrid);

        // Midnight first, then the 1st, so that every cell cloned from month is a midnight time.
        // Cells can then be compared by millis with selections and blocked days.
        month.setTimeInMillis(startOfDay(month).getTimeInMillis());
        month.set(Calendar.DAY_OF_MONTH, 1);
        render();
    }

    public void init(SelectionMode mode, boolean allowPastDates) {
        this.mode = mode;
        this.allowPastDates = allowPastDates;
        // Changing the mode drops any current selection.
        selectedDates.clear();
        render();
    }

    public void setBlockedDates(List<Date> dates) {
        blockedDates.clear();
        // A null list just clears the blocked days.
        if (dates != null) {
            blockedDates.addAll(dates);
        }
        render();
    }

    /** Selects the day of the given time and shows its month. */
    public void selectDate(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        day = startOfDay(day);
        selectedDates.clear();
        selectedDates.add(day);
        month.setTimeInMillis(day.getTimeInMillis());
        month.set(Calendar.DAY_OF_MONTH, 1);
        render();
    }

    /** The picked days in order; in range mode the start and, once picked, the end. */
    public List<Calendar> getSelectedDates() {
        List<Calendar> dates = new ArrayList<>();
        for (Calendar day : selectedDates) {
            // These are copies, so callers can change the returned calendars without touching the
            // picker's selection.
            dates.add((Calendar) day.clone());
        }
        return dates;
    }

    private TextView createArrow(Context context, String text, final int months) {
        TextView arrow = new TextView(context);
        arrow.setText(text);
        arrow.setPadding(32, 16, 32, 16);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // month stays on the 1st, so adding months never spills into the next one. For
                // example, from 1 January, -1 gives 1 December of the year before.
                month.add(Calendar.MONTH, months);
                render();
            }
        });
        return arrow;
    }

    private void onDayTapped(Calendar day) {
        // MULTIPLE toggles: a tapped day that is already selected is removed, any other is added,
        // and the list is kept sorted by time.
        if (mode == SelectionMode.MULTIPLE) {
            int index = indexOf(day);
            if (index >= 0) {
                selectedDates.remove(index);
            } else {
                selectedDates.add(day);
                java.util.Collections.sort(selectedDates);
            }
        } else if (mode == SelectionMode.RANGE && selectedDates.size() == 1 && !day.before(selectedDates.get(0))) {
            // The second tap closes the range; tapping the start again gives a one-day range
            selectedDates.add(day);
        } else {
            // SINGLE always restarts here. RANGE restarts here on a third tap, or when the second
            // day is before the start; that day then becomes the new start.
            selectedDates.clear();
            selectedDates.add(day);
        }
        render();
    }

    private int indexOf(Calendar day) {
        for (int i = 0; i < selectedDates.size(); i++) {
            // Equal millis means the same day, because every stored and tapped day is at midnight.
            if (selectedDates.get(i).getTimeInMillis() == day.getTimeInMillis()) {
                return i;
            }
        }
        return -1;
    }

    private boolean isSelected(Calendar day) {
        // A closed range selects every day between its ends, both included. With only a start it
        // falls back to matching that one day.
        if (mode == SelectionMode.RANGE && selectedDates.size() == 2) {
            return !day.before(selectedDates.get(0)) && !day.after(selectedDates.get(1));
        }
        return indexOf(day) >= 0;
    }

    private boolean isBlocked(Calendar day) {
        // With past days disallowed, anything before today's midnight is blocked; today itself
        // stays pickable.
        if (!allowPastDates && day.before(startOfDay(Calendar.getInstance()))) {
            return true;
        }
        for (Date date : blockedDates) {
            Calendar blocked = Calendar.getInstance();
            blocked.setTime(date);
            // Blocked dates may carry any time of day, so each one is moved to its midnight before
            // the compare.
            if (startOfDay(blocked).getTimeInMillis() == day.getTimeInMillis()) {
                return true;
            }
        }
        return false;
    }

    private void render() {
        monthLabel.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
        daysGrid.removeAllViews();

        // Blank cells before the first day so that columns run Monday to Sunday
        int leading = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int i = 0; i < leading; i++) {
            daysGrid.addView(createCell(""));
        }

        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            final Calendar day = (Calendar) month.clone();
            day.set(Calendar.DAY_OF_MONTH, d);
            TextView cell = createCell(String.valueOf(d));
            if (isBlocked(day)) {
                cell.setEnabled(false);
                cell.setTextColor(Color.GRAY);
                // Only blocked days from today on get the blocked background; past days show only
                // grey text.
                if (!blockedDates.isEmpty() && !day.before(startOfDay(Calendar.getInstance()))) {
                    cell.setBackgroundColor(BLOCKED_COLOR);
                }
            } else {
                if (isSelected(day)) {
                    cell.setBackgroundColor(SELECTED_COLOR);
                    cell.setTextColor(Color.WHITE);
                }
                // Blocked cells get no listener, so tapping them does nothing.
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayTapped(day);
                    }
                });
            }
            daysGrid.addView(cell);
        }
    }

    private TextView createCell(String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        params.width = 0;
        cell.setLayoutParams(params);
        cell.setPadding(0, 16, 0, 16);
        return cell;
    }

    private static Calendar startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
