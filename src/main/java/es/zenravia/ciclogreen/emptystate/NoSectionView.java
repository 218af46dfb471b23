/*
 * Sets up the "section not available" panel of an authenticated activity. It finds a title, a
 * message, an icon and a contact button in the activity's layout. It uses bold Poppins for the
 * title and contact label and regular Poppins for the message, tints the contact label with the
 * scheme's secondary colour and makes the contact button open the support section. The container
 * and icon are kept only as locals, and setTitle and setMessage change the texts at any time after
 * construction.
 */
package es.zenravia.ciclogreen.emptystate;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.views.activities.base.AuthenticatedActivity;

/**
 * Clase que representa un control para gestionar el estado de "sección no disponible"
 */

public class NoSectionView {

    private TextView messageView;

    private AuthenticatedActivity owner;

    private LinearLayout contactLayout;

    private TextView titleView;

    private TextView contactLabel;

    public NoSectionView(AuthenticatedActivity owner) {
        this.owner = owner;
        LinearLayout container = (LinearLayout) this.owner.findViewById(R.id.ly_no_section_enable);


        titleView = (TextView) this.owner.findViewById(R.id.tv_no_section_enable_title);

        messageView = (TextView) this.owner.findViewById(R.id.tv_no_section_enable);
        ImageView iconView = (ImageView) this.owner.findViewById(R.id.iv_no_section_enable);

        contactLayout = (LinearLayout) this.owner.findViewById(R.id.btn_contact);
        contactLabel = (TextView) this.owner.findViewById(R.id.lbl_contact);

        // Se aplican las fuentes
        applyFonts();

        // Se aplica el tema
        applyTheme();

        // Accion de contacto
        bindContact();

    }

    /**
     * Only the contact label is tinted, using the secondary colour where the other panels use the
     * primary one; the icon gets no tint and the button gets no primary style.
     */
    void applyTheme() {

        int secondary = Color.parseColor(CGApplication.getInstance().getColorScheme().getSecondaryColor());

        ViewStyler.tintTexts(
                secondary
                , contactLabel);
    }

    void applyFonts() {
        titleView.setTypeface(
                TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", owner)
        );

        messageView.setTypeface(
                TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", owner)
        );

        contactLabel.setTypeface(
                TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", owner)
        );
    }

    /**
     * The contact listener is attached only when the layout has a contact button.
     */
    void bindContact() {
        if (contactLayout != null) {
            // A tap opens the support section by passing the owner activity and the support
            // fragment type key to FragmentNavigator.
            contactLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inicializa la sección de soporte
                    FragmentNavigator.startFragmentActivity(owner, "FRAGMENT_TYPE_SUPPORT");
                }
            });
        }
    }

    /**
     * message is a string resource id resolved through the owner activity; the text replaces
     * whatever the layout defined.
     */
    public void setMessage(int message) {
        messageView.setText(owner.getString(message));
    }

    /**
     * title is a string resource id; the bold font set at construction stays in place.
     */
    public void setTitle(int title) {
        titleView.setText(owner.getString(title));
    }
}
