/*
 * Checks the carpooling chat list and a single conversation through the group chat Screens
 * helpers, against one StubServer shared by the whole class. Positions in the flattened list of
 * visible texts stand in for layout; for example, a conversation's last message appears two texts
 * after the partner's name. One test stops the server so that sending fails, then starts a new
 * server in finally so the tests after it still have one.
 */
package es.zenravia.ciclogreen.carpooling.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.group.chat.Screens;
import stubserver.StubServer;

/** The carpooling chat list and a conversation with sending. */
@RunWith(HostRunner.class)
public class CarpoolingChatTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() { server = StubServer.start(); }

    @AfterClass
    public static void stopServer() { server.stop(); }

    /** Ana's chat list, then a tap on its first conversation. */
    private static Activity openFirstConversation() throws Exception {
        // Logs in, opens the chat list, then its first row, which is the newest conversation.
        AppHost.logIn("ana@example.com", "bici1234");
        Activity list = Screens.open("FRAGMENT_TYPE_CHATS", null);
        // Its result is unused. The call comes before getChildAt(0), which needs the first row to
        // be bound.
        Screens.texts(list);
        ((RecyclerView) list.findViewById(R.id.rv_recyclerView)).getChildAt(0).performClick();
        return AppHost.next(list);
    }

    private static boolean unread(String uuid) throws Exception {
        // A message counts as unread when its stored is_read flag is false.
        return !server.find("chat_messages", "uuid", uuid).getBoolean("is_read");
    }

    @Test
    public void listShowsEachConversationNewestFirst() throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        List<String> texts = Screens.texts(Screens.open("FRAGMENT_TYPE_CHATS", null));

        // The newer conversation is listed above the other one.
        assertTrue(texts.indexOf("Marta") >= 0 && texts.indexOf("Marta") < texts.indexOf("Luis"));
        assertEquals(texts.indexOf("Luis") + 2, texts.indexOf("See you tomorrow then!"));
    }

    @Test
    public void openingAConversationShowsItAndMarksItRead() throws Exception {
        Activity chat = openFirstConversation();

        List<String> texts = Screens.texts(chat);
        assertTrue(texts.contains("Marta"));
        assertTrue(texts.contains("Do you want a lift on Thursday?"));
        // Opening the conversation marks one stored message read and leaves the other unread, so
        // not every message gets marked.
        assertFalse(unread("cm000000-0000-4000-8000-000000000004"));
        assertTrue(unread("cm000000-0000-4000-8000-000000000003"));
    }

    @Test
    public void sentMessageShowsAndReachesTheOtherUsersList() throws Exception {
        Activity chat = openFirstConversation();
        ((EditText) chat.findViewById(R.id.et_message)).setText("On my way");
        chat.findViewById(R.id.ly_send).performClick();
        AppHost.settle();

        assertTrue(Screens.texts(chat).contains("On my way"));
        // The input is cleared once the message is sent.
        assertEquals("", ((EditText) chat.findViewById(R.id.et_message)).getText().toString());
        // Logging in as the other party shows the new message as the latest one in that
        // conversation on their own list.
        AppHost.logIn("marta@example.com", "verde2024");
        List<String> texts = Screens.texts(Screens.open("FRAGMENT_TYPE_CHATS", null));
        assertEquals(texts.indexOf("Ana") + 2, texts.indexOf("On my way"));
    }

    @Test
    public void aMessageThatCannotBeSentStaysInTheInput() throws Exception {
        Activity chat = openFirstConversation();
        ((EditText) chat.findViewById(R.id.et_message)).setText("Running five minutes late");
        // With the server stopped, the send fails. The server is restarted in finally even if the
        // send throws.
        server.stop();
        try {
            chat.findViewById(R.id.ly_send).performClick();
            AppHost.settle();
        } finally {
            server = StubServer.start();
        }

        // The unsent text stays in the input so the user can try again.
        assertEquals("Running five minutes late", ((EditText) chat.findViewById(R.id.et_message)).getText().toString());
    }
}
