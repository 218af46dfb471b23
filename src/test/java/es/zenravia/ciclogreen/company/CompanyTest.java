/*
 * Checks the company home and the screens its menu opens, reading each screen as one string of
 * visible texts joined by " | " and matching runs of it against the server's figures. home logs in
 * and opens the first tab, and section taps a menu row by position and builds the screen that the
 * tap starts. Tests that need other data change the server's stored JSON in place or stop the
 * server. They put things back in a finally block, because one server serves every test of the
 * class.
 */
package es.zenravia.ciclogreen.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import stubserver.StubServer;

/** The company home, its statistics, rankings, a department's figures, news and legal terms. */
@RunWith(HostRunner.class)
public class CompanyTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() { server = StubServer.start(); }

    @AfterClass
    public static void stopServer() { server.stop(); }

    /** Logs in, opens the company tab and closes the legal terms preview the home shows first. */
    private static Activity home(String email, String password) throws Exception {
        Activity main = AppHost.next(AppHost.logIn(email, password));
        Screens.tab(main, 0);
        return main;
    }

    /** Taps the company menu entry at pos and opens the screen it starts. */
    private static Activity section(Activity home, int pos) throws Exception {
        // Rows are counted from the top of the menu list, and the tests below use 1 for
        // statistics, 2 for user ranking, 3 for group ranking and 4 for news.
        Screens.tapRow(home, R.id.rv_recyclerView, pos);
        return Screens.next(home);
    }

    @Test
    public void homeShowsTheCompanyTotalsAndMyRows() throws Exception {
        String texts = Screens.texts(home("ana@example.com", "bici1234"));
        // 3 members; 196 km, 524 cycles of Ana's and 1215 of her department, all time
        assertTrue(texts, texts.startsWith("3 | Participants | 196 | Kilometres"));
        // Each run is matched as a whole, so any change of order or of a label between two values
        // fails the check.
        assertTrue(texts, texts.contains("Ana García | 71 km | 524 | Your position | Madrid Hq | 141 km | 1215"));
    }

    @Test
    public void statisticsOfTheMonth() throws Exception {
        String texts = Screens.texts(section(home("ana@example.com", "bici1234"), 1));
        assertTrue(texts, texts.contains("946 | Cycles | 119 | Kilometres | 13 kg | CO2 | 22 | Activities | 3 | Participants"));
        assertTrue(texts, texts.contains("Modal split | Electric scooter | 4 km | 2 Activities | 18 Cycles | Cycling | 52 km"));
    }

    @Test
    public void rankingOfUsersWithMyPosition() throws Exception {
        String texts = Screens.texts(section(home("ana@example.com", "bici1234"), 2));
        // Ana appears twice, first in her own position row and then at her place in the list
        // between Marta and Luis.
        assertTrue(texts, texts.contains("Your position | Ana García | 39 km | 309 | Marta López | 55.5 | 544 | Ana García | 39 | 309 | Luis Martín | 24.9 | 93"));
    }

    @Test
    public void aFailedRankingRequestIsToldToTheUser() throws Exception {
        Activity home = home("ana@example.com", "bici1234");
        // With the server stopped, the ranking request fails and the server error toast must be
        // shown. A new server is started in finally so the following tests have one to call.
        server.stop();
        try {
            Activity ranking = section(home, 2);
            assertEquals(ranking.getString(R.string.ws_error_server), ShadowToast.getTextOfLatestToast());
        } finally {
            server = StubServer.start();
        }
    }

    @Test
    public void rankingOfGroupsOpensADepartment() throws Exception {
        Activity ranking = section(home("ana@example.com", "bici1234"), 3);
        assertTrue(Screens.texts(ranking), Screens.texts(ranking).contains("Madrid Hq | 94.6 | 853 | Barcelona Office | 24.9 | 93"));
        // Row 1 is the second group, Barcelona Office, and its own screen must then show that
        // group's totals.
        Screens.tapRow(ranking, R.id.rv_recyclerView, 1);
        String group = Screens.texts(Screens.next(ranking));
        assertTrue(group, group.contains("Barcelona Office | 261 | Cycles | 55 | Kilometres"));
        assertTrue(group, group.contains("1 | Participants"));
    }

    @Test
    public void newsListAndAnItem() throws Exception {
        Activity news = section(home("ana@example.com", "bici1234"), 4);
        assertTrue(Screens.texts(news), Screens.texts(news).contains("Pinned | Bike week starts on Monday | 2 days ago | Latest news | New bike parking | 9 days ago | Carpooling is open"));
        Screens.tapRow(news, R.id.rv_recyclerView, 1);
        assertTrue(Screens.texts(Screens.next(news)).contains("Carpooling is open | 20 days ago"));
    }

    @Test
    public void aNewsItemWithoutImageShowsTheDefaultImage() throws Exception {
        // The image is removed from the stored news item so its detail has none to show. finally
        // puts the same value back into that item.
        JSONArray news = server.find("companies", "name", "GreenCorp").getJSONArray("news");
        JSONObject item = null;
        for (int i = 0; i < news.length(); i++) if (news.getJSONObject(i).getString("title").equals("Carpooling is open")) item = news.getJSONObject(i);
        Object image = item.remove("image");
        try {
            Activity list = section(home("ana@example.com", "bici1234"), 4);
            Screens.tapRow(list, R.id.rv_recyclerView, 1);
            ImageView picture = Screens.next(list).findViewById(R.id.iv_image);
            // getCreatedFromResId gives the resource the shown drawable was built from, so the
            // default news image is checked by its id.
            assertEquals(R.drawable.default_news, shadowOf(picture.getDrawable()).getCreatedFromResId());
        } finally {
            item.put("image", image);
        }
    }

    @Test
    public void acceptingTheLegalTermsRecordsItOnTheServerAndHere() throws Exception {
        // Without inline terms the dialogs show the company's PDF, downloaded from the server.
        JSONObject warnings = server.find("companies", "name", "GreenCorp").getJSONObject("warnings");
        // The removed HTML is put back in finally, so later tests get the inline terms again.
        Object html = warnings.remove("warningHtmlContent");
        try {
            Activity home = home("ana@example.com", "bici1234");
            // The first dialog is the preview, and its Next makes the PDF be saved in the app's
            // documents folder under the name cicloPDF.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
            AppHost.settle();
            File pdf = new File(home.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "cicloPDF");
            // ISO-8859-1 maps every byte to exactly one char, so the raw PDF bytes can be searched
            // for a text fragment without decoding errors.
            assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("(GreenCorp"));

            Dialog terms = ShadowDialog.getLatestDialog();
            terms.findViewById(R.id.btn_accept_terms).performClick();
            AppHost.settle();
            JSONObject ana = server.find("users", "email", "ana@example.com");
            // Acceptance must be stored on the user's record under the terms id with the value
            // "1", and also kept in the app's company services.
            assertEquals("1", ana.getJSONObject("accepted_legal").getString("7d2f6a10-1c1e-4b7e-9a55-0f3a2b9c1001"));
            assertTrue(CGApplication.getInstance().getCompany().getServices().isLegalAccepted());
            // Once accepted, the dialog must be closed. Opening the company tab again must not
            // show a new dialog, so the latest shown dialog is still the accepted one.
            assertFalse(terms.isShowing());
            Screens.tab(home, 0);
            assertEquals(terms, ShadowDialog.getLatestDialog());
        } finally {
            warnings.put("warningHtmlContent", html);
        }
    }

    @Test
    public void aCompanyWithoutTermsAsksForNone() throws Exception {
        home("eva@example.com", "ciclo9999");
        // Eva's company has no terms, so none of the dialogs shown may contain the preview's Next
        // button.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertNull(d.findViewById(R.id.btn_next));
    }
}
