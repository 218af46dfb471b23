/*
 * Test helpers that drive the app under Robolectric as a device would. bindServices registers the
 * location service so the app's bind calls reach it. logIn and next create activities and operate
 * their screens. settle runs background work and the paused main looper until both stay quiet.
 * logIn and next call settle themselves, so the activities they return have already had their
 * requests answered.
 */
package es.zenravia.ciclogreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import es.zenravia.ciclogreen.service.location.LocationService;
import es.zenravia.ciclogreen.views.activities.LoginActivity;

/** The parts of Android that Robolectric leaves to the test: binding the app's services, running its main thread. */
public class AppHost {

    /** Creates the location service the way the system does when the app binds it. */
    public static void bindServices() {
        // The binder returned by onBind is registered for this exact intent, so a bind from the
        // app with an equal intent receives it.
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
        // bindServices runs first, so the service is registered before the screen is created and
        // set up.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_go_to_login).performClick();
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        // settle lets the login request answer and its callbacks run before the activity is
        // returned.
        activity.findViewById(R.id.btn_login).performClick();
        settle();
        return activity;
    }

    /** Opens the activity that the given one started last, as the system does, and lets it load. */
    public static Activity next(Activity activity) throws Exception {
        // If the activity started nothing, next is null and the following line throws a
        // NullPointerException.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Instantiates the class named in the intent's component and passes the intent itself, so
        // the new activity sees the same extras.
        Activity started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settle();
        return started;
    }

    /**
     * Google Play services are not installed on this host, so a bind to their advertising-id service never
     * connects: the Facebook SDK's threads that wait for it are told the wait is over, as a device without them
     * would refuse the bind.
     */
    static void refuseAbsentServices() {
        // Scans every live thread's stack and interrupts a thread if any of its frames belongs to
        // a class whose name starts with that prefix.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.facebook.internal.AttributionIdentifiers")) {
                    thread.getKey().interrupt();
                    // break stops at the first matching frame, so a thread is interrupted at most
                    // once per pass.
                    break;
                }
            }
        }
    }

    /**
     * Lets the app's background requests answer and the main thread run what they post, until both are quiet,
     * and for two seconds at least, the time the screens' figure animations take.
     */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A hard limit of 30 s keeps an app that never goes quiet from hanging the caller; the
        // loop then simply returns.
        long start = System.currentTimeMillis(), end = start + 30000;
        // Ends after five consecutive quiet 20 ms rounds once at least 2 s have passed, or at the
        // 30 s limit. Work that stops at 500 ms still loops until 2 s, while work still busy at 2
        // s keeps the loop going until five quiet rounds follow.
        for (int quiet = 0; (quiet < 5 || System.currentTimeMillis() < start + 2000) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            refuseAbsentServices();
            // Runs everything posted to the paused main looper so far, including results posted by
            // finished background tasks.
            shadowOf(Looper.getMainLooper()).idle();
            // Busy if the AsyncTask pool is running or queueing a task, or the main looper still
            // has work. Any busy round resets the quiet count.
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
    }
}
