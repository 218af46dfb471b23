/*
 * Sets up the no-network panel of an authenticated activity. It finds the title, icon and retry
 * button in the activity's own layout and applies the bold Poppins font. It then styles the button
 * with the primary style, tints the icon with the scheme's primary colour and makes a tap on retry
 * call the activity's retryConnection. Unlike the empty-state views it never shows or hides the
 * panel, and the container is looked up only as a local that is not kept.
 */
package es.zenravia.ciclogreen.emptystate;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.views.activities.base.AuthenticatedActivity;

/**
 * Clase que representa un control para gestionar el estado de "no red"/reintentar
 */

public class NoNetworkView {
    private AuthenticatedActivity owner;

    private TextView titleView;
    private ImageView iconView;

    private LinearLayout actionLayout;
    private TextView actionLabel;

    public NoNetworkView(AuthenticatedActivity owner) {
        this.owner = owner;

        LinearLayout container = (LinearLayout) this.owner.findViewById(R.id.ly_no_network);
        titleView = (TextView) this.owner.findViewById(R.id.tv_no_network);
        iconView = (ImageView) this.owner.findViewById(R.id.iv_no_network);

        actionLayout = (LinearLayout) this.owner.findViewById(R.id.btn_retry);
        actionLabel = (TextView) this.owner.findViewById(R.id.lbl_retry);

        // Se aplican las fuentes
        applyFonts();

        // Se aplica el tema
        applyTheme();

        // Accion de retry
        bindRetry();

    }

    void applyTheme() {

        // The colour string from the current scheme is parsed once and used only for the icon
        // tint; the button gets its colours from ViewStyler.
        int primary = Color.parseColor(CGApplication.getInstance().getColorScheme().getPrimaryColor());

        // Boton retry
        ViewStyler.applyPrimaryButton(
                actionLayout,
                actionLabel);

        // Icono de no red
        ViewStyler.tintImages(
                primary
                , iconView);



    }

    void applyFonts() {
        titleView.setTypeface(
                TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", owner)
        );

        actionLabel.setTypeface(
                TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", owner)
        );
    }

    void bindRetry() {
        // The retry listener is attached only when the layout has a retry button; otherwise the
        // panel has no click action.
        if (actionLayout != null) {

            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.retryConnection();
                }
            });
        }
    }
}
