/*
 * Checks claiming rewards with cycles, both from the list and from a reward's detail, along with
 * the share link and the user's own codes. Each test gets a fresh stub server, so Ana starts every
 * test with one stored code and the same balance. Tests log in through the challenge Screens
 * helper, switch to the rewards tab, and find rows and dialogs by their texts. The server's
 * reward_codes records show which claims went through. A claim opens a confirmation dialog, and
 * accepting it shows a dialog with the new code.
 */
package es.zenravia.ciclogreen.reward.view;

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
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.RewardsService;
import es.zenravia.ciclogreen.challenge.view.Screens;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ValueFormatter;
import es.zenravia.ciclogreen.views.activities.base.AuthenticatedActivity;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;
import stubserver.StubServer;

/** Claiming rewards with the user's cycles, a reward's detail, and the user's codes. */
@RunWith(HostRunner.class)
@Config(qualifiers = "h2000dp")
public class RewardsTest {

    /**
     * Ana's user id as stored in reward_codes records.
     */
    private static final String ANA = "u0000000-0000-4000-8000-000000000101";
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private int codesOfAna() throws Exception {
        // Counts every stored code owned by Ana; the seeded data gives her one.
        return server.all("reward_codes", c -> ANA.equals(c.getString("user"))).size();
    }

    private Activity rewards() throws Exception {
        Activity main = Screens.main("ana@example.com", "bici1234");
        tab(main, R.string.tab_rewards);
        return main;
    }

    @Test
    public void claimFromTheListSpendsCyclesAndShowsTheCode() throws Exception {
        Activity main = rewards();
        // Read before the claim, so the spent amount can be checked against it.
        String before = ((TextView) main.findViewById(R.id.tv_cycles_availables)).getText().toString();
        tap(row(main, "Coffee at the canteen").findViewById(R.id.ly_action));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm).contains("Coffee at the canteen"));

        // Accepting the confirmation sends the claim; the code dialog then becomes the latest
        // dialog.
        tap(confirm.findViewById(R.id.ly_action));
        assertEquals("COF-1001", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_code)).getText().toString());
        // One seeded code plus the one just claimed.
        assertEquals(2, codesOfAna());
        // Strips everything but digits, so a label such as "474 cycles" gives 474.
        int cycles = Integer.parseInt(before.replaceAll("\\D", ""));
        // The coffee costs 50, so the label must show the old balance minus 50, formatted by the
        // same string resource.
        assertEquals(main.getString(R.string.cycles_availables, String.valueOf(cycles - 50)),
                ((TextView) main.findViewById(R.id.tv_cycles_availables)).getText().toString());
    }

    @Test
    public void tooFewCyclesShowsTheErrorWithoutAsking() throws Exception {
        Activity main = rewards();
        // Too few cycles shows the error straight away, with no confirmation and no request.
        tap(row(main, "Extra day off").findViewById(R.id.ly_action));

        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.err_reward_enought_cicles)));
        assertEquals(1, codesOfAna());
    }

    @Test
    public void claimRefusedByTheServerShowsTheMappedError() throws Exception {
        Activity main = rewards();
        // Cycles spent elsewhere after the list was shown: 474 - 400 - 50 leaves 24.
        assertEquals(0, RewardsService.claim("rw000000-0000-4000-8000-000000000002").getCode());
        assertEquals(0, RewardsService.claim("rw000000-0000-4000-8000-000000000001").getCode());
        tap(row(main, "Coffee at the canteen").findViewById(R.id.ly_action));
        // The screen still asks for confirmation, because it checks the stale balance; the server
        // refuses the claim.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ly_action));

        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.err_reward_enought_cicles)));
        // The seeded code plus the two direct claims; the refused claim added none.
        assertEquals(3, codesOfAna());
    }

    @Test
    public void detailSharesAndClaimsTheReward() throws Exception {
        Activity main = rewards();
        tap(row(main, "Bike shop voucher"));
        Activity info = AppHost.next(main);
        // A hidden loading view means the detail finished loading before texts are read.
        assertEquals(View.GONE, ((AuthenticatedActivity) info).loadingView.getVisibility());
        assertTrue(texts(info).contains(main.getString(R.string.reward_code_by_person, 1)));
        assertEquals(ValueFormatter.formatValue(info, 3), ((TextView) info.findViewById(R.id.tv_units)).getText().toString());
        // Granted before sharing, since the share tap may need storage permission.
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(info.findViewById(R.id.btn_toolbar_right_icon));
        // Sharing starts a chooser, so the share intent is read from its EXTRA_INTENT.
        Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.rideway.example/reward/bikeshop"));

        tap(info.findViewById(R.id.ly_action));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ly_action));
        assertEquals("BIKE-20-A", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_code)).getText().toString());
        // One seeded code plus the voucher code.
        assertEquals(2, codesOfAna());
    }

    @Test
    public void myCodesListTheClaimedCodeAndOpenItsDetail() throws Exception {
        Activity main = Screens.main("ana@example.com", "bici1234");
        // As the profile menu's "my reward codes" does
        FragmentNavigator.startFragmentActivity((BaseActivity) main, "FRAGMENT_TYPE_REWARD_CODES");
        Activity codes = AppHost.next(main);
        // Ana's seeded code is listed.
        assertTrue(texts(codes).contains("COF-1000"));

        tap(row(codes, "COF-1000"));
        Activity code = AppHost.next(codes);
        assertEquals(View.GONE, ((AuthenticatedActivity) code).loadingView.getVisibility());
        assertTrue(texts(code).contains("COF-1000"));
        assertTrue(texts(code).contains("Coffee at the canteen"));
        // The code's detail shows only its own reward.
        assertFalse(texts(code).contains("Extra day off"));
    }
}
