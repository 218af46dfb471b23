/*
 * Follows the settings menu to the FAQ, the tutorial and the legal notice, with every path
 * starting from one user's profile through the settings helper. The FAQ and the tutorial open as
 * new activities read with AppHost.next. The legal notice is a dialog whose button starts a
 * viewing intent. The PDF test then downloads that intent's address to check that the file is
 * really served.
 */
package es.zenravia.ciclogreen.fragments.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.net.URL;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import stubserver.StubServer;

/** The FAQ, the tutorial and the legal documents, from the settings menu. */
@RunWith(HostRunner.class)
public class SettingsPagesTest {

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
     * Logs in, taps Settings on the profile and returns the settings screen that opens.
     */
    private static Activity settings() throws Exception {
        Activity main = Ui.profile("luis@example.com", "pedal5678");
        Ui.tap(main, "Settings");
        return AppHost.next(main);
    }

    @Test
    public void faqQuestionOpensItsAnswer() throws Exception {
        Activity settings = settings();
        Ui.tap(settings, "FAQ");
        Activity faq = AppHost.next(settings);

        ExpandableListView list = faq.findViewById(R.id.expandableListView);
        // Clicks flat position 1 of the list before the question is tapped, so that the question
        // row is on screen; Ui.find skips views that are not shown.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Ui.tap(faq, "How do I get a reward?");

        assertNotNull(Ui.dialogWith("Open the Rewards tab, pick a reward you have enough cycles for and redeem it."));
    }

    @Test
    public void tutorialPagesMoveWithTheArrowsAndClose() throws Exception {
        Activity settings = settings();
        Ui.tap(settings, "Tutorial");
        Activity tutorial = AppHost.next(settings);
        ViewPager pager = tutorial.findViewById(R.id.view_pager);

        tutorial.findViewById(R.id.ly_right_button).performClick();
        AppHost.settle();
        // One tap on the right arrow moves the pager from page 0 to page 1.
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(Ui.find(pager, "Each sustainable kilometre earns you cycles."));

        tutorial.findViewById(R.id.tutorial_close_button).performClick();
        AppHost.settle();
        // isFinishing becomes true once the activity calls finish, which is what closing is
        // expected to do.
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void legalNoticeOpensItsPdf() throws Exception {
        Activity settings = settings();
        Ui.tap(settings, "Legal terms");
        TextView legal = Ui.dialogWith("Legal notice").findViewById(R.id.tv_legal_general);
        assertEquals("Legal notice", legal.getText().toString());

        Ui.dialogWith("Legal notice").findViewById(R.id.btn_legal_general_more_info).performClick();

        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Opens the address the app handed to the viewer and reads its first four bytes, which in
        // a PDF file are the %PDF signature.
        try (InputStream pdf = new URL(open.getDataString()).openStream()) {
            assertEquals("%PDF", new String(pdf.readNBytes(4)));
        }
    }
}
