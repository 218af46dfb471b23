/*
 * Fills booking screen widgets from booking data: button style and label, state icon, status
 * message and whether the code input is shown, tariff labels and a booking summary. The icon and
 * action text both switch on the same BookingHelper.bookingState code, so a given booking gets a
 * matching icon and button. Styling goes through ViewStyler, and strings come from the activity's
 * resources.
 */
package es.zenravia.ciclogreen.helpers;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.booking.calendar.BookingHelper;
import es.zenravia.ciclogreen.data.booking.BookingAsset;
import es.zenravia.ciclogreen.data.booking.BookingDate;

public class BookingViewHelper {
	
	/**
	 * Available bookings get a primary-style button to book. Unavailable ones get a
	 * secondary-style button offering to look at available options.
	 */
	public static void setBookingAction(Activity activity, LinearLayout actionLayout, TextView actionText, boolean isAvailable) {
        if (isAvailable) {
            ViewStyler.applyPrimaryButton(actionLayout, actionText);
            actionText.setText(activity.getString(R.string.booking));
        } else {
            ViewStyler.applySecondaryButton(activity, actionLayout, actionText);
            actionText.setText(activity.getString(R.string.booking_look_availables));
        }
    }

    /**
     * State 1 shows a close icon on a black circle. State 2 shows a reload icon on grey, and state
     * 3 shows it on the primary colour. For any other code the previous image and style stay on
     * the view.
     */
    public static void setBookingIcon(BookingDate bookingDate, Activity activity, LinearLayout actionLayout, ImageView actionImage) {
        switch (BookingHelper.bookingState(bookingDate)) {
            case 1:
                actionImage.setImageResource(R.drawable.ic_close);
                ViewStyler.applyCircleBlackIcon(activity, actionLayout, actionImage);
                break;
            case 2:
                actionImage.setImageResource(R.drawable.ic_reload);
                ViewStyler.applyCircleGreyIcon(activity, actionLayout, actionImage);
                break;
            case 3:
                actionImage.setImageResource(R.drawable.ic_reload);
                ViewStyler.applyCirclePrimaryIcon(actionLayout, actionImage);
                break;
        }
    }

    /**
     * Uses the same state codes as setBookingIcon. State 1 offers a cancel and state 2 a
     * give-back, both in dark buttons; state 3 offers booking again in the primary style. Other
     * values change nothing.
     */
    public static void setBookingActionText(BookingDate bookingDate, Activity activity, LinearLayout actionLayout, TextView actionText) {
        switch (BookingHelper.bookingState(bookingDate)) {
            case 1:
                ViewStyler.applyDarkButton(activity, actionLayout, actionText);
                actionText.setText(activity.getString(R.string.booking_cancel));
                break;
            case 2:
                ViewStyler.applyDarkButton(activity, actionLayout, actionText);
                actionText.setText(activity.getString(R.string.booking_giveback));
                break;
            case 3:
                ViewStyler.applyPrimaryButton(actionLayout, actionText);
                actionText.setText(activity.getString(R.string.booking_again));
                break;
        }
    }

    /**
     * Each of the four ending statuses sets its message and hides the code input. Any other status
     * only makes the input visible and leaves codeView's text as it was. The status must be
     * non-null, since equals is called on it.
     */
    public static void setBookingStatusText(BookingDate bookingDate, Activity activity, LinearLayout codeInputLayout, TextView codeView) {
        if (bookingDate.getStatus().equals("cancel")) {
            codeView.setText(activity.getResources().getString(R.string.booking_code_cancelled_user));
            codeInputLayout.setVisibility(View.GONE);
        } else if (bookingDate.getStatus().equals("finished")) {
            codeView.setText(activity.getResources().getString(R.string.booking_code_finished));
            codeInputLayout.setVisibility(View.GONE);
        } else if (bookingDate.getStatus().equals("inactive")) {
            codeView.setText(activity.getResources().getString(R.string.booking_code_cancelled_saas));
            codeInputLayout.setVisibility(View.GONE);
        } else if (bookingDate.getStatus().equals("giveback")) {
            codeView.setText(activity.getResources().getString(R.string.booking_code_giveback_user));
            codeInputLayout.setVisibility(View.GONE);
        } else {
            codeInputLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The max-days label joins the number, a space and the localized days word, for example 7
     * followed by the days string.
     */
    public static void setTariffLabels(BookingAsset tariff, Activity activity, TextView tariffLabel, TextView maxDaysLabel) {
        tariffLabel.setText(tariff.getName());
        maxDaysLabel.setText(tariff.getMaxDaysAllowed() + " " + activity.getResources().getString(R.string.days));
    }

    /**
     * The period shows the start and return dates, both formatted dd/MM/yyyy and joined by " - ".
     */
    public static void setBookingDetails(BookingDate bookingDate, Activity activity, TextView reservation, TextView reservationCode, TextView period) {
        reservation.setText(bookingDate.getAsset().getName());
        reservationCode.setText(bookingDate.getConfirmationCode());
        period.setText( DateUtils.formatDate(bookingDate.getStartDate(), "dd/MM/yyyy") + " - " +
                DateUtils.formatDate(bookingDate.getReturnDate(), "dd/MM/yyyy"));
    }
}
