/*
 * Invitation links are opened here the way the system opens them, by starting
 * GroupInvitationCodeActivity with an ACTION_VIEW intent and settling. The code is the last path
 * segment of a link on the invitation host, and links on any other host are refused with their own
 * dialog. A successful join starts the group info screen and finishes this activity. With no
 * session, the code is saved in preferences and the join completes after login. Membership is read
 * from the groups the stub server stores.
 */
package es.zenravia.ciclogreen.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.group.Group;
import es.zenravia.ciclogreen.group.chat.Screens;
import stubserver.StubServer;

/** Joining a group from an invitation link. */
@RunWith(HostRunner.class)
public class GroupInvitationCodeActivityTest {

    /**
     * One server serves all tests, so membership changes last between tests; this is why tests
     * compare counts before and after.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() { server = StubServer.start(); }

    @AfterClass
    public static void stopServer() { server.stop(); }

    private static GroupInvitationCodeActivity openLink(String link) throws Exception {
        // setup runs the activity through resume, as when the system opens the link.
        GroupInvitationCodeActivity activity = Robolectric.buildActivity(GroupInvitationCodeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        AppHost.settle();
        return activity;
    }

    private static JSONArray members(String shareLink) throws Exception {
        // Finds the group by its shareLink value; members is its member array.
        return server.find("groups", "shareLink", shareLink).getJSONArray("members");
    }

    private static void assertOpensGroup(GroupInvitationCodeActivity activity, String name) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("FRAGMENT_TYPE_GROUP_INFO", next.getStringExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE"));
        // The group travels as a parcelable extra, and its name shows which group was opened.
        assertEquals(name, ((Group) next.getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM")).getName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkJoinsTheGroupAndOpensIt() throws Exception {
        // Only a session is made; no screen is opened.
        AppHost.logIn("eva@example.com", "ciclo9999");
        int before = members("bcnwalk").length();

        assertOpensGroup(openLink("https://www.invite-links.example/bcnwalk"), "Barcelona walkers");
        // The join adds exactly one member.
        assertEquals(before + 1, members("bcnwalk").length());
    }

    @Test
    public void memberAlreadyInTheGroupIsTakenToIt() throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        int before = members("mrnriders").length();

        assertOpensGroup(openLink("https://www.invite-links.example/mrnriders"), "Morning riders");
        // A user who is already a member is not added again.
        assertEquals(before, members("mrnriders").length());
    }

    @Test
    public void unknownCodeShowsTheJoinErrorAndGoesToMain() throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        GroupInvitationCodeActivity activity = openLink("https://www.invite-links.example/nosuchgroup");

        assertEquals(activity.getString(R.string.err_group_join_wrong), Screens.dialogMessage());
        // Accepting the error dialog is what leads on to MainActivity.
        Screens.acceptDialog();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkOfAnotherHostIsRefused() throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        // Same code on another host, so the host check alone refuses it.
        GroupInvitationCodeActivity activity = openLink("https://www.example.com/mrnriders");

        assertEquals(activity.getString(R.string.err_group_join_wrong_uri), Screens.dialogMessage());
    }

    @Test
    public void withoutSessionTheCodeIsKeptAndTheJoinCompletesAfterLogin() throws Exception {
        AppHost.bindServices();
        GroupInvitationCodeActivity activity = openLink("https://www.invite-links.example/bcnwalk");

        // Without a session the link first leads to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The code is kept under this preference until the login completes.
        assertEquals("bcnwalk", PreferenceManager.getDefaultSharedPreferences(activity).getString("ciclogreen.pref_user_invitation_group", null));
        // After login the next activity is the invitation activity again, and it then completes
        // the join with the saved code.
        assertOpensGroup((GroupInvitationCodeActivity) AppHost.next(AppHost.logIn("ana@example.com", "bici1234")), "Barcelona walkers");
        // The member list now contains that user id.
        assertTrue(members("bcnwalk").toString().contains("u0000000-0000-4000-8000-000000000101"));
    }
}
