/*
 * Builds, fills and shows a confirmation dialog for a new booking of an asset as soon as it is
 * constructed. It displays either a list of single dates or a start to end range. On confirm it
 * passes the asset, both range ends and the date list unchanged to the BookingListener. Cancel and
 * a tap on the ly_out layout only hide the dialog.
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
import es.zenravia.ciclogreen.core.screens.booking.callback.BookingListener;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.data.booking.BookingAsset;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateConfirmDialog {

    private Dialog dialog;
    private BaseActivity activity;
    private BookingListener controller;
    private BookingAsset booking;

    private TextView nameView;
    private TextView dateView;
    private ImageView imageView;
    private ImageView dateIcon;
    private LinearLayout actionLayout;
    private LinearLayout cancelLayout;
    private TextView actionLabel;
    private TextView cancelLabel;

    /**
     * A booking is either a range given by startDate and endDate or a list of single dates. The
     * constructor replaces these defaults, so dates may end up null.
     */
    private Date startDate = null;
    private Date endDate = null;
    private List<Date> dates = new ArrayList<>();

    public DateConfirmDialog(BaseActivity activity, BookingListener controller, BookingAsset booking,
                             Date startDate, Date endDate, List<Date> dates) {
        this.activity = activity;
        this.controller = controller;
        this.booking = booking;

        this.startDate = startDate;
        this.endDate = endDate;
        this.dates = dates;

        // Must run before bindViews, which looks up every view in this dialog.
        dialog = DialogFactory.createDialog(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.layout.dialog_booking_date_confirm);

        bindViews();
        applyFonts();
        applyColors();
        setupListeners();
        fillData();

        dialog.show();
    }

    private void applyColors() {
        int color = Color.parseColor(CGApplication.getInstance().getAppConfig().getMainColor());

        ViewStyler.tintImages(color, dateIcon);
        ViewStyler.applyPrimaryButton(actionLayout, actionLabel);
    }

    private void bindViews() {
        nameView = dialog.findViewById(R.id.tv_name);
        dateView = dialog.findViewById(R.id.tv_date);
        imageView = dialog.findViewById(R.id.iv_image);
        dateIcon = dialog.findViewById(R.id.iv_date);
        actionLayout = dialog.findViewById(R.id.ly_action);
        actionLabel = dialog.findViewById(R.id.lbl_action);
        // Here the action label is always the booking_confirm string.
        actionLabel.setText(activity.getResources().getString(R.string.booking_confirm));
        cancelLayout = dialog.findViewById(R.id.ly_cancel);
        cancelLabel = dialog.findViewById(R.id.lbl_cancel);

        // Tapping the ly_out layout hides the dialog, the same as cancel.
        LinearLayout out = dialog.findViewById(R.id.ly_out);
        out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hide();
            }
        });
    }

    private void fillData() {
        nameView.setText(booking.getName());

        // A non-empty dates list takes precedence over the range. If the list is empty or null and
        // either range end is null, the date text stays as the layout set it.
        if (dates == null || dates.isEmpty()) {
            if (startDate != null && endDate != null) {
                dateView.setText(DateUtils.formatDate(startDate, "dd/MM/yyyy") +
                        " - " +
                        DateUtils.formatDate(endDate, "dd/MM/yyyy"));
            }
        } else {
            String datesString = "";
            for (Date date : dates) {
                // Each date is written in the dd MMM pattern and prefixed with a comma and a
                // space; for dates d1 and d2 this builds ", d1, d2".
                datesString += ", " + DateUtils.formatDate(date, "dd MMM");
            }

            // Drops the first character, the leading comma, so ", d1, d2" becomes " d1, d2".
            datesString = datesString.substring(1);
            dateView.setText(datesString);
        }

        ImageLoader.loadDefaultBookingImage(activity, imageView, booking.getImage());
    }

    private void applyFonts() {
        nameView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
        dateView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        actionLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
        cancelLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
    }

    private void setupListeners() {
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four values are passed whichever form was displayed, and the callback runs
                // before the dialog is hidden.
                controller.onBookingChanged(booking, startDate, endDate, dates);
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
