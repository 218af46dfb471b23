/*
 * Callback that receives the content Uri a camera picture will be saved to, before capture starts.
 */
package es.zenravia.ciclogreen.helpers;

import android.net.Uri;

/**
 * Told the Uri a camera picture will be written to, before the camera starts.
 */
public interface ImageResultListener {
    void onImageReady(Uri uri);
}
