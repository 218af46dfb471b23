/*
 * Helpers the booking tests share to work the app's screens as a user would. open starts a
 * fragment inside FragmentInsideActivity, and the list helpers first lay the window out at 1080 by
 * 1920 so the RecyclerView creates its row views. The calendar helpers reach into the latest
 * dialog's CalendarPickerView by position: child 0 is the header, whose child 2 moves to the next
 * month, and child 1 is the grid of day cells. Every dialog helper uses ShadowDialog's latest
 * dialog, so the wanted dialog must be the newest when they are called.
 */
package es.zenravia.ciclogreen.booking.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.bookingcalendar.CalendarPickerView;
import es.zenravia.ciclogreen.views.activities.FragmentInsideActivity;

/** What the booking tests do on the screens: open a screen as the app does, pick days in the calendar, read dialogs. */
class BookingScreens {

    /** Opens a screen inside FragmentInsideActivity with the extras the app's navigation puts. */
    static Activity open(String fragmentType, Parcelable item) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentInsideActivity.class)
                .putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE", fragmentType);
        // The item extra is put only when an item is given.
        if (item != null) intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", item);
        // setup takes the activity through create, start and resume. settle then runs posted work,
        // and layOut sizes the views so the first rows exist.
        Activity activity = Robolectric.buildActivity(FragmentInsideActivity.class, intent).setup().get();
        AppHost.settle();
        layOut(activity.getWindow().getDecorView());
        return activity;
    }

    /** Sizes the views as a phone screen does, so lists bind their rows. */
    static void layOut(View root) {
        // EXACTLY specs force the root to 1080 by 1920. Without a measure and layout pass the
        // RecyclerView has no size and attaches no rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** In the open calendar dialog, taps each day (in order, moving months forward as needed), then its confirm button. */
    static void pickDays(LocalDate... days) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        CalendarPickerView picker = find(dialog.getWindow().getDecorView(), CalendarPickerView.class);
        // The calendar is taken to open on the current month, and shown tracks the month last
        // moved to.
        LocalDate shown = LocalDate.now().withDayOfMonth(1);
        for (LocalDate day : days) {
            // Counts months between first days. From March to a day in May, m starts at 2 and two
            // next taps are made, while an earlier month gives no tap, so the days must come in
            // order.
            for (long m = ChronoUnit.MONTHS.between(shown, day.withDayOfMonth(1)); m > 0; m--) {
                ((ViewGroup) picker.getChildAt(0)).getChildAt(2).performClick();
            }
            shown = day.withDayOfMonth(1);
            ViewGroup grid = (ViewGroup) picker.getChildAt(1);
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView cell = (TextView) grid.getChildAt(i);
                // The first cell whose text equals the day number is tapped.
                if (cell.getText().toString().equals(String.valueOf(day.getDayOfMonth()))) {
                    cell.performClick();
                    break;
                }
            }
        }
        // The first Button found depth-first in the dialog is taken as the confirm button.
        find(dialog.getWindow().getDecorView(), Button.class).performClick();
    }

    /** The list's rows, laid out as on a phone screen. */
    static View row(Activity activity, int index) {
        layOut(activity.getWindow().getDecorView());
        // getChildAt counts the attached row views, not adapter positions, so index must fall
        // within the rows laid out.
        return ((RecyclerView) activity.findViewById(R.id.rv_recyclerView)).getChildAt(index);
    }

    /** The names shown in the list's rows. */
    static List<String> rowNames(Activity activity) {
        layOut(activity.getWindow().getDecorView());
        RecyclerView list = activity.findViewById(R.id.rv_recyclerView);
        List<String> names = new ArrayList<>();
        // Every attached row must have a tv_name TextView, and rows beyond the laid-out screen are
        // not read.
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        return names;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The cell of a day of the current month or the next in the open calendar dialog. */
    static TextView dayCell(LocalDate day) {
        CalendarPickerView picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CalendarPickerView.class);
        // Only month numbers are compared, so any other month gives exactly one next tap; the
        // calendar must be showing the current month. Returns null when no cell matches.
        if (day.getMonthValue() != LocalDate.now().getMonthValue()) ((ViewGroup) picker.getChildAt(0)).getChildAt(2).performClick();
        ViewGroup grid = (ViewGroup) picker.getChildAt(1);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i)).getText().toString().equals(String.valueOf(day.getDayOfMonth()))) return (TextView) grid.getChildAt(i);
        }
        return null;
    }

    /** The message under the calendar of the open calendar dialog. */
    static String calendarMessage() {
        CalendarPickerView picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CalendarPickerView.class);
        ViewGroup content = (ViewGroup) picker.getParent();
        // The message is the view right after the picker in the picker's parent.
        return ((TextView) content.getChildAt(content.indexOfChild(picker) + 1)).getText().toString();
    }

    /** The message of the latest app dialog. */
    static String dialogMessage() {
        return dialogText(R.id.tv_message);
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Taps the main action of the latest dialog. */
    static void tapDialogAction() throws InterruptedException {
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_action).performClick();
        AppHost.settle();
    }

    /**
     * Depth-first, checking a view before its children; returns the first view of the type, or
     * null when none exists.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

}
