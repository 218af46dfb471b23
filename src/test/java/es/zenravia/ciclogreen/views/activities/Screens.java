/*
 * Lets activity tests read and drive screens under Robolectric by their visible text instead of a
 * view id for every label. A recursive dump of visible texts is the common base: it finds the list
 * row to click and serves as the failure message when an assertion on a screen fails. The dialog
 * helpers work on the latest dialog Robolectric recorded, and a plain HTTP GET reads the server's
 * state from outside the app.
 */
package es.zenravia.ciclogreen.views.activities;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.R;

/** What the start and registration tests share: reading what a screen shows and tapping rows. */
public class Screens {

    /** The message of the dialog shown last, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so a dialog from an earlier step never reports its
        // message.
        if (dialog == null || !dialog.isShowing()) return null;
        // Expects the app's dialog layout; a dialog without tv_message makes this throw
        // NullPointerException.
        TextView message = dialog.findViewById(R.id.tv_message);
        return message.getText().toString();
    }

    /** Taps the action button of the dialog shown last. */
    public static void confirmDialog() throws InterruptedException {
        // Has no null check, so calling it when no dialog was ever shown throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_action).performClick();
        AppHost.settle();
    }

    /** The visible texts under the view, joined by " | ". */
    public static String texts(View view) {
        // Hiding a view also skips its children, so text inside an INVISIBLE or GONE group never
        // matches.
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        // TextViews "Blog" and "Read more" under one group give "Blog | Read more | "; buttons are
        // TextViews too, so their labels are included.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** Taps the row of the list that shows the text, and opens the activity that it starts. */
    public static Activity tapRow(Activity activity, int list, String text) throws Exception {
        RecyclerView recycler = activity.findViewById(list);
        // A RecyclerView creates child views only once laid out, so it is measured and laid out at
        // a fixed 1080x1920; rows below that height do not exist and cannot be found.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // The first row whose text contains the string wins, so "Green" would also match a
            // "GreenCorp" row that comes earlier.
            if (texts(recycler.getChildAt(i)).contains(text)) {
                recycler.getChildAt(i).performClick();
                return AppHost.next(activity);
            }
        }
        // Lists every row's text so the failure shows what the list held.
        throw new AssertionError("no row shows " + text + ": " + texts(recycler));
    }

    /** A GET to the stand-in server, as an outside look at its state. */
    public static String get(String path) throws Exception {
        // The port comes from the stub.port system property, 8089 when unset, and has to match the
        // port the server listens on.
        try (InputStream in = new URL("http://127.0.0.1:" + Integer.getInteger("stub.port", 8089) + path).openStream()) {
            // The whole body is decoded as UTF-8, and try-with-resources closes the stream even
            // when reading fails.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
