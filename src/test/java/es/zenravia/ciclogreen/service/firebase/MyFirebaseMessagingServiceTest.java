/*
 * Pushes reach the service here the way the system delivers them, and the test then checks what
 * the notification manager shadow recorded. Each test starts its own stub server, logs in or only
 * binds services through AppHost, and then calls push(), which builds a RemoteMessage and passes
 * it to onMessageReceived. tapTarget reads the intent wrapped by the single posted notification.
 * openTapTarget builds that activity and settles its background loading, so the test can read the
 * loaded screen. The token tests call onNewToken and read the user record the stub server keeps.
 */
package es.zenravia.ciclogreen.service.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ValueFormatter;
import stubserver.StubServer;

/** Receiving pushes and showing each type's notification, and the push token sent to the server. */
@RunWith(HostRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Started before and stopped after every test, so no test sees records another test changed.
     */
    private StubServer server;
    /**
     * Null until service() first runs, so it is created after whatever login or binding step the
     * test runs first; JUnit makes a new test instance per test, so each test gets a new service.
     */
    private MyFirebaseMessagingService service;

    @Before
    public void start() {
        server = StubServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The push service as the system creates it, once the app is running. */
    private MyFirebaseMessagingService service() {
        // buildService plus create runs the service's onCreate, and later pushes in the same test
        // reuse this instance.
        if (service == null) service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        return service;
    }

    /** Hands the service a push as the system delivers it: the data map plus the notification's title and body keys. */
    private void push(String... data) {
        // The gcm.n title and body keys are how a RemoteMessage carries its notification part, so
        // every push has the title and body "Title" and "Body" that the assertions check.
        RemoteMessage.Builder message = new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.title", "Title").addData("gcm.n.body", "Body");
        // Arguments are read as key/value pairs, so push("type", "3", "uuid", "x") adds two
        // entries; an odd count makes data[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        service().onMessageReceived(message.build());
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> posted() {
        return shadowOf(manager()).getAllNotifications();
    }

    /** What a tap on the one notification shown starts. */
    private static Intent tapTarget() {
        // Exactly one notification must be posted, which is why tests that push several times call
        // cancelAll before each push.
        assertEquals(1, posted().size());
        // contentIntent is a PendingIntent, and its shadow returns the Intent it was built from.
        return shadowOf(posted().get(0).contentIntent).getSavedIntent();
    }

    /** Starts what a tap on the one notification shown starts, and lets it load. */
    private static Activity openTapTarget() throws Exception {
        Intent target = tapTarget();
        // The activity class comes from the intent's component name by reflection, and setup runs
        // it through create, start and resume with that intent.
        Activity opened = Robolectric.buildActivity(Class.forName(target.getComponent().getClassName()).asSubclass(Activity.class), target).setup().get();
        // Lets the screen's requests to the stub server finish before the test reads its views.
        AppHost.settle();
        return opened;
    }

    @Test
    public void bookingPushShowsANotificationWhoseTapOpensMyBookings() throws Exception {
        AppHost.next(AppHost.logIn("ana@example.com", "bici1234"));
        push("type", "11");

        assertEquals(1, posted().size());
        assertEquals("Title", shadowOf(posted().get(0)).getContentTitle());
        Activity opened = openTapTarget();
        RecyclerView list = opened.findViewById(R.id.rv_recyclerView);
        // A RecyclerView creates no child views until it is measured and laid out, so without
        // these calls getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("City bike 1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void rewardPushOpensTheRewardByIdWhoseClaimWorks() throws Exception {
        AppHost.next(AppHost.logIn("ana@example.com", "bici1234"));
        push("type", "3", "uuid", "rw000000-0000-4000-8000-000000000002");
        Activity info = openTapTarget();

        assertEquals("Bike shop voucher", ((TextView) info.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("400", ((TextView) info.findViewById(R.id.tv_cicles)).getText().toString());
        // The expected unit text comes from the same formatter with value 3, so the check does not
        // depend on the locale's wording.
        assertEquals(ValueFormatter.formatValue(info, 3), ((TextView) info.findViewById(R.id.tv_units)).getText().toString());
        // The first click opens a confirmation dialog, and the click inside that dialog makes the
        // claim; the newest dialog then shows the code.
        info.findViewById(R.id.ly_action).performClick();
        AppHost.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_action).performClick();
        AppHost.settle();
        assertEquals("BIKE-20-A", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_code)).getText().toString());
    }

    @Test
    public void eachTypeOpensTheScreenItNames() throws Exception {
        AppHost.next(AppHost.logIn("ana@example.com", "bici1234"));
        // Each pair is a push type and the fragment type its tap must open; some types share a
        // screen, such as 2 and 17, or 19 and 20.
        String[][] cases = {
                {"2", "FRAGMENT_TYPE_CHALLENGE_INFO"}, {"3", "FRAGMENT_TYPE_REWARD_INFO"}, {"6", "FRAGMENT_MAIN_TYPE_CHALLENGE"},
                {"7", "FRAGMENT_MAIN_TYPE_REWARD"}, {"12", "FRAGMENT_TYPE_COMPANY_SHARING_CAR"}, {"13", "FRAGMENT_TYPE_COMPANY_BLOG"},
                {"14", "FRAGMENT_MAIN_TYPE_PROFILE"}, {"15", "FRAGMENT_TYPE_USER_EDIT"}, {"16", "FRAGMENT_TYPE_USER_BADGES"},
                {"17", "FRAGMENT_TYPE_CHALLENGE_INFO"}, {"18", "FRAGMENT_TYPE_CHAT_MESSAGE"}, {"19", "FRAGMENT_TYPE_CARPOOLING_MY_TRIP_INFO"},
                {"20", "FRAGMENT_TYPE_CARPOOLING_MY_TRIP_INFO"}, {"23", "FRAGMENT_TYPE_CARPOOLING_MATCH_ROUTINE_INFO"},
                {"24", "FRAGMENT_TYPE_CARPOOLING_MATCH_TRIP_INFO"}, {"25", "FRAGMENT_TYPE_CARPOOLING_MY_ROUTINE_INFO"}};
        for (String[] c : cases) {
            manager().cancelAll();
            // Every case gets all the extras, so a type that needs a uuid, trip, routine or date
            // always has one.
            push("type", c[0], "uuid", "id-" + c[0], "trip", "trip-" + c[0], "routine", "routine-" + c[0], "date", "2030-01-01");
            assertEquals("type " + c[0], c[1], tapTarget().getStringExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE"));
        }
        manager().cancelAll();
        // A type 5 push with a url opens the link through ACTION_VIEW instead of an app screen.
        push("type", "5", "url", "https://example.com/news");
        assertEquals(Intent.ACTION_VIEW, tapTarget().getAction());
        assertEquals("https://example.com/news", tapTarget().getDataString());
    }

    @Test
    public void carpoolingPushesWithoutADateOpenTheTripAndTheRoutineOfToday() throws Exception {
        AppHost.next(AppHost.logIn("ana@example.com", "bici1234"));
        // This push carries no date extra, and its screen still loads the trip.
        push("type", "19", "uuid", "tr000000-0000-4000-8000-000000000003");
        Activity trip = openTapTarget();
        assertEquals("Weekdays, non-smoking car.", ((TextView) trip.findViewById(R.id.tv_description)).getText().toString());

        manager().cancelAll();
        push("type", "25", "uuid", "ro000000-0000-4000-8000-000000000001");
        Activity routine = openTapTarget();
        assertEquals("You have no reservations yet", ((TextView) routine.findViewById(R.id.lbl_extra_info)).getText().toString());
    }

    @Test
    public void withoutASessionTypedPushesShowNothingWhilePlainOnesShow() throws Exception {
        // Services are bound but nobody is logged in.
        AppHost.bindServices();
        push("type", "2", "uuid", "c1");
        assertEquals(0, posted().size());

        // With no extra data there is no type, only the title and body, and that notification is
        // still shown.
        push();
        assertEquals("Body", shadowOf(posted().get(0)).getContentText());
    }

    @Test
    public void aNewTokenIsSentToTheServerWithTheDevice() throws Exception {
        AppHost.next(AppHost.logIn("ana@example.com", "bici1234"));
        service().onNewToken("token-1");
        // The upload runs in the background, so the record is read only after settling.
        AppHost.settle();

        JSONObject ana = server.find("users", "email", "ana@example.com");
        assertEquals("token-1", ana.getString("firebase_token"));
        assertEquals("Android", ana.getJSONObject("user_devices_info").getString("type"));
    }

    @Test
    public void aTokenReceivedBeforeLoginIsSentOnLogin() throws Exception {
        AppHost.bindServices();
        service().onNewToken("token-2");
        AppHost.settle();
        // optString returns an empty string when the field is absent, so this holds whether the
        // token is missing or empty.
        assertTrue(server.find("users", "email", "ana@example.com").optString("firebase_token").isEmpty());

        // The token stored before login is uploaded only once the login has happened.
        AppHost.next(AppHost.logIn("ana@example.com", "bici1234"));
        // The upload waits behind the login's own background work
        AppHost.settle();
        assertEquals("token-2", server.find("users", "email", "ana@example.com").getString("firebase_token"));
    }
}
