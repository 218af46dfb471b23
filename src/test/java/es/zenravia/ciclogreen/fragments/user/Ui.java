/*
 * Finds views by their exact visible text and acts on them as a person would, so tests can follow
 * screens by their labels instead of view ids. A search walks the view tree. A tap climbs from the
 * found text to the view that handles clicks, clicks it, and then lets AppHost settle. Dialog
 * lookups search the shown dialogs newest first. The profile and inside entry points are built on
 * these steps.
 */
package es.zenravia.ciclogreen.fragments.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.views.activities.FragmentInsideActivity;

/** What a person does on the profile, settings and support screens: find a text, tap it, read a dialog. */
public class Ui {

    /** The view showing exactly this text, or null. */
    public static TextView find(View v, String text) {
        // Depth first in child order, so the match returned is the earliest in that order. Views
        // that are not shown never match, because isShown checks the whole parent chain.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the text where it listens: the text itself or the nearest parent with a click listener. */
    public static void tap(View root, String text) throws InterruptedException {
        // lets the next frames lay out lists filled since the last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View v = find(root, text);
        if (v == null) throw new AssertionError("no \"" + text + "\" on screen");
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        AppHost.settle();
    }

    public static void tap(Activity a, String text) throws InterruptedException {
        tap(a.getWindow().getDecorView(), text);
    }

    /** The last dialog on screen that shows the text, or null. */
    public static Dialog dialogWith(String text) {
        // Idles the main looper for 100 ms first, so a dialog posted by the last action is already
        // showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && find(shown.get(i).getWindow().getDecorView(), text) != null) return shown.get(i);
        return null;
    }

    /** Logs in and opens the profile tab of the main screen. */
    public static Activity profile(String email, String password) throws Exception {
        Activity main = AppHost.next(AppHost.logIn(email, password));
        tap(main, "Profile");
        return main;
    }

    /** Opens a screen inside FragmentInsideActivity with the extras the app puts. */
    public static Activity inside(Activity from, String type) throws InterruptedException {
        Intent i = new Intent(from, FragmentInsideActivity.class).putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE", type);
        Activity a = Robolectric.buildActivity(FragmentInsideActivity.class, i).setup().get();
        AppHost.settle();
        return a;
    }
}
