/*
 * Covers the account actions on the edit-profile screen: deleting an account through its survey
 * and confirmation dialog, and leaving the organisation. It also opens a web-view screen straight
 * from an intent. The helpers chain the navigation each test needs: Ui.profile logs in and opens
 * the profile, editProfile taps its edit entry, and survey goes one screen further. The StubServer
 * is shared by the class, so each deleting or leaving test works on its own user and does not
 * change the state another test relies on.
 */
package es.zenravia.ciclogreen.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.fragments.user.Ui;
import es.zenravia.ciclogreen.views.activities.FragmentInsideActivity;
import es.zenravia.ciclogreen.views.activities.LoginActivity;
import stubserver.StubServer;

/** Deleting my account with its survey, leaving my organisation, and the in-app web page. */
@RunWith(HostRunner.class)
public class AccountTest {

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
     * Returns the screen opened by the profile's edit entry, taken as the next started activity.
     */
    private static Activity editProfile(String email, String password) throws Exception {
        Activity main = Ui.profile(email, password);
        main.findViewById(R.id.ly_edit).performClick();
        return AppHost.next(main);
    }

    /**
     * Goes one step further than editProfile, to the screen opened by the delete-account text.
     */
    private static Activity survey(String email, String password) throws Exception {
        Activity edit = editProfile(email, password);
        Ui.tap(edit, "Delete my account");
        return AppHost.next(edit);
    }

    @Test
    public void answeredSurveyDeletesTheAccountAndOpensLogin() throws Exception {
        Activity survey = survey("marta@example.com", "verde2024");
        ((EditText) survey.findViewById(R.id.et_reason)).setText("I changed jobs");
        ((EditText) survey.findViewById(R.id.et_competition)).setText("None");
        ((EditText) survey.findViewById(R.id.et_improvements)).setText("More rewards");
        survey.findViewById(R.id.ly_future_false).performClick();

        Ui.tap(survey, "Delete account");
        // The confirm button has the same text as the survey's button, so the search is limited to
        // the dialog's window. Searching the activity again would tap the survey button a second
        // time.
        Ui.tap(Ui.dialogWith("Do you really want to delete your account?").getWindow().getDecorView(), "Delete account");

        assertNull(server.find("users", "email", "marta@example.com"));
        // The survey answers are looked up by the reason entered above, which ties this record to
        // this test.
        JSONObject answers = server.find("unsubscriptions", "reason", "I changed jobs");
        assertEquals("More rewards", answers.getString("improvements"));
        assertFalse(answers.getBoolean("future"));
        // Reads the intent Robolectric recorded for the screen the app started after deletion.
        assertEquals(LoginActivity.class.getName(), shadowOf(survey).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void surveyWithEmptyAnswersIsNotSent() throws Exception {
        Activity survey = survey("luis@example.com", "pedal5678");
        ((EditText) survey.findViewById(R.id.et_reason)).setText("Too far");

        Ui.tap(survey, "Delete account");

        // Only the reason was filled, so the competition field is expected to carry an error. The
        // missing confirmation dialog and the untouched user show that nothing was sent.
        assertNotNull(((TextInputLayout) survey.findViewById(R.id.input_layout_competition)).getError());
        assertNull(Ui.dialogWith("Do you really want to delete your account?"));
        assertNotNull(server.find("users", "email", "luis@example.com"));
    }

    @Test
    public void leavingMyOrganisationLogsOut() throws Exception {
        Activity edit = editProfile("ana@example.com", "bici1234");

        Ui.tap(edit, "Leave my organisation");
        Ui.tap(Ui.dialogWith("Do you really want to leave your organisation?").getWindow().getDecorView(), "Leave organisation");

        // After leaving, the stored user record is kept but its companies array is empty.
        assertEquals(0, server.find("users", "email", "ana@example.com").getJSONArray("companies").length());
        assertEquals(LoginActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webPageLoadsItsAddress() throws Exception {
        Activity main = Ui.profile("eva@example.com", "ciclo9999");
        Intent intent = new Intent(main, FragmentInsideActivity.class)
                .putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE", "FRAGMENT_TYPE_WEB_VIEW")
                .putExtra(".INTENT_EXTRA_WEB_VIEW_URL", "http://127.0.0.1:8089/dashboard/legal/terms.pdf");
        // Built straight from an intent with the extras the app reads, instead of navigating to
        // it.
        Activity page = Robolectric.buildActivity(FragmentInsideActivity.class, intent).setup().get();
        AppHost.settle();

        assertEquals("http://127.0.0.1:8089/dashboard/legal/terms.pdf", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
