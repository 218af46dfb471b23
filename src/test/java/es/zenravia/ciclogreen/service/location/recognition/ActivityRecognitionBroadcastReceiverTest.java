/*
 * Activity transitions reach the app here through the same broadcast the system sends. deliver()
 * wraps one transition event in an ActivityTransitionResult and serialises it into an intent
 * extra. It then broadcasts the intent to ActivityRecognitionBroadcastReceiver and settles the
 * resulting work. Each test then reads the track manager's current activity. One stub server
 * serves the whole class, and every test logs in before it starts.
 */
package es.zenravia.ciclogreen.service.location.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.HostRunner;
import stubserver.StubServer;

/** Automatic trip detection from the transitions the system delivers. */
@RunWith(HostRunner.class)
public class ActivityRecognitionBroadcastReceiverTest {

    /**
     * Static because it is started once for the class, so its records are shared by all tests.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void logIn() throws Exception {
        // Logs in and moves to the screen that the login leads to, so each test starts with a
        // session.
        AppHost.next(AppHost.logIn("ana@example.com", "bici1234"));
    }

    @Test
    public void cyclingStartsATrackAndStandingStillEndsIt() throws Exception {
        deliver(DetectedActivity.ON_BICYCLE);
        assertEquals(2, CGApplication.getInstance().getTrackManager().getCurrentActivity().getActivityType());

        deliver(DetectedActivity.STILL);
        // Entering STILL ends the track, leaving no current activity.
        assertNull(CGApplication.getInstance().getTrackManager().getCurrentActivity());
    }

    @Test
    public void aVehicleStartsNoTrack() throws Exception {
        deliver(DetectedActivity.IN_VEHICLE);
        // A vehicle transition never sets a current activity.
        assertNull(CGApplication.getInstance().getTrackManager().getCurrentActivity());
    }

    @Test
    public void leavingStillKeepsTheCyclingTrack() throws Exception {
        deliver(DetectedActivity.ON_BICYCLE);
        // Leaving STILL is not handled like entering it, so the cycling track keeps running.
        deliver(DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_EXIT);
        assertEquals(2, CGApplication.getInstance().getTrackManager().getCurrentActivity().getActivityType());
    }

    /** The system's broadcast of one entered activity to the receiver the app registered. */
    private static void deliver(int type) throws Exception {
        // A transition with no type given is an ENTER.
        deliver(type, ActivityTransition.ACTIVITY_TRANSITION_ENTER);
    }

    /** The same broadcast for an entered or left activity. */
    private static void deliver(int type, int transition) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ActivityRecognitionBroadcastReceiver.class);
        // One event, stamped with the current elapsed real time, as the system stamps its events.
        ActivityTransitionResult result = new ActivityTransitionResult(Collections.singletonList(
                new ActivityTransitionEvent(type, transition, SystemClock.elapsedRealtimeNanos())));
        // The extra name is the one from which ActivityTransitionResult extracts a result, so the
        // receiver finds it as if the system had sent it.
        SafeParcelableSerializer.serializeToIntentExtra(result, intent, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
        app.sendBroadcast(intent);
        // The broadcast is only queued, so settling is what runs the receiver and the track work
        // it starts.
        AppHost.settle();
    }
}
