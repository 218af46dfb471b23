/*
 * Exercises the record screen with location fixes pushed through FusedLocationHost. Each test logs
 * in, picks a sport, starts the ride, feeds fixes in real time and stops, then checks the local
 * cache and the StubServer. startServices plays the system's part by handing queued service
 * intents to the app's location service, and it is called after login and again after play. ride
 * moves the shared latitude field one step per fix. Tests compare fix counts with stored point
 * counts, so each accepted fix while running must become exactly one point.
 */
package es.zenravia.ciclogreen.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.cache.CacheManager;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.SportMath;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;
import es.zenravia.ciclogreen.service.location.FusedLocationHost;
import stubserver.StubServer;

/** Recording a ride on the record screen, fed by the location service, kept in the local store and uploaded. */
@RunWith(HostRunner.class)
@Config(shadows = {FusedLocationHost.class, FusedLocationHost.Settings.class})
public class ExerciseFragmentTest {

    private static StubServer server;
    private Activity main;
    // Latitude of the next fix; each test gets a fresh instance, and ride raises it by 0.0001
    // degrees, about 11 m north, per fix.
    private double latitude = 40.4168;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openRecordScreen() throws Exception {
        FusedLocationHost.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        main = AppHost.next(AppHost.logIn("ana@example.com", "bici1234"));
        startServices();
    }

    @Test
    public void recordedRideIsStoredAndUploaded() throws Exception {
        startBikeRide();
        // 35 s of riding, then pause. Fixes given during the 3 s pause must not change the stored
        // count, and the title view switches between the pause and running strings.
        int fixes = ride(35000);
        main.findViewById(R.id.ly_pause).performClick();
        assertEquals(main.getString(R.string.notification_title_pause), title());
        int stored = cache().positions.getPoints(CGApplication.getInstance().getTrackManager().getLastTrack().getUuid()).size();
        ride(3000);
        assertEquals(stored, cache().positions.getPoints(CGApplication.getInstance().getTrackManager().getLastTrack().getUuid()).size());
        main.findViewById(R.id.ly_pause).performClick();
        assertEquals(main.getString(R.string.notification_title), title());
        // Only fixes from the two running rides count, so the final point total equals their sum.
        // At about 11 m per fix, some 20 fixes already pass 200 m.
        fixes += ride(30000);

        TrackedActivity track = CGApplication.getInstance().getTrackManager().getLastTrack();
        assertEquals(fixes, cache().positions.getPoints(track.getUuid()).size());
        // Truncated to whole meters so the uploaded activity can be found by an exact distance
        // match; the route must have one coordinate per fix.
        int distance = (int) (track.getDistanceKm() * 1000);
        assertTrue(distance > 200);
        stop();

        // Index 1 is the second visible text of the dialog, in the depth-first order of collect.
        assertEquals(main.getString(R.string.exercise_send_ok), texts(ShadowDialog.getLatestDialog()).get(1));
        assertEquals(1, server.all("activities", a -> a.getInt("distance") == distance).size());
        assertEquals(fixes, server.all("activities", a -> a.getInt("distance") == distance).get(0)
                .getJSONObject("route").getJSONArray("coordinates").length());
        assertNull(CGApplication.getInstance().getTrackManager().getLastTrack());
        assertTrue(cache().activities.getPending().isEmpty());
    }

    @Test
    public void uploadThatFailsStaysPendingAndIsSentOnRetry() throws Exception {
        startBikeRide();
        // 62 s clears the one-minute minimum that rideShorterThanAMinuteIsNotSent relies on.
        ride(62000);
        // Mid-trip the rider switches to walking: the trip goes on as a second leg.
        pickSport(0);
        ride(30000);
        // With the server down the trip stays pending. finally starts a new server even if the
        // assertion fails, copying the old tokens so the logged-in session is still accepted.
        server.stop();
        try {
            stop();
            assertEquals(1, cache().activities.getPending().size());
        } finally {
            StubServer back = StubServer.start();
            back.tokens.putAll(server.tokens);
            server = back;
        }
        // The pending trip is itself the first leg and its children follow, so legs lines up index
        // by index with the two child_activities entries sent.
        TrackedActivity trip = cache().activities.getPending().get(0);
        List<TrackedActivity> legs = new ArrayList<>(trip.getChildActivities());
        legs.add(0, trip);
        // Counted before the restart, so the one new activity is at index before.
        int before = server.coll("activities").length();
        // The app starts again, as the system does after a reboot: its sender sends what is pending.
        CGApplication.getInstance().onCreate();
        AppHost.settle();
        assertEquals(before + 1, server.coll("activities").length());
        assertTrue(cache().activities.getPending().isEmpty());

        // Each leg reaches the server with the figures of its stored points and times, the trip with their sum.
        JSONObject sent = server.coll("activities").getJSONObject(before);
        JSONArray sentLegs = sent.getJSONArray("child_activities");
        assertEquals(2, sentLegs.length());
        int distance = 0, seconds = 0, cycles = 0;
        for (int i = 0; i < legs.size(); i++) {
            TrackedActivity leg = legs.get(i);
            // Cycles come from SportMath with each leg's type and distance, and seconds are active
            // time truncated per leg. The trip's totals must be sums of the truncated leg values:
            // legs of 612.9 m and 240.5 m give 612 + 240 = 852, not 853.
            int legCycles = SportMath.getPoints(leg.getActivityType(), leg.getDistanceKm());
            assertTrue(legCycles > 0);
            assertEquals((int) (leg.getDistanceKm() * 1000), sentLegs.getJSONObject(i).getInt("distance"));
            assertEquals(DateUtils.formatSeconds((int) (leg.getActiveTimeMillis() / 1000)), sentLegs.getJSONObject(i).getString("duration"));
            assertEquals(legCycles, sentLegs.getJSONObject(i).getInt("ciclos"));
            distance += (int) (leg.getDistanceKm() * 1000);
            seconds += (int) (leg.getActiveTimeMillis() / 1000);
            cycles += legCycles;
        }
        assertEquals(distance, sent.getInt("distance"));
        assertEquals(DateUtils.formatSeconds(seconds), sent.getString("duration"));
        assertEquals(cycles, sent.getInt("ciclos"));
    }

