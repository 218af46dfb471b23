/*
 * Builds HTML text for TextViews and WebViews: coloured fragments, parsed HTML set on a view, and
 * a full page around a body.
 */
package es.zenravia.ciclogreen.media.text;

import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.widget.TextView;

import java.util.List;

/**
 * HTML snippets for TextViews and WebViews.
 */
public class HtmlText {

    public static void applyTypeface(Typeface typeface, List<TextView> views) {
        TypefaceCache.applyTypeface(views, typeface);
    }

    /* The text in a font tag of the colour given as "#rrggbb", "rrggbb" or "aarrggbb" */
    public static String colorText(String text, String color) {
        // The leading # is stripped; a null colour gives black.
        String hex = color == null ? "000000" : color.replace("#", "");
        if (hex.length() == 8) {
            // An eight-digit value drops its first two digits, the alpha, since the font tag takes
            // only six: #FF336699 becomes #336699.
            hex = hex.substring(2);
        }
        return "<font color='#" + hex + "'>" + text + "</font>";
    }

    public static void setHtmlText(TextView view, String html) {
        // From Android N the form with flags is used; older versions only have the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            view.setText(Html.fromHtml(html));
        }
    }

    /* A full HTML page around a body fragment, scaled to the device width */
    public static String wrapInHtmlPage(String body) {
        // The viewport meta tag and the image width rule keep the page and its pictures within the
        // screen width.
        return "<html><head><meta charset=\"utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
                + "<style>body{font-family:sans-serif;margin:0;padding:0;}img{max-width:100%;height:auto;}</style>"
                + "</head><body>" + (body == null ? "" : body) + "</body></html>";
    }
}
