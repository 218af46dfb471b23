package es.zenravia.ciclogreen.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import es.zenravia.ciclogreen.HostRunner;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.Support;
import stubserver.StubServer;

/** The api services through ApiClient against the stand-in server, and what the parsers make of its answers. */
@RunWith(HostRunner.class)
public class ApiServicesTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The application finishes starting (its local store opens) before the services are called. */
    @Before
    public void appStarted() throws InterruptedException {
        AppHost.bindServices();
        AppHost.settle();
    }

    @Test
    public void loginChecksThePasswordAndKeepsTheToken() {
        assertEquals(-2, AuthService.login("ana@example.com", "wrong").getCode());

        Result result = AuthService.login("ana@example.com", "bici1234");
        assertEquals(0, result.getCode());
        assertEquals(result.getValue(), CGApplication.getInstance().getToken());
    }

    @Test
    public void postedFeedbackIsListed() {
        AuthService.login("ana@example.com", "bici1234");

        assertEquals(0, FeedbackService.add("The bike rack at the door is full").getCode());

        Result list = FeedbackService.getList(1);
        assertEquals(0, list.getCode());
        @SuppressWarnings("unchecked")
        List<Support> supports = (List<Support>) list.getValue();
        assertTrue(supports.stream().anyMatch(s -> "The bike rack at the door is full".equals(s.getText())));
    }
}
