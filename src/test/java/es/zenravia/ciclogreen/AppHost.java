package es.zenravia.ciclogreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import es.zenravia.ciclogreen.service.location.LocationService;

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

    /** Lets the app's background requests answer and the main thread run what they post. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
