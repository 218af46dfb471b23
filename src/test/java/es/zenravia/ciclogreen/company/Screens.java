/*
 * Reaches and reads screens in Robolectric tests, where nothing is measured or laid out on its
 * own. layout measures the window at a fixed phone size so lists create their rows, and the
 * tapping and reading helpers call it first. next builds the activity that a tap started from its
 * recorded intent, settles it and lays it out before returning it. texts joins the visible texts
 * in tree order into one string that tests match by substring.
 */
package es.zenravia.ciclogreen.company;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.views.activities.FragmentInsideActivity;

/** What the statistics, ranking and company tests share: reaching screens by taps and reading what they show. */
public class Screens {

    /** Lays the window out on a phone-sized screen, as the system does before drawing it. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Both specs are EXACTLY, so the root takes 1080 by 1920 pixels whatever size its content
        // asks for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Taps the bottom bar tab at the index (0 company, 1 activities, ..., 5 profile) and lets the screen load. */
    public static void tab(Activity activity, int index) throws InterruptedException {
        ((ViewGroup) activity.findViewById(R.id.ly_tab_bar)).getChildAt(index).performClick();
        AppHost.settle();
    }

    /** Taps row pos of the list with the id. */
    public static void tapRow(Activity activity, int listId, int pos) {
        // Without a layout pass the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null. Even after layout, a row below the 1920
        // px height has no holder.
        layout(activity);
        RecyclerView list = activity.findViewById(listId);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    /** The screen that the activity started last, opened and loaded, or null when it started none. */
    public static FragmentInsideActivity next(Activity activity) throws InterruptedException {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started screen
        // is returned only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) return null;
        // Every started screen is built as FragmentInsideActivity, whatever class the intent
        // names.
        FragmentInsideActivity started = Robolectric.buildActivity(FragmentInsideActivity.class, next).setup().get();
        AppHost.settle();
        // Settling, laying out and settling again lets work started by the layout pass finish
        // before the screen is read.
        layout(started);
        AppHost.settle();
        return started;
    }

    /** The visible texts of the window in order, joined by " | ". */
    public static String texts(Activity activity) {
        layout(activity);
        return texts(activity.getWindow().getDecorView());
    }

    public static String texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        // A screen with no visible text gives an empty string.
        return String.join(" | ", out);
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped along with its whole subtree, and empty TextViews
        // add nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
