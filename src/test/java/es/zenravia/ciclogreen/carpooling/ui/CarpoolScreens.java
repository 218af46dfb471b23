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
final class CarpoolScreens {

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
    static void pickPlace(Activity activity, int id, String name, double lat, double lng) throws Exception {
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

    /** Selects, in the home's week bar, the day the given number of days from today. */
    static void pickDay(Activity home, int daysAhead) throws Exception {
        Calendar day = Calendar.getInstance();
        int todayIndex = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        day.add(Calendar.DAY_OF_YEAR, daysAhead);
        for (int w = 0; w < (todayIndex + daysAhead) / 7; w++) home.findViewById(R.id.ly_arrow_right).performClick();
        int[] days = {R.id.ly_day_1, R.id.ly_day_2, R.id.ly_day_3, R.id.ly_day_4, R.id.ly_day_5, R.id.ly_day_6, R.id.ly_day_7};
        tap(home, days[(day.get(Calendar.DAY_OF_WEEK) + 5) % 7]);
    }

    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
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

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
