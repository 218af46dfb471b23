package es.zenravia.ciclogreen.group.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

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

/** J50 a group's page and ranking, J52 its members, J53 its chat. */
@RunWith(HostRunner.class)
public class GroupInfoFragmentTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() { server = StubServer.start(); }

    @AfterClass
    public static void stopServer() { server.stop(); }

    private static Group morningRiders() throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        return (Group) GroupApi.getGroup("gr000000-0000-4000-8000-000000000001").getValue();
    }

    @Test
    public void pageShowsTheGroupItsFiguresAndTheRankingByCycles() throws Exception {
        List<String> texts = Screens.texts(Screens.open("FRAGMENT_TYPE_GROUP_INFO", morningRiders()));

        assertTrue(texts.contains("Morning riders"));
        assertTrue(texts.contains("Colleagues who cycle in before nine."));
        // Two members: the participants figure, and the ranking lists Marta (more cycles) before Ana.
        assertEquals("2", texts.get(texts.indexOf("Participants") - 1));
        int marta = texts.lastIndexOf("Marta López"), ana = texts.lastIndexOf("Ana García");
        assertTrue(marta > texts.indexOf("Your position") && marta < ana);
    }

    @Test
    public void membersScreenListsEveryMemberAndMarksTheAdministrator() throws Exception {
        List<String> texts = Screens.texts(Screens.open("FRAGMENT_TYPE_GROUP_MEMBERS", morningRiders()));

        assertEquals(texts.indexOf("Marta López") + 1, texts.indexOf("Administrator"));
        assertTrue(texts.contains("Ana García"));
        assertEquals(1, texts.stream().filter("Administrator"::equals).count());
    }

    @Test
    public void chatButtonOpensTheGroupChatWithItsMessages() throws Exception {
        Activity info = Screens.open("FRAGMENT_TYPE_GROUP_INFO", morningRiders());
        info.findViewById(R.id.ly_chat).performClick();

        List<String> texts = Screens.texts(AppHost.next(info));
        assertTrue(texts.contains("Morning riders"));
        assertTrue(texts.contains("Genial. Yo estoy ya dentro"));
    }
}
