/*
 * Manages an empty-list panel with a message, an icon and an optional action button inside a
 * fragment's view. The constructor finds the views and, only if the panel exists, sets fonts,
 * tints the icon with the scheme's primary colour, styles the button and hides the panel.
 * showMessage sets the text and icon and hides the button, so showAction has to be called after it
 * for a button to appear. Visibility of the whole panel is left to setContainerVisibility.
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
import es.zenravia.ciclogreen.group.base.BaseFragment;

/**
 * Clase que representa un control para gestionar estados vacíos de lista
 */

public class EmptyStateView {

    private BaseFragment owner;

    private LinearLayout container;
    private TextView titleView;
    private ImageView iconView;

    private LinearLayout actionLayout;
    private TextView actionLabel;

    public EmptyStateView(BaseFragment owner, View view) {
        this.owner = owner;

        container = (LinearLayout) view.findViewById(R.id.ly_no_items_find);
        titleView = (TextView) view.findViewById(R.id.tv_no_items_find);
        iconView = (ImageView) view.findViewById(R.id.iv_no_items);

        actionLayout = (LinearLayout) view.findViewById(R.id.btn_action_simple);
        actionLabel = (TextView) view.findViewById(R.id.lbl_action_simple);

        if (container != null) {
            applyFonts();
            applyTheme();
            hide();
        }
    }

    public void setContainerVisibility(int visibility) {
        container.setVisibility(visibility);
    }

    /**
     * The primary colour arrives as a string from the current colour scheme and is turned into an
     * int by Color.parseColor, which throws if the string is not a colour it can parse.
     */
    void applyTheme() {

        // Icono del estado vacío
        ViewStyler.tintImages(
                Color.parseColor(CGApplication.getInstance().getColorScheme().getPrimaryColor())
                , iconView);

        // Botones de acción
        ViewStyler.applyPrimaryButton(
                actionLayout,
                actionLabel);
    }

    void applyFonts() {
        titleView.setTypeface(
                TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", owner.getContext())
        );

        actionLabel.setTypeface(
                TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", owner.getContext())
        );
    }

    void hide() {
        container.setVisibility(View.GONE);
    }

    /**
     * Both arguments are resource ids: a string for the message and a drawable for the icon.
     * Hiding the action here means every new message starts without a button.
     */
    public void showMessage(int textMessage, int drawableIcon) {
        titleView.setText(owner.getString(textMessage));
        iconView.setImageResource(drawableIcon);

        actionLayout.setVisibility(View.GONE);
    }

    /**
     * The button is shown in the same call that sets its text and listener, so a later showMessage
     * call hides it again.
     */
    public void showAction(int textButton, View.OnClickListener listener) {
        actionLabel.setText(owner.getString(textButton));
        actionLayout.setOnClickListener(listener);

        actionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the action button only; the empty-state message stays as it is.
     */
    public void setButtonsVisibility(int visibility) {
        actionLayout.setVisibility(visibility);
    }
}
