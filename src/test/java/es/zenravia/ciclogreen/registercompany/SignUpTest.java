/*
 * Walks through sign-up: searching the company list, validating an e-mail, creating an account in
 * a company subgroup, and joining a company from its preview with a code. Each test gets a fresh
 * stub server, so users created here do not leak into other tests. Screens open from the login
 * screen's register button, and rows are opened with tapRow. Results are read from the server's
 * records and from the next started activity. Most actions go through tap, which settles after the
 * click so the requests finish before assertions.
 */
package es.zenravia.ciclogreen.registercompany;

import static es.zenravia.ciclogreen.views.activities.Screens.dialogMessage;
import static es.zenravia.ciclogreen.views.activities.Screens.get;
import static es.zenravia.ciclogreen.views.activities.Screens.tapRow;
import static es.zenravia.ciclogreen.views.activities.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.model.company.CompanyToRegister;
import es.zenravia.ciclogreen.views.activities.LoginActivity;
import es.zenravia.ciclogreen.views.activities.MainActivity;
import stubserver.StubServer;

/** Finding a company, its preview, e-mail validation, creating an account, joining a company. */
@RunWith(HostRunner.class)
public class SignUpTest {

    /**
     * Fresh per test, because two tests create users and the others expect those users to be
     * absent.
     */
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        // Needed because these tests build LoginActivity directly instead of going through logIn.
        AppHost.bindServices();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Activity companyList() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        // The register button starts the company list; next returns that started screen.
        return AppHost.next(login);
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * Settling after every tap lets searches, requests and dialogs finish before the test reads
     * them.
     */
    private static void tap(Activity activity, int view) throws InterruptedException {
        activity.findViewById(view).performClick();
        AppHost.settle();
    }

    private static String startedScreen(Activity activity) {
        // Uses peek, so the started intent stays queued for a later next call.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // Strips the package and appends the fragment-type extra; for example, MainActivity with
        // no extra gives "MainActivity null".
        return next == null ? null : next.getComponent().getClassName().replaceAll(".*\\.", "") + " " + next.getStringExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE");
    }

    @Test
    public void searchNarrowsTheCompanyList() throws Exception {
        Activity list = companyList();
        RecyclerView recycler = list.findViewById(R.id.rv_recyclerView);
        // Both seeded companies show before any search.
        assertEquals(2, recycler.getAdapter().getItemCount());

        type(list, R.id.et_code, "green");
        // The search runs on tapping the code box, not while typing.
        tap(list, R.id.ly_code);

        assertEquals(1, recycler.getAdapter().getItemCount());
        assertTrue(texts(list.getWindow().getDecorView()).contains("GreenCorp"));

        // The lowercase query still finds "Ciudad Activa", so matching must ignore case.
        type(list, R.id.et_code, "ciudad activa");
        tap(list, R.id.ly_code);

        assertEquals(1, recycler.getAdapter().getItemCount());
        assertTrue(texts(list.getWindow().getDecorView()).contains("Ciudad Activa"));
    }

    @Test
    public void newEmailIsValidatedBeforeRegistering() throws Exception {
        Activity validation = tapRow(companyList(), R.id.rv_recyclerView, "Ciudad Activa");
        type(validation, R.id.et_email, "nueva@example.com");
        // For a new address, the first action shows the check-email panel and hides the e-mail
        // login panel, starting no screen.
        tap(validation, R.id.ly_action);

        assertEquals(View.VISIBLE, validation.findViewById(R.id.ly_check_email).getVisibility());
        assertEquals(View.GONE, validation.findViewById(R.id.ly_login_email).getVisibility());
        assertNull(shadowOf(validation).peekNextStartedActivity());

        // The second action goes on to registration, carrying the e-mail over.
        tap(validation, R.id.ly_action);
        Activity register = AppHost.next(validation);
        EditText email = register.findViewById(R.id.et_email);
        assertEquals("nueva@example.com", email.getText().toString());
        // The e-mail is disabled, so the validated address cannot be changed.
        assertFalse(email.isEnabled());
    }

    @Test
    public void newAccountJoinsTheChosenSubgroupAndOpensMain() throws Exception {
        // Tapping GreenCorp opens the registration form directly, without the e-mail step.
        Activity register = tapRow(companyList(), R.id.rv_recyclerView, "GreenCorp");
        type(register, R.id.et_name, "Nora");
        type(register, R.id.et_email, "nora@example.com");
        type(register, R.id.et_password, "pedales22");
        type(register, R.id.et_code, "ANY");
        tap(register, R.id.ly_group);
        // Picks the second entry of the subgroup dialog.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        // Clears the password to show the field error, then types it back.
        type(register, R.id.et_password, "");
        tap(register, R.id.ly_action);
        assertEquals(register.getString(R.string.err_msg_password), ((TextInputLayout) register.findViewById(R.id.input_layout_password)).getError());
        type(register, R.id.et_password, "pedales22");
        tap(register, R.id.ly_check_privacypolicy);

        // Only the privacy box is ticked, so the terms check fails and nothing is sent.
        tap(register, R.id.ly_action);
        assertEquals(register.getString(R.string.err_legal_data), dialogMessage());
        // find returns null when no record matches, showing no user was created.
        assertNull(server.find("users", "email", "nora@example.com"));

        tap(register, R.id.ly_check_termsofuse);
        tap(register, R.id.ly_action);
        JSONObject user = server.find("users", "email", "nora@example.com");
        // The chosen subgroup is stored as the user's first subgroup.
        assertEquals("b1000000-0000-4000-8000-000000000003", user.getJSONArray("subgroups").getString(0));
        assertEquals("MainActivity null", startedScreen(register));
    }

    @Test
    public void previewLeadsToJoiningWithTheCompanyCode() throws Exception {
        // The preview item is built from the server's own company-info response, so it matches the
        // stored company.
        CompanyToRegister activa = new CompanyToRegister(new JSONObject(get("/dashboard/api/companyinfo/2")));
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE", "FRAGMENT_TYPE_COMPANY_PREVIEW")
                .putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", activa);
        // Built with the preview fragment type, as the app does when it opens a company's page.
        LoginActivity preview = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        tap(preview, R.id.btn_go_to_login);
        assertEquals("LoginActivity FRAGMENT_TYPE_COMPANY_LOGIN", startedScreen(preview));

        Activity join = AppHost.next(preview);
        type(join, R.id.et_email, "luis@example.com");
        type(join, R.id.et_password, "pedal5678");
        type(join, R.id.et_code, "WRONG");
        tap(join, R.id.ly_check_privacypolicy);
        tap(join, R.id.ly_check_termsofuse);
        // Ticking the boxes shows a dialog; its action is tapped to close it before submitting.
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_action).performClick();
        tap(join, R.id.ly_action);
        // A wrong company code shows the validation error and starts no screen.
        assertEquals(join.getString(R.string.err_validation_code), dialogMessage());
        assertNull(shadowOf(join).peekNextStartedActivity());

        // The error dialog is dismissed, so the next check reads only the later result.
        ShadowDialog.getLatestDialog().dismiss();
        type(join, R.id.et_code, "ACTIVA24");
        tap(join, R.id.ly_action);
        // Joining adds the company to the existing user's companies, found by its uuid.
        assertTrue(server.find("users", "email", "luis@example.com").getJSONArray("companies").toString().contains(activa.getUuid()));
        assertEquals("MainActivity null", startedScreen(join));
    }
}
