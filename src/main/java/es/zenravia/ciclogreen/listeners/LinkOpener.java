package es.zenravia.ciclogreen.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import es.zenravia.ciclogreen.helpers.ErrorLogger;

/**
 * Opens a web address in the browser.
 */
public class LinkOpener {

    public static void open(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
