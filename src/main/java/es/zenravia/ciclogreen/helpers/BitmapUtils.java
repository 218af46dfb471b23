/*
 * Loads an image from a content Uri as a Bitmap scaled down for memory, using the two-pass
 * BitmapFactory pattern. The first pass reads only the bounds, a power-of-two sample size is
 * picked from them, and a second stream does the real decode. calculateInSampleSize offers a
 * separate ratio-based sample size from options already filled with bounds.
 */
package es.zenravia.ciclogreen.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import es.zenravia.ciclogreen.CGApplication;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * Scales by the larger side only, rounded, so the result need not be a power of two. Example:
     * 4000x3000 with a 800x600 request uses the width, so 4000/800 gives 5. If neither side
     * exceeds the request, the result is 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize;

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width < height) {
                inSampleSize = Math.round((float)height / (float)reqHeight);
            } else {
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                inSampleSize = widthRatio;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(Uri uri) throws FileNotFoundException {

        int imageHeight;
        int imageWidth;
        int inSampleSize = 1;

        //Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The content stream is read once for bounds and cannot be rewound, so a second stream is
        // opened for the decode below.
        InputStream boundsStream = CGApplication.getInstance().getApplicationContext().getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            closeQuietly(boundsStream);
        }

        imageWidth = options.outWidth;
        imageHeight = options.outHeight;

        //Find the biggest power-of-two inSampleSize that keeps both dimensions at 800 or more.
        while ((imageWidth /= 2) >= 800 && (imageHeight /= 2) >= 800) {
            inSampleSize *= 2;
        }

        //Real Decode
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = inSampleSize;
        InputStream decodeStream = CGApplication.getInstance().getApplicationContext().getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(decodeStream, null, o2);
        } finally {
            closeQuietly(decodeStream);
        }
    }

    /**
     * Errors on close are swallowed, so they do not hide the decoded result or an exception
     * already leaving the try block.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
