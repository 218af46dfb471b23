package es.zenravia.ciclogreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import es.zenravia.ciclogreen.service.location.LocationService;
import es.zenravia.ciclogreen.views.activities.LoginActivity;

/** The parts of Android that Robolectric leaves to the test: binding the app's services, running its main thread. */
public class AppHost {

    /** Creates the location service the way the system does when the app binds it. */
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, LocationService.class);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, LocationService.class), service.get().onBind(intent));
        service.create();
    }

    /** Types the credentials into the login screen and taps its login button, as a person does. */
    public static LoginActivity logIn(String email, String password) throws InterruptedException {
        bindServices();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_go_to_login).performClick();
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        settle();
        return activity;
    }

    /** Opens the activity that the given one started last, as the system does, and lets it load. */
    public static Activity next(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settle();
        return started;
    }

    /** Lets the app's background requests answer and the main thread run what they post. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
