/*
 * Acts on screens the way a person does, by labels and visible text, and calls AppHost.settle
 * after each tap so the screen has loaded before it is read. Both finding and reading walk the
 * window's view tree depth-first from the decor view, so results follow the order of the layout
 * tree.
 */
package es.zenravia.ciclogreen.challenge.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.views.activities.LoginActivity;

/** What the tests of the challenge and reward screens do as a person: log in, tap tabs and rows, read texts. */
public class Screens {

    /** Logs in and opens the main screen. */
    public static Activity main(String email, String password) throws Exception {
        LoginActivity login = AppHost.logIn(email, password);
        return AppHost.next(login);
    }

    /** Taps the tab of the bottom bar with the given label and lets the screen load. */
    public static void tab(Activity activity, int label) throws Exception {
        ViewGroup bar = activity.findViewById(R.id.ly_tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Every child whose text equals the label is clicked, since the loop does not stop at
            // the first match, and the cast requires every child of the bar to be a TextView.
            if (activity.getString(label).equals(((TextView) bar.getChildAt(i)).getText().toString())) bar.getChildAt(i).performClick();
        }
        AppHost.settle();
    }

    /** Taps a view and lets the screen load. */
    public static void tap(View view) throws Exception {
        view.performClick();
        AppHost.settle();
    }

    /** The list row showing the text. */
    public static View row(Activity activity, String text) {
        // Climbs from the matching text to the view whose parent is a RecyclerView, which is the
        // whole row item. It returns null when no text matches or the text is not inside a list.
        View v = withText(activity.getWindow().getDecorView(), text);
        while (v != null && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    static View withText(View view, String text) {
        // Only a full, exact text match counts. The search is depth-first, so with duplicate texts
        // the one earlier in the tree is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts a person sees on the screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView(), new ArrayList<String>());
    }

    public static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView(), new ArrayList<String>());
    }

    private static List<String> texts(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with all its children, and empty
        // TextViews add nothing, so the list holds only texts that can be seen, in tree order.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }
}
