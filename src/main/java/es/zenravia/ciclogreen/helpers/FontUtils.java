/*
 * Offers the typeface cache and the HTML text helpers from media.text under this package.
 * loadTypeface forwards to the shared cache, so both paths share one set of loaded fonts.
 */
package es.zenravia.ciclogreen.helpers;

import android.content.Context;
import android.graphics.Typeface;

/**
 * media.text.TypefaceCache and HtmlText under the helpers name.
 */
public class FontUtils {

    public static Typeface loadTypeface(String path, Context context) {
        return es.zenravia.ciclogreen.media.text.TypefaceCache.loadTypeface(path, context);
    }

    /**
     * Adds nothing; it exists only so the cache can be named through FontUtils.
     */
    public static class TypefaceCache extends es.zenravia.ciclogreen.media.text.TypefaceCache {
    }

    public static class HtmlText extends es.zenravia.ciclogreen.media.text.HtmlText {
    }
}
