/*
 * Asks the user whether to join a shared trip as driver or as passenger, and builds and shows its
 * dialog entirely from the constructor. The constructor inflates the layout, binds the views,
 * applies fonts and the company background colour, wires the two choices and sets the title from
 * type before showing. Each choice hands control back to the ExerciseFragment. Driver starts a
 * trip with a freshly generated code, passenger opens the QR scanner, and both then hide the
 * dialog.
 */
package es.zenravia.ciclogreen.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.activities.ui.ExerciseFragment;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.helpers.QrCodeUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class CarsharingMethodDialog {

    private Dialog dialog;
    private LinearLayout lyDriver, lyPassenger;
    private TextView lblDriver, lblPassenger;
    private ExerciseFragment fragment;
    private BaseActivity activity;
    private TextView titleView, infoView;

    /**
     * Only type 5 and type 16 change the title, to the sharingcar and multifamily strings. Any
     * other value keeps the title set in the layout. bindViews runs first because the later set-up
     * steps read the fields it fills.
     */
    public CarsharingMethodDialog(BaseActivity activity, ExerciseFragment fragment, int type) {
        this.activity = activity;
        this.fragment = fragment;
        this.dialog = DialogFactory.createDialog(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.dialog_carsharing_method);

        this.bindViews();
        this.applyTypefaces();
        this.applyColors();
        this.setListeners();

        if (type == 5) {
            this.titleView.setText(activity.getResources().getString(R.string.sharingcar));
        } else if (type == 16) {
            this.titleView.setText(activity.getResources().getString(R.string.multifamily));
        }

        this.dialog.show();
    }

    private void applyColors() {
        Style style = CGApplication.getInstance().getStyle();
        // Color.parseColor throws IllegalArgumentException when the style's background string is
        // not a colour it can parse. That would abort the constructor before the dialog is shown.
        int colorBackground = Color.parseColor(style.getColorBackground());
        ViewStyler.tintLayoutBackgrounds(colorBackground, this.lyDriver, this.lyPassenger);
    }

    private void bindViews() {
        this.titleView = this.dialog.findViewById(R.id.tv_title);
        this.infoView = this.dialog.findViewById(R.id.tv_info);

        this.lyDriver = this.dialog.findViewById(R.id.ly_driver);
        this.lblDriver = this.dialog.findViewById(R.id.lbl_driver);

        this.lyPassenger = this.dialog.findViewById(R.id.ly_passenger);
        this.lblPassenger = this.dialog.findViewById(R.id.lbl_passenger);
    }

    private void applyTypefaces() {
        this.infoView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));

        this.titleView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));

        this.lblDriver.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
        this.lblPassenger.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
    }

    private void setListeners() {
        this.lyDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap generates its own code, which the fragment receives through
                // startDriverTrip.
                String qrCode = QrCodeUtils.generateRandomCode();
                fragment.startDriverTrip(qrCode);
                // hide() only takes the window off screen; the Dialog is not dismissed, so this
                // instance stays usable.
                dialog.hide();
            }
        });

        this.lyPassenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.openQrScanner();
                dialog.hide();
            }
        });
    }
}
