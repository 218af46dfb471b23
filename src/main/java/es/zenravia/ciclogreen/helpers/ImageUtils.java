/*
 * Offers the shared image loader under the name ImageUtils.ImageLoader, adding no behaviour.
 */
package es.zenravia.ciclogreen.helpers;

/**
 * Gives imageloading.ImageLoader under the name ImageUtils.ImageLoader.
 */
public class ImageUtils {

    public static class ImageLoader extends es.zenravia.ciclogreen.imageloading.ImageLoader {
    }
}
