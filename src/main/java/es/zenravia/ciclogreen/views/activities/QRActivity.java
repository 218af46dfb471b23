/*
 * Hosts a continuous barcode scanner view and a button that opens a separate scan screen. onCreate
 * binds the views, starts continuous decoding on barcodeView, sets the label's font and style, and
 * wires its click to scanLauncher. The scan launched that way returns through handleScanResult,
 * which only reports the outcome by log and toast. The CaptureManager created in startScanning is
 * shared state that every lifecycle override forwards to, each guarded for null so nothing happens
 * before it exists.
 */
package es.zenravia.ciclogreen.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;
import com.journeyapps.barcodescanner.CaptureManager;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;
import es.zenravia.ciclogreen.views.widgets.bars.FullToolbar;

import java.util.List;

public class QRActivity extends BaseActivity {

    private DecoratedBarcodeView barcodeView;
    private CaptureManager scanner;
    /**
     * When true, onBackPressed and the toolbar up arrow leave the activity open; it starts false.
     */
    private boolean backLocked;

    /**
     * Registered as a field initializer because the activity result API needs registration before
     * the activity is started; every result is routed to handleScanResult.
     */
    private final ActivityResultLauncher<ScanOptions> scanLauncher = registerForActivityResult(
            new ScanContract(),
            result -> handleScanResult(result)
    );

    private void handleScanResult(ScanIntentResult result) {
        // Null contents means no code was read: with no original intent it was a plain cancel, and
        // with the MISSING_CAMERA_PERMISSION extra the camera was refused; any other original
        // intent gets no message.
        if (result.getContents() == null) {
            Intent originalIntent = result.getOriginalIntent();
            if (originalIntent == null) {
                AppLog.debug("MainActivity", "Cancelled scan");
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else if (originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                AppLog.debug("MainActivity", "Cancelled scan due to missing camera permission");
                Toast.makeText(this, "Cancelled due to missing camera permission", Toast.LENGTH_LONG).show();
            }
        } else {
            AppLog.debug("MainActivity", "Scanned:" + result.getContents());
            Toast.makeText(this, "Scanned: " + result.getContents(), Toast.LENGTH_LONG).show();
        }
    }

    private TextView actionLabel;
    private LinearLayout actionLayout;

    void startScanning(Bundle savedInstanceState) {
        // Kept in scanner so the lifecycle overrides below can reach it; savedInstanceState is not
        // passed on here.
        scanner = new CaptureManager(this, barcodeView);
        barcodeView.setStatusText(getResources().getString(R.string.carsharing_scan_qr));

        // decodeContinuous reports every decoded code without stopping the camera, so each result
        // is only logged, a null text being logged as cancelled.
        barcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                if (result.getText() == null) {
                    AppLog.debug("AAAAA","Cancelled");
                } else {
                    AppLog.debug("AAAAA","Scanned: " + result.getText());
                }
            }

            @Override
            public void possibleResultPoints(List resultPoints) {
                // Delegates to the interface's default method, so result points are not drawn or
                // used here.
                BarcodeCallback.super.possibleResultPoints(resultPoints);
            }
        });
    }

    void applyActionStyle(){
        ViewStyler.applyPrimaryButton(actionLayout, actionLabel);
    }

    void applyFont(){
        actionLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getApplicationContext()));
    }

    void setupScanButton(){
        actionLabel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prompt reuses the status text string, rotation is allowed and the beep is
                // off; the launched scan's result arrives in handleScanResult.
                ScanOptions scanOptions = new ScanOptions();
                scanOptions.setPrompt(getResources().getString(R.string.carsharing_scan_qr));
                scanOptions.setOrientationLocked(false);
                scanOptions.setBeepEnabled(false);
                scanLauncher.launch(scanOptions);
            }
        });
    }

    /**
     * Do Opcional setup Once the View is created
     */
    void setupOptional() {
    }

    @Override
    public void onBackPressed() {
        if (!backLocked) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout is inflated before super.onCreate runs, and every view lookup below comes
        // after both.
        setContentView(R.layout.activity_qr);
        super.onCreate(savedInstanceState);
        findViewById((R.id.content_frame));

        new FullToolbar(this);

        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        actionLayout = findViewById(R.id.ly_action);
        actionLabel = findViewById(R.id.lbl_action);
        // The label shows the cancel string, while setupScanButton below makes its click launch a
        // new scan.
        actionLabel.setText(getResources().getString(R.string.cancel));

        // Must follow the barcodeView lookup because startScanning dereferences it; applyFont,
        // setupScanButton and applyActionStyle likewise need actionLabel and actionLayout assigned
        // above.
        startScanning(savedInstanceState);

        applyFont();

        setupScanButton();

        applyActionStyle();
        setupOptional();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scanner != null)
            scanner.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // barcodeView gets the key first and the default handling runs only if it does not
            // consume it; any exception falls back to the default handling alone.
            return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        } catch (Exception ex) {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (scanner != null)
            scanner.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scanner != null)
            scanner.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (scanner != null)
            scanner.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Reuses the back handling, so backLocked also blocks the up arrow; true marks the
        // navigation as handled.
        onBackPressed();
        return true;
    }
}
