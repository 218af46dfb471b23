/*
 * Checks a group's info page, its members screen and its chat against the seeded stub server,
 * logged in as the members Ana and Marta. Each test logs in through AppHost, fetches the group
 * through GroupApi and opens its screen with the sibling Screens helper. The tests then read the
 * visible texts in order. The chat test also checks what the server stored. One server serves the
 * whole class, so a message sent in one test is still there for any later test.
 */
package es.zenravia.ciclogreen.group.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.util.List;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.GroupApi;
import es.zenravia.ciclogreen.group.Group;
import stubserver.StubServer;

/** A group's page and ranking, its members, and its chat. */
@RunWith(HostRunner.class)
public class GroupInfoFragmentTest {

    /**
     * Started once per class, so stored messages and logins carry over between tests in this
     * class.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() { server = StubServer.start(); }

    @AfterClass
    public static void stopServer() { server.stop(); }

    /**
     * Logs in as Ana before fetching, because the group request needs a logged-in user; the value
     * is cast to Group and passed to the screen as its item.
     */
    private static Group morningRiders() throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        return (Group) GroupApi.getGroup("gr000000-0000-4000-8000-000000000001").getValue();
    }

    @Test
    public void pageShowsTheGroupItsFiguresAndTheRankingByCycles() throws Exception {
        // Texts come in layout order, so positions in the list can stand in for on-screen order.
        List<String> texts = Screens.texts(Screens.open("FRAGMENT_TYPE_GROUP_INFO", morningRiders()));

        assertTrue(texts.contains("Morning riders"));
        assertTrue(texts.contains("Colleagues who cycle in before nine."));
        // Two members: the participants figure, and the ranking lists Marta (more cycles) before Ana.
        assertEquals("2", texts.get(texts.indexOf("Participants") - 1));
        // lastIndexOf is used because a name can also appear earlier on the page, and the ranking
        // rows come last.
        int marta = texts.lastIndexOf("Marta López"), ana = texts.lastIndexOf("Ana García");
        assertTrue(marta > texts.indexOf("Your position") && marta < ana);
    }

    @Test
    public void membersScreenListsEveryMemberAndMarksTheAdministrator() throws Exception {
        List<String> texts = Screens.texts(Screens.open("FRAGMENT_TYPE_GROUP_MEMBERS", morningRiders()));

        // The label sits right after Marta's name, so it marks her row and not Ana's.
        assertEquals(texts.indexOf("Marta López") + 1, texts.indexOf("Administrator"));
        assertTrue(texts.contains("Ana García"));
        // Exactly one administrator label, so Ana is shown as a plain member.
        assertEquals(1, texts.stream().filter("Administrator"::equals).count());
    }

    /** The group's page as the member sees it, then its chat button. */
    private static Activity openChat(String email, String password) throws Exception {
        AppHost.logIn(email, password);
        // Fetched after this login, so the page reflects the member who opens it.
        Activity info = Screens.open("FRAGMENT_TYPE_GROUP_INFO", (Group) GroupApi.getGroup("gr000000-0000-4000-8000-000000000001").getValue());
        info.findViewById(R.id.ly_chat).performClick();
        // The chat button starts a new activity; next returns that started screen.
        return AppHost.next(info);
    }

    @Test
    public void membersSeeEachOthersMessagesNewestLastAndASentMessageIsStored() throws Exception {
        Activity chat = openChat("ana@example.com", "bici1234");
        List<String> texts = Screens.texts(chat);
        assertTrue(texts.contains("Morning riders"));
        assertTrue(texts.contains("Shall we meet at the bridge at 8:15 tomorrow?"));
        ((EditText) chat.findViewById(R.id.et_message)).setText("Running late, start without me.");
        chat.findViewById(R.id.ly_send).performClick();
        // Lets the send request finish before the server's record is read.
        AppHost.settle();

        // The server keeps messages as a JSON array on the group record; the last entry is the
        // newest.
        JSONArray stored = server.find("groups", "uuid", "gr000000-0000-4000-8000-000000000001").getJSONArray("messages");
        assertEquals("Running late, start without me.", stored.getJSONObject(stored.length() - 1).getString("text"));
        // Opens the chat again as Marta, so the message is checked from another member's view.
        texts = Screens.texts(openChat("marta@example.com", "verde2024"));
        int seeded = texts.indexOf("Yes, see you there.");
        // The seeded reply must appear before the new message, which shows the list runs oldest
        // first.
        assertTrue(seeded >= 0 && seeded < texts.indexOf("Running late, start without me."));
    }
}
