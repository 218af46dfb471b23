/*
 * Group create, rename, picture and leave flows are checked against a StubServer started once for
 * the class and shared by every test, so groups changed or created by one test stay on the server
 * for the next. Each test logs in through AppHost and opens the add or settings screen. It drives
 * the screen with view clicks and waits with AppHost.settle. It then checks both what the screen
 * shows (dialog message, field error, next started activity) and the group records stored on the
 * server.
 */
package es.zenravia.ciclogreen.group.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.GroupApi;
import es.zenravia.ciclogreen.group.Group;
import stubserver.StubServer;

/** Creating, editing and leaving a group. */
@RunWith(HostRunner.class)
public class GroupEditFragmentTest {

    /**
     * Started before the first test and stopped after the last, so tests must not rely on a fresh
     * server state.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() { server = StubServer.start(); }

    @AfterClass
    public static void stopServer() { server.stop(); }

    /** The group's page, then its settings button in the top bar, as a member goes there. */
    private static Activity openSettings(String email, String password, String groupUuid) throws Exception {
        AppHost.logIn(email, password);
        // The group is fetched through the API and handed to the info screen, as the app would
        // pass it.
        Activity info = Screens.open("FRAGMENT_TYPE_GROUP_INFO", (Group) GroupApi.getGroup(groupUuid).getValue());
        info.findViewById(R.id.btn_toolbar_right_icon).performClick();
        // The settings form is the activity started by the toolbar click, not the info screen
        // itself.
        return AppHost.next(info);
    }

    private static void save(Activity form, String name) throws Exception {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        // The action press sends the form, and settle lets the request and its callbacks finish
        // before any assertion runs.
        form.findViewById(R.id.ly_action).performClick();
        AppHost.settle();
    }

    @Test
    public void administratorRenamesTheGroup() throws Exception {
        Activity form = openSettings("luis@example.com", "pedal5678", "gr000000-0000-4000-8000-000000000002");
        save(form, "Sea front walkers");

        // A rename must both show the success message and change the stored record's name.
        assertEquals(form.getString(R.string.group_edited_correctly), Screens.dialogMessage());
        assertEquals("Sea front walkers", server.find("groups", "uuid", "gr000000-0000-4000-8000-000000000002").getString("name"));
    }

    @Test
    public void newGroupIsCreatedWithTheUserAsAdministratorAndOpened() throws Exception {
        AppHost.logIn("eva@example.com", "ciclo9999");
        Activity form = Screens.open("FRAGMENT_TYPE_GROUP_ADD", null);
        save(form, "Lunch ride");
        // The new screen is only expected to be started once the success dialog is accepted.
        Screens.acceptDialog();

        JSONObject created = server.find("groups", "name", "Lunch ride");
        // The creator must be stored as the group's first member.
        assertEquals("u0000000-0000-4000-8000-000000000104", created.getJSONArray("members").getJSONObject(0).getString("user"));
        Intent next = shadowOf(form).getNextStartedActivity();
        // The opened screen must receive the group with the uuid the server assigned.
        assertEquals(created.getString("uuid"), ((Group) next.getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM")).getUuid());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureChosenBeforeTheNameWaitsForTheNameAndOneGroupIsCreated() throws Exception {
        AppHost.logIn("ana@example.com", "bici1234");
        Activity form = Screens.open("FRAGMENT_TYPE_GROUP_ADD", null);
        form.findViewById(R.id.ly_edit).performClick();
        // The item at index 1 of the picture dialog starts a pick-for-result intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Each read of the picture URI gets a fresh stream over the same 8x8 PNG bytes.
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        AppHost.settle();
        // With no name entered yet, the picture result must stop at the name error and must not
        // create a group.
        assertEquals(form.getString(R.string.err_msg_name_group), ((TextInputLayout) form.findViewById(R.id.input_layout_name)).getError());

        save(form, "Evening riders");
        Screens.acceptDialog();
        // Filtering by creator rather than by name catches any extra group the picture step might
        // have made, so exactly one must exist.
        List<JSONObject> created = server.all("groups", g -> g.getString("creator").equals("u0000000-0000-4000-8000-000000000101"));
        assertEquals(1, created.size());
        assertEquals("Evening riders", created.get(0).getString("name"));
    }

    @Test
    public void blankNameIsRefusedBeforeSending() throws Exception {
        AppHost.logIn("eva@example.com", "ciclo9999");
        Activity form = Screens.open("FRAGMENT_TYPE_GROUP_ADD", null);
        // A name made only of spaces must be refused on the form, and nothing with that name may
        // reach the server.
        save(form, "   ");

        assertEquals(form.getString(R.string.err_msg_name_group), ((TextInputLayout) form.findViewById(R.id.input_layout_name)).getError());
        assertNull(server.find("groups", "name", "   "));
    }

    @Test
    public void leavingAfterConfirmingRemovesTheMemberAndClosesTheScreen() throws Exception {
        Activity form = openSettings("ana@example.com", "bici1234", "gr000000-0000-4000-8000-000000000001");
        form.findViewById(R.id.ly_leave_group).performClick();
        assertEquals(form.getString(R.string.group_leave_confirmation), Screens.dialogMessage());
        Screens.acceptDialog();

        // After confirming, the screen closes, and the member's id must no longer appear anywhere
        // in the serialized members array.
        assertTrue(form.isFinishing());
        assertTrue(server.find("groups", "uuid", "gr000000-0000-4000-8000-000000000001").getJSONArray("members").toString()
                .indexOf("u0000000-0000-4000-8000-000000000101") < 0);
    }
}
