/*
 * Checks the shared-car flow on the record screen, where the driver's QR code and the passenger's
 * scan both end up as the last track's start address. Before each test FusedLocationHost is reset,
 * location permissions are granted and the user logs in again, so each test starts from the record
 * screen. chooseRole does the steps both roles share: pick sport 5, confirm, tap play, then tap
 * the given role in the dialog that follows.
 */
package es.zenravia.ciclogreen.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import es.zenravia.ciclogreen.AppHost;
import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.HostRunner;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.service.location.FusedLocationHost;
import stubserver.StubServer;

/** A shared car ride, the driver showing a QR code and the passenger scanning it. */
@RunWith(HostRunner.class)
@Config(shadows = {FusedLocationHost.class, FusedLocationHost.Settings.class})
public class CarsharingQrTest {

    private static StubServer server;
    private Activity main;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openRecordScreen() throws Exception {
        FusedLocationHost.reset();
        // Granted before login, so the record flow finds every location permission, background
        // included, already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        main = AppHost.next(AppHost.logIn("ana@example.com", "bici1234"));
    }

    @Test
    public void driverShowsTheQrOfTheTripCode() throws Exception {
        chooseRole(R.id.ly_driver);
        // The drawable is cast to BitmapDrawable, and its pixels are copied row by row with a
        // stride equal to the width into an ARGB array. ZXing converts that array to luminance and
        // binarizes it before decoding.
        Bitmap qr = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.iv_driver_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();

        // The decoded text must be a 12-character code equal to the last track's start address, so
        // the shown QR and the stored trip agree.
        assertEquals(12, code.length());
        assertEquals(code, CGApplication.getInstance().getTrackManager().getLastTrack().getStartAddress());
    }

    @Test
    public void passengerJoinsTheTripScanned() throws Exception {
        chooseRole(R.id.ly_passenger);
        // Choosing passenger starts an activity for result, and its intent is taken from the
        // shadow's queue without running that screen.
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        // The scanner screen is one the app declares, so the system can start it.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", main.getPackageManager().getActivityInfo(scanner.getComponent(), 0).name);
        // The scan comes back in the SCAN_RESULT extra. settle lets the result handler finish
        // before the track is read.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "a1b2c3d4e5f6"));
        AppHost.settle();

        assertEquals("a1b2c3d4e5f6", CGApplication.getInstance().getTrackManager().getLastTrack().getStartAddress());
    }

    /** Picks the shared car in the transport selector, taps start and chooses driver or passenger. */
    private void chooseRole(int role) throws Exception {
        main.findViewById(R.id.ly_method_selector).performClick();
        Dialog selector = ShadowDialog.getLatestDialog();
        ListView list = selector.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are sport numbers, and the row of item 5 is built and clicked to
            // select it.
            if ((Integer) list.getAdapter().getItem(i) == 5) list.getAdapter().getView(i, null, list).performClick();
        }
        selector.findViewById(R.id.btn_success).performClick();
        main.findViewById(R.id.btn_play).performClick();
        // The first settle lets the play tap open the role dialog. The second lets the role's
        // handling finish before the caller reads the screen.
        AppHost.settle();
        ShadowDialog.getLatestDialog().findViewById(role).performClick();
        AppHost.settle();
    }
}
