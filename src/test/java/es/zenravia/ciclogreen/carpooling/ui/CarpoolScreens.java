package es.zenravia.ciclogreen.carpooling.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.libraries.places.widget.Autocomplete;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.views.activities.FragmentInsideActivity;

/** What a person does on the carpooling screens: open one as the menus do, tap, pick a place, a time or a day, read. */
public final class CarpoolScreens {

    /** Opens a screen the way FragmentNavigator.startFragmentActivity does. */
    static Activity open(String fragmentType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentInsideActivity.class)
                .putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE", fragmentType);
        Activity activity = Robolectric.buildActivity(FragmentInsideActivity.class, intent).setup().get();
        AppHost.settle();
        return activity;
    }

    static void tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        AppHost.settle();
    }

    /** Taps a view and answers the Places search it opens with the given place, as the search screen does. */
    public static void pickPlace(Activity activity, int id, String name, double lat, double lng) throws Exception {
        activity.findViewById(id).performClick();
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Autocomplete.EXTRA_NAME, name).putExtra(Autocomplete.EXTRA_LAT, lat).putExtra(Autocomplete.EXTRA_LNG, lng));
        AppHost.settle();
    }

    /** Taps a time field and sets the time in the picker it opens. */
    static void pickTime(Activity activity, int id, int hour, int minute) {
        activity.findViewById(id).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Selects, in the home's week bar, the day the given number of days from today (the bar opens on the last day chosen). */
    static void pickDay(Activity home, int daysAhead) throws Exception {
        Calendar shown = Calendar.getInstance(), day = Calendar.getInstance();
        long chosen = es.zenravia.ciclogreen.CGApplication.getInstance().journeyDate;
        if (chosen > 0) shown.setTimeInMillis(chosen);
        day.add(Calendar.DAY_OF_YEAR, daysAhead);
        shown.add(Calendar.DAY_OF_YEAR, -((shown.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        day.add(Calendar.DAY_OF_YEAR, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        long weeks = Math.round((day.getTimeInMillis() - shown.getTimeInMillis()) / (7 * 86400000.0));
        for (long w = 0; w < Math.abs(weeks); w++) home.findViewById(weeks > 0 ? R.id.ly_arrow_right : R.id.ly_arrow_left).performClick();
        Calendar target = Calendar.getInstance();
        target.add(Calendar.DAY_OF_YEAR, daysAhead);
        int[] days = {R.id.ly_day_1, R.id.ly_day_2, R.id.ly_day_3, R.id.ly_day_4, R.id.ly_day_5, R.id.ly_day_6, R.id.ly_day_7};
        tap(home, days[(target.get(Calendar.DAY_OF_WEEK) + 5) % 7]);
    }

    /** The row of the activity's lists that shows the given texts. */
    static View row(Activity activity, String... shown) {
        layOut(activity.getWindow().getDecorView());
        View row = row(activity.getWindow().getDecorView(), shown);
        if (row == null) throw new AssertionError("no row with " + java.util.Arrays.toString(shown) + " in " + texts(activity));
        return row;
    }

    private static View row(View view, String... shown) {
        if (view.getParent() instanceof androidx.recyclerview.widget.RecyclerView) {
            List<String> texts = new ArrayList<>();
            collect(view, texts);
            return texts.containsAll(java.util.Arrays.asList(shown)) ? view : null;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), shown);
                if (found != null) return found;
            }
        return null;
    }

    /** Scrolls the scroll view to the end of what it holds, as a person reading down the list does. */
    static void scrollToEnd(Activity activity, int id) throws Exception {
        layOut(activity.getWindow().getDecorView());
        ViewGroup scroll = activity.findViewById(id);
        scroll.scrollTo(0, scroll.getChildAt(scroll.getChildCount() - 1).getBottom() - scroll.getHeight());
        AppHost.settle();
    }

    /** Taps a view inside the list row that shows the given texts. */
    static void tapInRow(Activity activity, int id, String... shown) throws Exception {
        View view = row(activity, shown).findViewById(id);
        if (!view.isShown()) throw new AssertionError("not shown: " + activity.getResources().getResourceEntryName(id));
        view.performClick();
        AppHost.settle();
    }

    /** Chooses an entry of the options menu that is open. */
    static void chooseOption(int position) throws Exception {
        android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        list.getAdapter().getView(position, null, list).performClick();
        AppHost.settle();
    }

    /** What another user does meanwhile on their own phone: one call to the stand-in's carpooling API. */
    static int call(stubserver.StubServer server, String email, String method, String path, String body) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + server.port() + "/mobile/api/carpooling/" + path).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("Authorization", "Token " + server.issueToken(server.get("users", "email", email)));
        http.setRequestProperty("Content-Type", "application/json");
        http.setDoOutput(true);
        http.getOutputStream().write(body.getBytes("UTF-8"));
        return http.getResponseCode();
    }

    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        layOut(activity.getWindow().getDecorView());
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Taps the button of the open dialog that shows the given text. */
    static void answerDialog(String button) throws Exception {
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        AppHost.settle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Lays the screen out at a phone's full size, so lists bind the rows a person sees. */
    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