    @Test
    public void slowOrBlurredFixesAddNoPoint() throws Exception {
        startBikeRide();
        // Same latitude twice: one fix at 0.3 m/s, one with 80 m accuracy, and neither may add a
        // point.
        FusedLocationHost.deliver(FusedLocationHost.fix(latitude, -3.7038, 0.3f, 8f, System.currentTimeMillis()));
        FusedLocationHost.deliver(FusedLocationHost.fix(latitude, -3.7038, 5f, 80f, System.currentTimeMillis()));
        TrackedActivity track = CGApplication.getInstance().getTrackManager().getLastTrack();
        assertTrue(cache().positions.getPoints(track.getUuid()).isEmpty());
    }

    @Test
    public void rideShorterThanAMinuteIsNotSent() throws Exception {
        startBikeRide();
        // 4 s is under a minute, so stop shows the empty-activity message as the first text, sends
        // nothing and drops the track.
        ride(4000);
        int before = server.coll("activities").length();
        stop();

        assertEquals(main.getString(R.string.empty_activity), texts(ShadowDialog.getLatestDialog()).get(0));
        assertEquals(before, server.coll("activities").length());
        assertNull(CGApplication.getInstance().getTrackManager().getLastTrack());
    }

    /** Picks the bike in the transport selector and taps start, as the rider does. */
    private void startBikeRide() throws Exception {
        // Item 2 of the selector is the bike. startServices then runs the service intents that
        // starting the ride queued.
        pickSport(2);
        main.findViewById(R.id.btn_play).performClick();
        AppHost.settle();
        startServices();
    }

    /** Picks the sport in the transport selector, as the rider does. */
    private void pickSport(int sport) {
        main.findViewById(R.id.ly_method_selector).performClick();
        Dialog selector = ShadowDialog.getLatestDialog();
        ListView list = selector.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are sport numbers, and the matching row is built with no convert view
            // and clicked to select it.
            if ((Integer) list.getAdapter().getItem(i) == sport) list.getAdapter().getView(i, null, list).performClick();
        }
        selector.findViewById(R.id.btn_success).performClick();
    }

    /**
     * Rides north at 5 m/s for the given time, the device giving one fix per turn of the main thread; returns the
     * number of fixes given.
     */
    private int ride(long millis) throws Exception {
        // Bounded by wall-clock time, so the number of fixes depends on how long each settle
        // takes; the count is returned, not computed from millis.
        long end = System.currentTimeMillis() + millis;
        int fixes = 0;
        for (; System.currentTimeMillis() < end; fixes++) {
            latitude += 0.0001;
            // 5 m/s and 8 m accuracy, each fix stamped with the current time.
            FusedLocationHost.deliver(FusedLocationHost.fix(latitude, -3.7038, 5f, 8f, System.currentTimeMillis()));
            AppHost.settle();
        }
        return fixes;
    }

    /** Taps stop and confirms. */
    private void stop() throws Exception {
        main.findViewById(R.id.btn_play).performClick();
        // The stop dialog's main action confirms. settle lets saving and any upload finish before
        // the caller reads dialogs or the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_action).performClick();
        AppHost.settle();
    }

    /** The system starts the services the app asked for. */
    private static void startServices() {
        Intent intent;
        // Drains the shadow's queue of started services. Intents with no component, or taken while
        // the app has no location service, are dropped and not queued again.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && CGApplication.getInstance().getLocationService() != null) {
                // Called directly with flags 0 and start id 1, as the system would after starting
                // the service.
                CGApplication.getInstance().getLocationService().onStartCommand(intent, 0, 1);
            }
        }
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.tv_activity_title_info)).getText().toString();
    }

    private static CacheManager cache() {
        return CGApplication.getInstance().getCacheManager();
    }

    private static List<String> texts(Dialog dialog) {
        List<String> texts = new java.util.ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(android.view.View view, List<String> texts) {
        // A hidden view is skipped with all its children, so the list holds visible, non-empty
        // texts in depth-first order.
        if (view.getVisibility() != android.view.View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), texts);
        }
    }
}
