/*
 * Checks the route planner: planning a bike route between two picked places, showing its distance
 * and duration, saving it, and deleting it, plus the form's check and a refused delete. Map
 * classes are replaced by MapStandIn shadows, and the directions come from the stub server. One
 * server serves the class, and the first test deletes the route it saves.
 */
package es.zenravia.ciclogreen.routeinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static es.zenravia.ciclogreen.carpooling.ui.CarpoolScreens.pickPlace;

import android.app.Activity;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.MapStandIn;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.group.chat.Screens;
import es.zenravia.ciclogreen.model.Route;
import stubserver.StubServer;

/** The route planner plans a route between two places, draws it from the directions service, saves and deletes it. */
@RunWith(HostRunner.class)
@Config(shadows = {MapStandIn.Services.class, MapStandIn.MapFragment.class})
public class RoutePlannerTest {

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
    public void plansSavesAndDeletesARoute() throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        // A new route starts with no item.
        Activity form = Screens.open("FRAGMENT_TYPE_ROUTE_ADD", null);
        pickPlace(form, R.id.et_origin, "Home", 40.0, -3.0);
        pickPlace(form, R.id.et_destiny, "Office", 40.01, -3.0);
        // The bike method is saved as method 2.
        form.findViewById(R.id.bg_method_bike).performClick();
        form.findViewById(R.id.ly_action).performClick();
        Activity planned = AppHost.next(form);
        // 0.01 degrees of latitude are 1112 m, ridden in 265 s at the cycling speed of the directions service.
        assertTrue(Screens.texts(planned).contains("1.1"));
        // 265 seconds shown as 4 minutes 25 seconds.
        assertTrue(Screens.texts(planned).contains("00:04:25"));

        planned.findViewById(R.id.ly_action).performClick();
        AppHost.settle();
        assertEquals(planned.getString(R.string.router_planner_add_success), Screens.dialogMessage());
        // The predicate takes every stored route; the first is expected to be the one just saved.
        JSONObject saved = server.all("routes", r -> true).get(0);
        assertEquals(2, saved.getInt("method"));
        assertEquals(1112, saved.getInt("distance"));
        assertEquals(265, saved.getInt("duration"));
        assertEquals("Office", saved.getJSONObject("arrival_point").getString("address"));
        // The stored track has two points.
        assertEquals(2, saved.getJSONArray("track").length());

        // Reopens the saved route as the app does, from its server record.
        Activity stored = Screens.open("FRAGMENT_TYPE_ROUTE_INFO", new Route(saved));
        stored.findViewById(R.id.btn_toolbar_right_icon).performClick();
        // The toolbar icon asks for confirmation; accepting it sends the delete and waits.
        Screens.acceptDialog();
        // find returns null, so the route is gone from the server.
        assertNull(server.find("routes", "uuid", saved.getInt("uuid")));
    }

    @Test
    public void aRouteNeedsBothAddresses() throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        Activity form = Screens.open("FRAGMENT_TYPE_ROUTE_ADD", null);
        pickPlace(form, R.id.et_origin, "Home", 40.0, -3.0);
        // Only the origin is picked, so saving must fail on the destination.
        form.findViewById(R.id.ly_action).performClick();

        // The form stays open, and the error is shown on the destination field only.
        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.err_routeplanner_add_street_wrong), ((TextInputLayout) form.findViewById(R.id.input_layout_destiny)).getError());
        assertNull(((TextInputLayout) form.findViewById(R.id.input_layout_origin)).getError());
    }

    @Test
    public void aRouteTheServerRefusesToRemoveShowsTheError() throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        // A route built locally with uuid 999; the delete of this route is expected to be refused
        // by the server.
        Activity stored = Screens.open("FRAGMENT_TYPE_ROUTE_INFO", new Route(new JSONObject()
                .put("uuid", 999).put("method", 2).put("departure_point", new JSONObject().put("latitude", 40.0).put("longitude", -3.0).put("address", "Home"))
                .put("arrival_point", new JSONObject().put("latitude", 40.01).put("longitude", -3.0).put("address", "Office"))));
        stored.findViewById(R.id.btn_toolbar_right_icon).performClick();
        Screens.acceptDialog();

        // The refused delete shows its error in a dialog.
        assertEquals(stored.getString(R.string.err_routeplanner_remove_wrong), Screens.dialogMessage());
    }
}
