/*
 * Draws a string as a 200x200 QR code into an ImageView with ZXing, swapping a progress layout's
 * visibility around the attempt, and hands out random codes of length 12 from IdGenerator.
 */
package es.zenravia.ciclogreen.helpers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class QrCodeUtils {

    public static void showQrCode(String data, ImageView imgQrCode, LinearLayout progressLayout) {

        // The progress layout is hidden before encoding and shown again only if encoding throws.
        // On failure the image view keeps whatever it showed before.
        progressLayout.setVisibility(View.GONE);

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {

            BitMatrix bitMatrix = multiFormatWriter.encode(data, BarcodeFormat.QR_CODE, 200, 200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            imgQrCode.setImageBitmap(bitmap);

        } catch (WriterException e) {
            progressLayout.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    public static String generateRandomCode() {
        return IdGenerator.generateId(12);
    }

}
