/*
 * Builds, fills and shows a confirmation dialog for an existing booking as soon as it is
 * constructed, with the asset's name, image and start to return date range. The caller supplies
 * the title and action button texts and an OnActionListener that runs when the action button is
 * pressed; both buttons then hide the dialog. It uses the same layout as DateConfirmDialog and
 * makes the title block visible.
 */
package es.zenravia.ciclogreen.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.model.CommonItem;
import es.zenravia.ciclogreen.data.booking.BookingDate;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class BookingInfoDialog {

    private Dialog dialog;
    private BaseActivity activity;
    private BookingDate booking;
    private OnActionListener listener;

    private TextView nameView;
    private TextView dateView;
    private ImageView imageView;
    private ImageView dateIcon;
    private LinearLayout actionLayout;
    private LinearLayout cancelLayout;
    private TextView actionLabel;
    private TextView cancelLabel;

    private LinearLayout titleLayout;
    private TextView titleView;

    /**
     * titleResId and actionResId are string resource ids. The dialog is shown before the
     * constructor returns, so callers need no separate show call.
     */
    public BookingInfoDialog(BaseActivity activity, BookingDate booking, OnActionListener listener,
                             int titleResId, int actionResId) {
        this.activity = activity;
        this.booking = booking;
        this.listener = listener;

        // Must run before bindViews, which looks up every view in this dialog.
        dialog = DialogFactory.createDialog(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.layout.dialog_booking_date_confirm);

        bindViews();
        applyFonts();
        applyColors();
        setupListeners();
        fillData();

        // The title block is made visible here; DateConfirmDialog, which shares the layout, leaves
        // it untouched.
        titleLayout.setVisibility(View.VISIBLE);
        titleView.setText(activity.getResources().getString(titleResId));
        // Replaces the default booking_confirm text set in bindViews, so this line must stay after
        // bindViews.
        actionLabel.setText(activity.getResources().getString(actionResId));

        dialog.show();
    }

    private void applyColors() {
        int color = Color.parseColor(CGApplication.getInstance().getAppConfig().getMainColor());

        ViewStyler.tintImages(color, dateIcon);
        // applyPrimaryButton styles the action button and its label; the title text gets the main
        // color tint.
        ViewStyler.applyPrimaryButton(actionLayout, actionLabel);

        ViewStyler.tintTexts(color, titleView);
    }

    private void bindViews() {
        titleLayout = dialog.findViewById(R.id.ly_title);
        titleView = dialog.findViewById(R.id.tv_title);
        nameView = dialog.findViewById(R.id.tv_name);
        dateView = dialog.findViewById(R.id.tv_date);
        imageView = dialog.findViewById(R.id.iv_image);
        dateIcon = dialog.findViewById(R.id.iv_date);
        actionLayout = dialog.findViewById(R.id.ly_action);
        actionLabel = dialog.findViewById(R.id.lbl_action);
        actionLabel.setText(activity.getResources().getString(R.string.booking_confirm));
        cancelLayout = dialog.findViewById(R.id.ly_cancel);
        cancelLabel = dialog.findViewById(R.id.lbl_cancel);
    }

    private void fillData() {
        CommonItem asset = booking.getAsset();

        nameView.setText(asset.getName());
        // Both dates use the dd/MM/yyyy pattern and are joined by a dash, giving the booked range
        // from start to return.
        dateView.setText(DateUtils.formatDate(booking.getStartDate(), "dd/MM/yyyy") +
                " - " + DateUtils.formatDate(booking.getReturnDate(), "dd/MM/yyyy"));
        ImageLoader.loadDefaultBookingImage(activity, imageView, asset.getImage());
    }

    private void applyFonts() {
        titleView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
        nameView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
        dateView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        actionLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
        cancelLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
    }

    private void setupListeners() {
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog is hidden; hide keeps the Dialog object
                // instead of dismissing it.
                listener.onAction();
                dialog.hide();
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hide();
            }
        });
    }
}
