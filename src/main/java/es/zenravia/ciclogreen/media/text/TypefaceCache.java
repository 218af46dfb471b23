/*
 * Keeps one typeface per asset path for the whole process, so each font file is read once and then
 * reused by every caller.
 */
package es.zenravia.ciclogreen.media.text;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Typefaces loaded from the app's assets (for example fonts/Poppins/POPPINS-REGULAR.TTF), each
 * loaded once.
 */
public class TypefaceCache {

    /**
     * Shared by all threads and guarded by synchronizing on the map itself.
     */
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    public static Typeface loadTypeface(String path, Context context) {
        // Lookup and insert run under one lock, so two threads asking for the same new path load
        // it only once.
        synchronized (CACHE) {
            Typeface typeface = CACHE.get(path);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), path);
                } catch (RuntimeException e) {
                    // A missing font leaves the default typeface
                    typeface = Typeface.DEFAULT;
                }
                // The fallback is cached too, so a missing font is not retried on every call.
                CACHE.put(path, typeface);
            }
            return typeface;
        }
    }

    public static Typeface getTypeface(String path, Context context) {
        return loadTypeface(path, context);
    }

    public static void applyTypeface(List<TextView> views, Typeface typeface) {
        for (TextView view : views) {
            // Null entries in the list are skipped.
            if (view != null) {
                view.setTypeface(typeface);
            }
        }
    }
}
