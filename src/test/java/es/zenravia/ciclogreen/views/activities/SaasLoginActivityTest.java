/*
 * Tests signing in through a company's web page: setup gives GreenCorp a login_url, and the helper
 * goes from LoginActivity's register button through the company list to SaasLoginActivity. There
 * it checks that the WebView loaded that URL, then feeds a made-up page to the HtmlViewer
 * JavaScript interface by reflection. The JSON in the page decides whether MainActivity starts
 * with the user stored, or an authentication-failed dialog shows.
 */
package es.zenravia.ciclogreen.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import stubserver.StubServer;

/** Signing in through a company's own web login page. */
@RunWith(HostRunner.class)
public class SaasLoginActivityTest {

    private static final String LOGIN_PAGE = "https://sso.greencorp.example/login";
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // Set before any activity is built, so the company list and SaasLoginActivity already see
        // this URL, which the helper later compares with the WebView's last loaded URL.
        server.find("companies", "name", "GreenCorp").put("login_url", LOGIN_PAGE);
        // Called here, before any screen is built.
        AppHost.bindServices();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the company's web login from the sign-up list and hands the page the company's site shows to the app's bridge, as its page script does. */
    private SaasLoginActivity signInOnThePage(String page) throws Exception {
        LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        Activity list = AppHost.next(login);
        SaasLoginActivity saas = (SaasLoginActivity) Screens.tapRow(list, R.id.rv_recyclerView, "GreenCorp");
        WebView web = saas.findViewById(R.id.webView);
        assertEquals(LOGIN_PAGE, shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("HtmlViewer");
        // The bridge's class is known only at runtime, and getMethod finds only public methods;
        // setAccessible lets invoke succeed even when the declaring class itself is not public.
        java.lang.reflect.Method showHtml = bridge.getClass().getMethod("showHTML", String.class);
        showHtml.setAccessible(true);
        showHtml.invoke(bridge, page);
        AppHost.settle();
        return saas;
    }

    @Test
    public void pageWithTheUserOpensMain() throws Exception {
        SaasLoginActivity saas = signInOnThePage("<html><body>{\"id\": 101, \"email\": \"ana@example.com\"}</body></html>");

        Intent next = shadowOf(saas).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ana@example.com", CGApplication.getInstance().getUser().getEmail());
    }

    @Test
    public void unknownUserIsRefused() throws Exception {
        // Same id but another email: expected to be refused, with no activity started and no user
        // stored.
        SaasLoginActivity saas = signInOnThePage("<html><body>{\"id\": 101, \"email\": \"luis@example.com\"}</body></html>");

        assertEquals(saas.getString(R.string.ws_error_authentication_failed), Screens.dialogMessage());
        assertNull(shadowOf(saas).getNextStartedActivity());
        assertNull(CGApplication.getInstance().getUser());
    }
}
