/*
 * Support messages are tested through the real screens. supportList() logs in, goes from the
 * profile to Settings and then to Support, and compose() opens the compose screen from the list's
 * toolbar button. Attaching a picture picks the second option of the image dialog and catches the
 * activity the screen starts for a result. It then registers three bytes as the content of a media
 * URI and returns that URI as the result. The stub server's feedback records and image store show
 * what was sent.
 */
package es.zenravia.ciclogreen.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.util.List;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.fragments.user.Ui;
import stubserver.StubServer;

/** My support messages, and sending one with a picture from the gallery. */
@RunWith(HostRunner.class)
public class SupportTest {

    /**
     * Static and shared across the class, so a message sent by one test is still stored when
     * another test runs.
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

    /** The compose screen, reached from the support list's add button in the top bar. */
    private static Activity compose(Activity list) throws Exception {
        list.findViewById(R.id.btn_toolbar_right_icon).performClick();
        // AppHost.next returns the activity that the list screen started.
        return AppHost.next(list);
    }

    private static Activity supportList() throws Exception {
        // Every call logs in again and walks the path anew, so the list it returns is loaded
        // freshly from the server.
        Activity main = Ui.profile("ana@example.com", "bici1234");
        Ui.tap(main, "Settings");
        Activity settings = AppHost.next(main);
        Ui.tap(settings, "Support");
        return AppHost.next(settings);
    }

    @Test
    public void messageWithAPictureIsStoredAndListed() throws Exception {
        Activity list = supportList();
        // This message already exists in the stub server's data before anything is sent.
        assertNotNull(Ui.find(list.getWindow().getDecorView(), "The ranking did not update after my last ride."));
        Activity compose = compose(list);

        ((EditText) compose.findViewById(R.id.et_message)).setText("The map does not load on my phone.");
        Ui.tap(compose, "Add image");
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the second item, position 1 with id 1, in the options dialog; the view may be
        // null because only the list's click listener runs.
        options.getListView().performItemClick(null, 1, 1);
        // Takes the picker intent the screen started, so the result can be sent back to the same
        // request.
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The app reads these three bytes whenever it opens the picture URI.
        shadowOf(compose.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Runs the screen's onActivityResult as if the user had chosen the picture.
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Ui.tap(compose, "Send");

        List<JSONObject> sent = server.all("feedback", f -> f.getString("text").equals("The map does not load on my phone."));
        assertEquals(1, sent.size());
        // The stored message's image value must be a key in the server's image store, so the
        // upload reached the server.
        assertTrue(server.images.containsKey(sent.get(0).getString("image")));
        assertNotNull(Ui.find(compose.getWindow().getDecorView(), "Your message has been sent."));
        // A fresh list must show the new message, which it can only get from the server.
        assertNotNull(Ui.find(supportList().getWindow().getDecorView(), "The map does not load on my phone."));
    }

    @Test
    public void emptyMessageIsRefused() throws Exception {
        Activity compose = compose(supportList());
        // The count is taken first because the shared server may already hold messages from the
        // other test.
        int before = server.all("feedback", null).size();

        Ui.tap(compose, "Send");

        // The refusal shows as an error on the message's input layout, and nothing is sent.
        assertNotNull(((TextInputLayout) compose.findViewById(R.id.input_layout_message)).getError());
        assertEquals(before, server.all("feedback", null).size());
    }
}
