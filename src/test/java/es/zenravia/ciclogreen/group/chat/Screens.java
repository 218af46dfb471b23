/*
 * Shared helpers for screen tests: open an inner fragment screen the way the app does, and read
 * back what it shows. open builds the intent with FragmentNavigator, puts the item under the app's
 * item extra, runs FragmentInsideActivity through setup and waits for loading. texts lays the
 * window out at a fixed size and walks the view tree depth first. It collects the non-empty text
 * of every visible TextView. dialogMessage and acceptDialog act on the latest dialog, so they must
 * be called right after the step that shows it.
 */
package es.zenravia.ciclogreen.group.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.views.activities.FragmentInsideActivity;

/** Shared by the group and chat tests: opens an inner screen as the app's navigators do and reads what it shows. */
public class Screens {

    /** Starts the screen of the fragment type with the item under the extra the app's senders use, and lets it load. */
    public static Activity open(String fragmentType, Parcelable item) throws Exception {
        Intent intent = FragmentNavigator.createFragmentIntent(RuntimeEnvironment.getApplication(), fragmentType);
        // A null item leaves the extra out, for screens that start empty, such as a new-route
        // form.
        if (item != null) intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", item);
        // setup runs create, start and resume, so the fragment is attached before settling.
        Activity activity = Robolectric.buildActivity(FragmentInsideActivity.class, intent).setup().get();
        // Waits for the screen's first requests to finish, so texts sees loaded data rather than a
        // loading state.
        AppHost.settle();
        return activity;
    }

    /** The texts of the visible views, after laying the screen out on a phone-sized window. */
    public static List<String> texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Measures at an exact 1080 by 1920 size, so views that size themselves by layout get real
        // bounds, whatever the test's default window.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped along with all its children, so hidden panels add
        // no text.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are dropped, so blank labels do not shift the indexes that tests compare.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        // Children are visited in index order, so a parent's text comes before its children's and
        // siblings keep their order.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        // Assumes the latest dialog uses a layout with tv_message; otherwise the lookup gives null
        // and the call throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    /** Taps the action button of the dialog shown last and lets what it starts run. */
    public static void acceptDialog() throws InterruptedException {
        // Taken before the click, because the click may open another dialog that becomes the
        // latest.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ly_action).performClick();
        AppHost.settle();
    }
}
