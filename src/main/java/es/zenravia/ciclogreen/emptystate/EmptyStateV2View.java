/*
 * Manages an empty-list panel inside a fragment's view. The constructor looks up the panel, its
 * title and its action button. When the panel is present it sets the regular Poppins font, applies
 * the primary button style and hides the panel. Callers then set the texts and the click handler
 * through showMessage and show or hide the panel with setContainerVisibility, because showMessage
 * does not change visibility itself.
 */
package es.zenravia.ciclogreen.emptystate;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.group.base.BaseFragment;

/**
 * Clase que representa un control para gestionar estados vacíos de lista
 */

public class EmptyStateV2View {

    private BaseFragment owner;

    private LinearLayout container;
    private TextView titleView;

    private LinearLayout actionLayout;
    private TextView actionLabel;

    public EmptyStateV2View(BaseFragment owner, View view) {
        this.owner = owner;

        container = (LinearLayout) view.findViewById(R.id.ly_no_items_find_v2);
        titleView = (TextView) view.findViewById(R.id.tv_no_items_find_v2);

        actionLayout = (LinearLayout) view.findViewById(R.id.btn_action);
        actionLabel = (TextView) view.findViewById(R.id.lbl_action);

        // The lookups always run, but fonts, button style and hiding only run when the given view
        // contains the panel.
        if (container != null) {
            applyFonts();
            applyButtonStyle();
            hide();
        }
    }

    public void setContainerVisibility(int visibility) {
        container.setVisibility(visibility);
    }

    void applyButtonStyle() {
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
     * textMessage and textButton are string resource ids resolved through the owner fragment; the
     * new listener replaces any earlier one on the button.
     */
    public void showMessage(int textMessage, int textButton, View.OnClickListener listener) {
        titleView.setText(owner.getString(textMessage));
        actionLabel.setText(owner.getString(textButton));
        actionLayout.setOnClickListener(listener);
    }
}
