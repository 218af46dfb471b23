/*
 * Shows the legal terms-of-use dialog, which loads the terms page into a WebView and offers accept
 * and cancel buttons. If the company being registered has a style, the accept button and title
 * banner follow that style; otherwise the default primary button style is used. Each button first
 * calls its own listener and then cancels the dialog, so callers learn of the choice before the
 * dialog closes.
 */
package es.zenravia.ciclogreen.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.model.company.CompanyToRegister;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class TermsOfUseDialog {

    /**
     * company must be non-null because its style is read directly; both listeners must be non-null
     * or their button click throws.
     */
    public static void showTermsOfUse(final BaseActivity activity, CompanyToRegister company,
                                      final OnActionListener acceptListener,
                                      final OnActionListener cancelListener) {
        // Create dialog layout
        final Dialog dialog = DialogFactory.createLegalDialog(activity, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, R.layout.dialog_terms_of_use_legal);

        // Layout
        ImageView titleImage        = dialog.findViewById(R.id.iv_title);
        // The page loads asynchronously after loadUrl returns, so the dialog may appear before the
        // terms text is ready.
        WebView textWebView         = dialog.findViewById(R.id.webView);
        TextView cancelLabel        = dialog.findViewById(R.id.lbl_cancel);
        LinearLayout cancelLayout   = dialog.findViewById(R.id.ly_cancel);
        TextView acceptLabel        = dialog.findViewById(R.id.lbl_action);
        LinearLayout acceptLayout   = dialog.findViewById(R.id.ly_action);

        // Allow javascript and disable zoombuttons
        WebSettings webSettings = textWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);

        // Load url
        textWebView.loadUrl("https://www.mobilityapp.example/terms_app");

        // Set text buttons
        acceptLabel.setText(activity.getResources().getString(R.string.accepts_terms));
        cancelLabel.setText(activity.getResources().getString(R.string.cancel_s));

        // If the company provided a specific style, apply it
        if(company.getStyle() != null) {
            // Get company style
            Style style  = company.getStyle();

            // Get colors
            int primary_color = Color.parseColor(style.getColorBackground());
            // Color.parseColor throws IllegalArgumentException on a color string it cannot parse,
            // which stops the dialog from being shown.
            int text_color    = Color.parseColor(style.getColorText());

            // Get image
            ImageLoader.loadDefaultCompanyImage(activity, titleImage, company.getStyle().getBanner());

            // Apply colors
            ViewStyler.setBackgroundResources(R.drawable.button_primary, acceptLayout);
            // The button_primary drawable is set first so this tint applies to that background
            // rather than to the layout's original one.
            ViewStyler.tintBackground(primary_color, acceptLayout);
            // Only the accept label takes the company text color; the cancel label keeps its
            // layout color.
            ViewStyler.tintTexts(text_color, acceptLabel);
        }
        else {
            // Default button style
            ViewStyler.applyPrimaryButton(acceptLayout, acceptLabel);
        }

        // Apply fonts
        acceptLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf",
                            activity.getApplicationContext()));
        cancelLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF",
                activity.getApplicationContext()));

        // Add listeners for the different buttons
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel listener runs before cancel(), so it sees the dialog still open; if
                // it throws, the dialog stays on screen.
                cancelListener.onAction();
                dialog.cancel();
            }
        });
        acceptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptListener.onAction();
                // cancel() closes the dialog after accepting too, so the dialog's cancel handling
                // runs for both buttons.
                dialog.cancel();
            }
        });

        // Show it
        dialog.show();
    }

}
