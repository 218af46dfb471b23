/*
 * Checks the user profile screens against a StubServer shared by the class, logging in as seeded
 * users and finding most views by their visible English text rather than by id. Each test reaches
 * its screen from the profile or opens an inside screen by fragment type. It then acts as a person
 * would: typing, tapping Save, answering dialogs, or returning a picked picture. Finally it checks
 * up to three places: the server's stored user, the app's in-memory user and preferences, and what
 * screens and dialogs show. Native graphics mode is on because the upload test creates a real
 * bitmap and compresses it to PNG.
 */
package es.zenravia.ciclogreen.fragments.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import java.time.Duration;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.views.activities.LoginActivity;
import es.zenravia.ciclogreen.views.activities.MainActivity;
import stubserver.StubServer;

/** My profile, editing it, badges, settings, rating the app, logging out. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Started once for the class. Edits such as a changed name, gender or password stay on it for
     * the tests that follow.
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

    @Test
    public void profileShowsMyNameCompanyAndFigures() throws Exception {
        Activity main = Ui.profile("luis@example.com", "pedal5678");

        assertEquals("Luis Martín", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("GreenCorp", ((TextView) main.findViewById(R.id.tv_company)).getText().toString());
        assertNotNull(Ui.find(main.findViewById(R.id.ly_stats), "Cycles"));
    }

    @Test
    public void editedNameIsSavedAndShownOnTheProfile() throws Exception {
        Activity main = Ui.profile("ana@example.com", "bici1234");
        main.findViewById(R.id.ly_edit).performClick();
        Activity edit = AppHost.next(main);

        ((EditText) edit.findViewById(R.id.et_name)).setText("Anabel");
        Ui.tap(edit, "Save");

        // The server stores only the first name. The rebuilt profile shows it joined with the
        // surname.
        assertEquals("Anabel", server.find("users", "email", "ana@example.com").getString("first_name"));
        // Builds a fresh MainActivity on the profile fragment type, so the name shown comes from
        // what the app holds after saving, not from the screen already open.
        Intent push = new Intent(edit, MainActivity.class).putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE", "FRAGMENT_MAIN_TYPE_PROFILE");
        Activity profile = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        AppHost.settle();
        assertEquals("Anabel García", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void chosenGenderIsKeptOnTheEditScreen() throws Exception {
        Activity main = Ui.profile("luis@example.com", "pedal5678");
        Activity edit = Ui.inside(main, "FRAGMENT_TYPE_USER_EDIT");
        Spinner gender = edit.findViewById(R.id.spr_gender);
        // The seeded user opens with Male selected. Position 2 shows Female, and reopening the
        // edit screen must still show it, which proves the choice was kept.
        assertEquals("Male", gender.getSelectedItem());

        gender.setSelection(2);
        Ui.tap(edit, "Save");
        assertEquals("Female", ((Spinner) Ui.inside(main, "FRAGMENT_TYPE_USER_EDIT").findViewById(R.id.spr_gender)).getSelectedItem());

        // Uses the spinner from the first edit screen again. Position 3 must leave the app's user
        // with gender -1.
        gender.setSelection(3);
        Ui.tap(edit, "Save");
        assertEquals(-1, CGApplication.getInstance().getUser().getGender());
    }

    @Test
    public void pictureFromTheGalleryIsUploaded() throws Exception {
        Activity edit = Ui.inside(Ui.profile("luis@example.com", "pedal5678"), "FRAGMENT_TYPE_USER_EDIT");

        edit.findViewById(R.id.ly_edit).performClick();
        // Item 1 of the picture dialog starts the pick whose intent is captured next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/external/images/media/9");
        // An 8×8 PNG is registered as the content behind that Uri, so the app reads real image
        // bytes when it handles the result.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(edit.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        AppHost.settle();

        String image = server.find("users", "email", "luis@example.com").getString("image");
        // The upload must be kept under a key that starts with users/, and that key must be stored
        // as the user's image.
        assertTrue(image.startsWith("users/") && server.images.containsKey(image));
        assertNotNull(Ui.dialogWith("Image sent."));
    }

    @Test
    public void invalidEmailIsNotSent() throws Exception {
        Activity edit = Ui.inside(Ui.profile("marta@example.com", "verde2024"), "FRAGMENT_TYPE_USER_EDIT");

        ((EditText) edit.findViewById(R.id.et_email)).setText("marta-at-example");
        Ui.tap(edit, "Save");

        assertNotNull(((TextInputLayout) edit.findViewById(R.id.input_layout_email)).getError());
        assertEquals("marta@example.com", server.find("users", "uuid", CGApplication.getInstance().getUser().getUuid()).getString("email"));
    }

    @Test
    public void aNewPasswordIsSentButNotKeptOnTheDevice() throws Exception {
        Activity edit = Ui.inside(Ui.profile("eva@example.com", "ciclo9999"), "FRAGMENT_TYPE_USER_EDIT");

        ((EditText) edit.findViewById(R.id.et_password)).setText("rueda2025");
        ((EditText) edit.findViewById(R.id.et_password_repeat)).setText("rueda2025");
        Ui.tap(edit, "Save");

        assertEquals("rueda2025", server.find("users", "email", "eva@example.com").getString("password"));
        // The password preference must read as its empty default after saving, because the new
        // value went only to the server.
        assertEquals("", PreferencesUtils.getString(edit, "ciclogreen_user_password", ""));
    }

    @Test
    public void logOutAfterConfirmingOpensLogin() throws Exception {
        Activity main = Ui.profile("luis@example.com", "pedal5678");

        Ui.tap(main, "Log out");
        // Log out appears both on the profile and in the confirm dialog. Searching only the
        // dialog's decor view picks the dialog's button.
        Ui.tap(Ui.dialogWith("Do you want to log out?").getWindow().getDecorView(), "Log out");

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TASK checks that this flag is set, whatever other flags
        // the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertNull(CGApplication.getInstance().getUser());
    }

    @Test
    public void ratingTheAppOpensTheStoreAndCelebratesItsBadge() throws Exception {
        Activity main = Ui.profile("luis@example.com", "pedal5678");
        Ui.tap(main, "Settings");
        Activity settings = AppHost.next(main);

        Ui.tap(settings, "Rate the app");
        Ui.tap(Ui.dialogWith("Rate now").getWindow().getDecorView(), "Rate now");
        // Advances the main looper by one second so delayed work posted after the tap runs before
        // the started intent and the badge dialog are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.settle();

        assertEquals("https://play.google.com/store/apps/details?id=es.zenravia.ciclogreen", shadowOf(settings).getNextStartedActivity().getDataString());
        assertNotNull(Ui.dialogWith("Rate the app in the store."));

        // Recreating the settings screen must show the badge dialog again.
        settings.recreate();
        AppHost.settle();
        assertNotNull(Ui.dialogWith("Rate the app in the store."));
    }

    @Test
    public void switchingAutomaticDetectionOffInSettings() throws Exception {
        Activity main = Ui.profile("luis@example.com", "pedal5678");
        // Turns the preference on first, so tapping the option below turns it off.
        PreferencesUtils.putValue(main, "ciclogreen_pref_automatic_detection", true);
        Ui.tap(main, "Settings");
        Activity settings = AppHost.next(main);

        Ui.tap(settings, "Automatic detection");
        Dialog dialog = Ui.dialogWith("Detect my trips automatically");
        // Taps the option inside the dialog, then Accept. Accept must store false and close the
        // dialog.
        Ui.tap(dialog.getWindow().getDecorView(), "Detect my trips automatically");
        Ui.tap(dialog.getWindow().getDecorView(), "Accept");

        assertFalse(PreferencesUtils.getBoolean(settings, "ciclogreen_pref_automatic_detection"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void badgesShowWonAndLockedLevelsAndTheirDetail() throws Exception {
        Activity badges = Ui.inside(Ui.profile("luis@example.com", "pedal5678"), "FRAGMENT_TYPE_USER_BADGES");

        assertNotNull(Ui.find(badges.getWindow().getDecorView(), "Last won"));
        Ui.tap(badges, "Group founder");

        assertNotNull(Ui.dialogWith("Create a group."));
    }

    @Test
    public void lastWonBadgesAndTheirDetailShowTheEarnedIcon() throws Exception {
        Activity badges = Ui.inside(Ui.profile("luis@example.com", "pedal5678"), "FRAGMENT_TYPE_USER_BADGES");
        // Takes the first card of the last-won list. Its image, and the image in the detail dialog
        // opened by tapping its background, must both come from the achievement drawable.
        View card = ((RecyclerView) badges.findViewById(R.id.rv_last_won)).getChildAt(0);
        assertEquals(R.drawable.ic_badge_achievement, shadowOf(((ImageView) card.findViewById(R.id.iv_image)).getDrawable()).getCreatedFromResId());

        card.findViewById(R.id.ly_background).performClick();
        AppHost.settle();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals(R.drawable.ic_badge_achievement, shadowOf(((ImageView) detail.findViewById(R.id.iv_image)).getDrawable()).getCreatedFromResId());
    }
}
