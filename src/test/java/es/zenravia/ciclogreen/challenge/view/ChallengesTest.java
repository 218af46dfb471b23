/*
 * Checks the challenge screens reached from the main tab bar: the lists, a challenge's detail and
 * prize gallery, ranking, statistics and winners. The Screens helpers tap views and read visible
 * texts against one StubServer started for the class. Each test logs in again through
 * Screens.main, opens the challenges tab, and follows each screen a tap starts with AppHost.next.
 * The h2000dp qualifier gives a tall screen, so more rows fit at once and can be found by their
 * text.
 */
package es.zenravia.ciclogreen.challenge.view;

import static es.zenravia.ciclogreen.challenge.view.Screens.row;
import static es.zenravia.ciclogreen.challenge.view.Screens.tab;
import static es.zenravia.ciclogreen.challenge.view.Screens.tap;
import static es.zenravia.ciclogreen.challenge.view.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import stubserver.StubServer;

/** The challenge list, a challenge's detail, prizes, ranking, statistics and winners. */
@RunWith(HostRunner.class)
@Config(qualifiers = "h2000dp")
public class ChallengesTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void challengesTabOpensOnAvailableAndEndedTabListsFinished() throws Exception {
        Activity main = Screens.main("ana@example.com", "bici1234");
        tab(main, R.string.tab_challenges);
        List<String> available = texts(main);
        assertTrue(available.contains("Ride to work in spring"));
        assertTrue(available.contains("Cycles for the city"));
        assertFalse(available.contains("Winter walkers"));

        // This top-right control switches the list from available to ended challenges, and the
        // same names are then checked the other way round.
        tap(main.findViewById(R.id.ly_menu_top_right));
        List<String> ended = texts(main);
        assertTrue(ended.contains("Winter walkers"));
        assertFalse(ended.contains("Ride to work in spring"));
    }

    @Test
    public void noFinishedChallengesShowsTheEmptyState() throws Exception {
        // Eva has no ended challenge, so the ended list must show the empty-state text instead of
        // rows.
        Activity main = Screens.main("eva@example.com", "ciclo9999");
        tab(main, R.string.tab_challenges);
        tap(main.findViewById(R.id.ly_menu_top_right));

        assertTrue(texts(main).contains(main.getString(R.string.no_challenges_finished)));
    }

    @Test
    public void detailShowsProgressAndSharesAndOpensThePrizeGallery() throws Exception {
        Activity main = Screens.main("ana@example.com", "bici1234");
        tab(main, R.string.tab_challenges);
        tap(row(main, "Ride to work in spring"));
        Activity info = AppHost.next(main);
        assertTrue(texts(info).contains("Ride to work in spring"));
        assertTrue(texts(info).contains("30 of 500 km"));

        // The storage permission is granted before sharing. The started intent carries the real
        // share intent under EXTRA_INTENT, as a chooser intent does.
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(info.findViewById(R.id.btn_toolbar_right_icon));
        Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Ride to work in spring"));

        RecyclerView prizes = info.findViewById(R.id.rv_prizes);
        assertEquals(2, prizes.getAdapter().getItemCount());
        // Child 1 is the second laid-out prize row. With two prizes both rows are on screen, and
        // tapping its main area opens the gallery.
        tap(prizes.getChildAt(1).findViewById(R.id.ly_main));
        Activity gallery = AppHost.next(info);
        assertTrue(texts(gallery).contains("Cycling jersey"));
    }

    @Test
    public void rankingListsUsersByDistanceAndThenGroups() throws Exception {
        Activity main = Screens.main("ana@example.com", "bici1234");
        tab(main, R.string.tab_challenges);
        tap(row(main, "Ride to work in spring").findViewById(R.id.ly_action));
        Activity ranking = AppHost.next(main);
        List<String> users = texts(ranking);
        // lastIndexOf allows Ana's name to appear more than once. Marta must come after the last
        // of those occurrences, and Luis must come after Marta.
        assertTrue(users.indexOf("Marta López") > users.lastIndexOf("Ana García"));
        assertTrue(users.indexOf("Luis Martín") > users.indexOf("Marta López"));

        // The same top-right control here switches the ranking from users to groups.
        tap(ranking.findViewById(R.id.ly_menu_top_right));
        assertTrue(texts(ranking).contains("Madrid Hq"));
    }

    @Test
    public void statisticsCountTheParticipantsOfThePeriod() throws Exception {
        Activity main = Screens.main("ana@example.com", "bici1234");
        tab(main, R.string.tab_challenges);
        tap(row(main, "Ride to work in spring"));
        Activity info = AppHost.next(main);
        tap(info.findViewById(R.id.ly_statistics));
        List<String> stats = texts(AppHost.next(info));

        // The count is the text just before the total participants label in tree order, so the
        // element one index lower is read, and it must be 3.
        assertEquals("3", stats.get(stats.indexOf(main.getString(R.string.partakers_total)) - 1));
    }

    @Test
    public void finishedChallengeShowsItsWinners() throws Exception {
        Activity main = Screens.main("ana@example.com", "bici1234");
        tab(main, R.string.tab_challenges);
        tap(main.findViewById(R.id.ly_menu_top_right));
        tap(row(main, "Winter walkers").findViewById(R.id.ly_action));
        List<String> winners = texts(AppHost.next(main));

        // If Marta were missing, indexOf would give -1 and this check alone would pass. The next
        // line makes sure she is listed.
        assertTrue(winners.indexOf("Marta López") < winners.indexOf("Ana García"));
        assertTrue(winners.indexOf("Marta López") >= 0);
    }
}
