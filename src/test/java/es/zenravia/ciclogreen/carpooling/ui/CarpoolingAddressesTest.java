/*
 * Drives the saved-address screens through CarpoolScreens against one StubServer started for the
 * whole class, then checks both what the screens show and what the server stored. Each test logs
 * in and opens its screen the way the menus do, so no test reuses another's activities. They do
 * share the server's data, though: one test deletes a seeded address and two add new ones, and
 * those changes stay for the tests that run after them. Place searches are answered directly with
 * a name and coordinates, so no real search runs.
 */
package es.zenravia.ciclogreen.carpooling.ui;

import static es.zenravia.ciclogreen.carpooling.ui.CarpoolScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import stubserver.StubServer;

/** Saved addresses: the list, adding one on the map with a place search, removing one, and using them in the publish form. */
@RunWith(HostRunner.class)
public class CarpoolingAddressesTest {

    /**
     * Started once in startServer and stopped once in stopServer, so records added or removed by
     * one test are still there for the next.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Logs in, opens the address list and taps its action button. AppHost.next returns the
     * activity that tap started, so callers get the new-address form rather than the list.
     */
    private static Activity newAddress() throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        Activity list = open("FRAGMENT_TYPE_CARPOOLING_ADDRESS");
        tap(list, R.id.ly_action);
        return AppHost.next(list);
    }

    @Test
    public void anAddressAddedWithAPlaceSearchIsStored() throws Exception {
        Activity info = newAddress();
        ((EditText) info.findViewById(R.id.et_name)).setText("Parents");
        // pickPlace answers the search the address field opens, so the form receives both the
        // place text and its coordinates.
        pickPlace(info, R.id.et_address, "Calle Luna 3", 40.4221, -3.7058);
        tap(info, R.id.ly_action);

        JSONObject stored = server.get("addresses", "name", "Parents");
        assertEquals("Calle Luna 3", stored.getString("address"));
        // Element 0 of the stored coordinates must equal the latitude given, 40.4221, within 1e-9.
        assertEquals(40.4221, stored.getJSONObject("location").getJSONArray("coordinates").getDouble(0), 1e-9);
        assertTrue(dialogTexts().toString(), dialogTexts().contains(info.getString(R.string.carpooling_address_save_successfully)));
    }

    @Test
    public void anAddressWithoutAPlaceIsRefused() throws Exception {
        Activity info = newAddress();
        ((EditText) info.findViewById(R.id.et_name)).setText("Nowhere");
        // Only the name is filled in, so saving must stop at the address check. The field shows
        // its error, and no record with this name reaches the server.
        tap(info, R.id.ly_action);

        assertEquals(info.getString(R.string.err_carpooling_on_address_empty), ((TextInputLayout) info.findViewById(R.id.input_layout_address)).getError());
        assertTrue(server.all("addresses", a -> a.getString("name").equals("Nowhere")).isEmpty());
    }

    @Test
    public void aPredefinedAddressCannotBeRemoved() throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        Activity list = open("FRAGMENT_TYPE_CARPOOLING_ADDRESS");
        // Gym is a seeded address. Its row is shown but its delete button is hidden; row() throws,
        // listing the screen's texts, if no row shows that name.
        assertFalse(row(list, "Gym").findViewById(R.id.btn_delete).isShown());
    }

    @Test
    public void aRemovedAddressLeavesTheList() throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        Activity list = open("FRAGMENT_TYPE_CARPOOLING_ADDRESS");
        tapInRow(list, R.id.btn_delete, "Padel club");
        // The first accept confirms the removal. The second closes the dialog that follows, after
        // which the list must no longer show the row.
        answerDialog(list.getString(R.string.accept));
        assertTrue(server.all("addresses", a -> a.getString("name").equals("Padel club")).isEmpty());

        answerDialog(list.getString(R.string.accept));
        assertFalse(texts(list).toString(), texts(list).contains("Padel club"));
    }

    @Test
    public void theFormTakesASavedAddressAndSavesASearchedOne() throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        Activity form = open("FRAGMENT_TYPE_CARPOOLING_ADD_TRIP");
        // Chooses passenger, daily and the first week day, then moves on, which brings the form to
        // the step with the departure fields.
        tap(form, R.id.btn_passenger);
        tap(form, R.id.btn_daily);
        tap(form, R.id.btn_week_day_1);
        tap(form, R.id.btn_weekly_date_next);

        tap(form, R.id.ly_departure_my_address);
        // Chooses the second entry of the saved-address menu; the address below is the one that
        // entry fills in.
        chooseOption(1);
        assertEquals("Puerta del Sol 1, Madrid", ((android.widget.TextView) form.findViewById(R.id.tv_departure_address)).getText().toString());

        pickPlace(form, R.id.ly_departure_address, "Calle Mayor 1", 40.4155, -3.7074);
        // Saving a searched address opens a naming dialog. Its action view is clicked directly,
        // and settle lets the request reach the server before the check.
        tap(form, R.id.ly_departure_my_address_save);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("Office");
        dialog.findViewById(R.id.ly_action_dialog).performClick();
        AppHost.settle();
        assertEquals("Calle Mayor 1", server.get("addresses", "name", "Office").getString("address"));
    }

    @Test
    public void aSearchedAddressWithoutANameKeepsTheDialogOpenWithItsError() throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        Activity form = open("FRAGMENT_TYPE_CARPOOLING_ADD_TRIP");
        tap(form, R.id.btn_passenger);
        tap(form, R.id.btn_daily);
        tap(form, R.id.btn_week_day_1);
        tap(form, R.id.btn_weekly_date_next);

        pickPlace(form, R.id.ly_departure_address, "Calle Mayor 1", 40.4155, -3.7074);
        tap(form, R.id.ly_departure_my_address_save);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The name is left empty, so this click must not close the dialog. The error is read from
        // the same dialog object, which stays showing.
        dialog.findViewById(R.id.ly_action_dialog).performClick();
        AppHost.settle();

        assertTrue(dialog.isShowing());
        assertEquals(form.getString(R.string.err_carpooling_on_address_title_empty), ((TextInputLayout) dialog.findViewById(R.id.input_layout_name)).getError());
    }
}
