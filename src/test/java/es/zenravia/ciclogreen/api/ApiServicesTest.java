/*
 * Calls the api services directly against a StubServer shared by the whole class and checks the
 * Result codes and values their parsers return. Before each test the app's services are bound and
 * settled, so the local store is open. A successful login stores the token in CGApplication, and
 * postedFeedbackIsListed logs in first so the app holds a token when it posts.
 */
package es.zenravia.ciclogreen.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import es.zenravia.ciclogreen.HostRunner;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.carpooling.GeoPoint;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.Support;
import es.zenravia.ciclogreen.model.location.AddressLocation;
import es.zenravia.ciclogreen.user.UserValidation;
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
        // A wrong password must give code -2, while a right one gives 0 with the token as its
        // value.
        assertEquals(-2, AuthService.login("ana@example.com", "wrong").getCode());

        Result result = AuthService.login("ana@example.com", "bici1234");
        assertEquals(0, result.getCode());
        assertEquals(result.getValue(), CGApplication.getInstance().getToken());
    }

    @Test
    public void emailCheckFindsAPlusTaggedAddressSentForValidation() {
        // The plus-tagged address is first sent for validation with that uuid. checkEmail must
        // then find it, so the plus sign has to survive both requests.
        AuthService.validateEmail("nueva+bici@example.com", "7d2f6a10-1c1e-4b7e-9a55-0f3a2b9c1002");

        Result result = AuthService.checkEmail("nueva+bici@example.com");
        assertEquals(0, result.getCode());
        assertTrue(((UserValidation) result.getValue()).isUserExists());
    }

    @Test
    public void directionsRunThroughTheStops() {
        AddressLocation home = new AddressLocation(new GeoPoint(40.4168, -3.7038), "Home");
        AddressLocation school = new AddressLocation(new GeoPoint(40.42, -3.70), "School");
        AddressLocation bakery = new AddressLocation(new GeoPoint(40.425, -3.695), "Bakery");
        AddressLocation work = new AddressLocation(new GeoPoint(40.43, -3.69), "Work");

        // Home to work through two stops in driving mode, and the expected code is 4.
        assertEquals(4, DirectionsApi.getDirections(home, work, Arrays.asList(school, bakery), "driving").getCode());
    }

    @Test
    public void postedFeedbackIsListed() {
        AuthService.login("ana@example.com", "bici1234");

        assertEquals(0, FeedbackService.add("The bike rack at the door is full").getCode());

        // Reads page 1 and casts its value to a list of Support; the posted text must appear among
        // them.
        Result list = FeedbackService.getList(1);
        assertEquals(0, list.getCode());
        @SuppressWarnings("unchecked")
        List<Support> supports = (List<Support>) list.getValue();
        assertTrue(supports.stream().anyMatch(s -> "The bike rack at the door is full".equals(s.getText())));
    }
}
