/*
 * Exercises the logged-in main screen and a secondary screen under Robolectric, with a StubServer
 * started before each test and stopped after it. Each test logs in through AppHost, clicks
 * children of the tab bar and calls AppHost.settle after each click. It then checks which fragment
 * fills content_frame, which intent was started, or what texts the window shows. The empty-state
 * test edits the server's activities collection before logging in, so those two steps must stay in
 * that order.
 */
package es.zenravia.ciclogreen.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.sections.Stage;
import stubserver.StubServer;

/** The tab bar, the secondary-screen host with its top bar, and a list's empty state. */
@RunWith(HostRunner.class)
public class MainActivityTest {

    /**
     * Started before and stopped after every test, so no test leaves it running.
     */
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Casts whatever AppHost.next returns for the login to MainActivity, so a login that leads to
     * another screen fails here with ClassCastException.
     */
    private static MainActivity main() throws Exception {
        return (MainActivity) AppHost.next(AppHost.logIn("ana@example.com", "bici1234"));
    }

    /**
     * Clicks the child at that position in the tab bar, so indexes follow the layout's child
     * order, and settles before the caller checks anything.
     */
    private static void tapTab(Activity activity, int index) throws InterruptedException {
        ((ViewGroup) activity.findViewById(R.id.ly_tab_bar)).getChildAt(index).performClick();
        AppHost.settle();
    }

    private static String screen(Activity activity) {
        // Flattens every visible text in the window into one string, which callers use both as the
        // value searched and as the failure message.
        return Screens.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void tabsOpenTheirScreensAndBackReturnsToRecording() throws Exception {
        MainActivity main = main();
        // Expected fragment class for tabs 0 to 5 in bar order, e.g. tab 2 gives ExerciseFragment
        // and tab 3 gives ChallengesFragment.
        String[] screens = {"CompanyFragment", "ActivitySummaryFragment", "ExerciseFragment", "ChallengesFragment", "RewardsFragment", "UserProfileFragment"};
        for (int i = 0; i < screens.length; i++) {
            tapTab(main, i);
            // A tab that leaves content_frame empty fails with NullPointerException on getClass
            // rather than with an assertion message.
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass().getSimpleName());
        }
        // Checked once, after the last tab (the profile) has been opened.
        assertEquals(Stage.FIFTH, CGApplication.getInstance().currentStage);

        // Back from the profile tab is expected to return to ExerciseFragment (tab 2), not to the
        // RewardsFragment opened just before, so back does not retrace tab history.
        main.onBackPressed();
        AppHost.settle();
        assertEquals("ExerciseFragment", main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass().getSimpleName());
    }

    @Test
    public void secondaryScreenHasBackAndTabsLeadToMain() throws Exception {
        // Robolectric keeps started intents in one queue for the app, so this discards the one
        // queued by the login; otherwise the later read on the inside activity could return it.
        shadowOf(main()).getNextStartedActivity();
        // Opens the secondary screen directly with the fragment-type extra the app reads, here the
        // company blog.
        Intent intent = new Intent(CGApplication.getInstance(), FragmentInsideActivity.class)
                .putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE", "FRAGMENT_TYPE_COMPANY_BLOG");
        FragmentInsideActivity inside = Robolectric.buildActivity(FragmentInsideActivity.class, intent).setup().get();
        AppHost.settle();
        // The screen's texts double as the failure message, so a failure shows what was displayed.
        assertTrue(screen(inside), screen(inside).contains("Blog"));

        // On a secondary screen, tab 3 does not swap fragments in place: it starts MainActivity
        // with the challenge fragment type, matching tab 3's ChallengesFragment in the first test.
        tapTab(inside, 3);
        Intent next = shadowOf(inside).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("FRAGMENT_MAIN_TYPE_CHALLENGE", next.getStringExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE"));

        // The toolbar's left icon acts as back, so clicking it must finish the activity.
        inside.findViewById(R.id.btn_toolbar_left_icon).performClick();
        assertTrue(inside.isFinishing());
    }

    @Test
    public void userWithoutActivitiesSeesTheEmptyState() throws Exception {
        JSONArray activities = server.coll("activities");
        // Walks from the end so that removing index i does not shift the entries not yet checked;
        // with matches at 2 and 3, removing 3 first leaves 2 where it was.
        for (int i = activities.length() - 1; i >= 0; i--)
            if (activities.getJSONObject(i).getString("user").endsWith("101")) activities.remove(i);
        MainActivity main = main();

        // Tab 1 is the activity summary, which should show the no_activities string once the
        // user's activities are gone.
        tapTab(main, 1);
        assertTrue(screen(main), screen(main).contains(main.getString(R.string.no_activities)));
    }
}
