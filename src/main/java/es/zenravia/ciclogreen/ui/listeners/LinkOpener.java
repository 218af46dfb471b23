/*
 * Turns an address that may lack a scheme into a browser view intent and starts it from any
 * context.
 */
package es.zenravia.ciclogreen.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web link in the browser. Links without a scheme are opened as http.
 */
public class LinkOpener {

    public static void open(Context context, String url) {
        // A null or empty url does nothing.
        if (url == null || url.isEmpty()) {
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the call work from a context that is not an activity, such as the
        // application or a service.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(browserIntent);
    }
}
