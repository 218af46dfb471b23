/*
 * Gives the shared image loader under this package, and loads a logo from a URL, falling back to
 * the app's title drawable when the URL fails.
 */
package es.zenravia.ciclogreen.helpers;

import android.content.Context;
import android.widget.ImageView;

import es.zenravia.ciclogreen.R;

/**
 * imageloading.ImageLoader under the helpers name, plus loading of a logo image.
 */
public class AvatarLoader extends es.zenravia.ciclogreen.imageloading.ImageLoader {

    /* Loads a logo to an imageView, with the title image when the URL fails */
    public static void loadImage(Context context, ImageView imageView, String url) {
        loadImage(context, imageView, url, R.drawable.ciclogreen_title);
    }

    /**
     * Lets callers refer to the shared loader as AvatarLoader.ImageLoader; it adds no behaviour of
     * its own.
     */
    public static class ImageLoader extends es.zenravia.ciclogreen.imageloading.ImageLoader {
    }
}
