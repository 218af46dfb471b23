/*
 * Builds dialogs with no title and a transparent window background that show a layout resource at
 * a set window size. The full-screen variants start from the platform's no-title full-screen
 * theme, and every path goes through create.
 */
package es.zenravia.ciclogreen.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Dialogs without a title bar showing a layout at a given width and height.
 */
public class DialogFactory {

    public static Dialog createDialog(Activity activity, int width, int height, int layout) {
        return create(new Dialog(activity), width, height, layout);
    }

    public static Dialog createCustomDialog(Activity activity, int width, int height, int layout) {
        return createDialog(activity, width, height, layout);
    }

    public static Dialog createFullScreenDialog(Activity activity, int width, int height, int layout) {
        return create(new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), width, height, layout);
    }

    public static Dialog createLegalDialog(Activity activity, int width, int height, int layout) {
        return createFullScreenDialog(activity, width, height, layout);
    }

    private static Dialog create(Dialog dialog, int width, int height, int layout) {
        // The title feature must be requested before setContentView, which Android otherwise
        // rejects.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background and corners show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Width and height are pixel sizes or LayoutParams constants such as MATCH_PARENT;
            // they are applied after the content so they replace the dialog's default size.
            window.setLayout(width, height);
        }
        return dialog;
    }
}
