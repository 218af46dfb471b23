/*
 * Runs the seat-count step of the carpool publishing form. Four round buttons store 1, 2, 3 or 4
 * seats in the presenter's shared parameter object, restyle the buttons so only the chosen one is
 * highlighted, and re-check the next button. bindViews must run first, because applyTypefaces and
 * setClickListeners use the fields it fills. bindViews ends by calling refreshSeats, which
 * restores the highlight from whatever count the parameter already holds, so an earlier choice
 * reappears when the step is shown again. The next button moves on only when a count above zero is
 * stored; otherwise it shows an error message.
 */
package es.zenravia.ciclogreen.carpooling.publish.sections;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingAddFragment;
import es.zenravia.ciclogreen.views.activities.base.AuthenticatedActivity;

import java.util.Arrays;
import java.util.List;

public class SeatsSelectorHolder {

    private TextView seatsTitleText;
    private TextView seatsInfoText;
    private RelativeLayout seatButton1;
    private RelativeLayout seatButton2;
    private RelativeLayout seatButton3;
    private RelativeLayout seatButton4;
    private TextView seatLabel1;
    private TextView seatLabel2;
    private TextView seatLabel3;
    private TextView seatLabel4;
    private LinearLayout seatsNextButton;
    private ImageView seatsNextIcon;

    AuthenticatedActivity activity;
    CarpoolingAddFragment presenter;

    // Enables the next button only once a seat count has been chosen
    private boolean validateSeats() {
        // Only a count above zero passes. The buttons store only 1 to 4, so a stored 0 keeps the
        // step invalid.
        boolean valid = presenter.parameter.getSeats() > 0;
        presenter.setStepState(valid, seatsNextButton, seatsNextIcon);
        return valid;
    }

    /**
     * Puts all four buttons in the unselected dark style. Callers highlight one button after this
     * call, so the order matters: highlighting before the reset would be undone.
     */
    private void resetSeatButtons() {
        ViewStyler.applyCircleDarkText(activity, seatButton1, seatLabel1);
        ViewStyler.applyCircleDarkText(activity, seatButton2, seatLabel2);
        ViewStyler.applyCircleDarkText(activity, seatButton3, seatLabel3);
        ViewStyler.applyCircleDarkText(activity, seatButton4, seatLabel4);
    }

    /**
     * presenter and activity must be stored before refreshSeats runs, because it reads
     * presenter.parameter and passes activity to the styler.
     */
    public void bindViews(final View rootView, final CarpoolingAddFragment presenter, AuthenticatedActivity activity) {
        this.presenter = presenter;
        this.activity = activity;

        seatsTitleText = rootView.findViewById(es.zenravia.ciclogreen.R.id.tv_main_seats_title);
        seatsInfoText = rootView.findViewById(es.zenravia.ciclogreen.R.id.tv_main_seats_info);
        seatButton1 = rootView.findViewById(es.zenravia.ciclogreen.R.id.btn_seats_1);
        seatButton2 = rootView.findViewById(es.zenravia.ciclogreen.R.id.btn_seats_2);
        seatButton3 = rootView.findViewById(es.zenravia.ciclogreen.R.id.btn_seats_3);
        seatButton4 = rootView.findViewById(es.zenravia.ciclogreen.R.id.btn_seats_4);
        seatLabel1 = rootView.findViewById(es.zenravia.ciclogreen.R.id.lbl_seats_1);
        seatLabel2 = rootView.findViewById(es.zenravia.ciclogreen.R.id.lbl_seats_2);
        seatLabel3 = rootView.findViewById(es.zenravia.ciclogreen.R.id.lbl_seats_3);
        seatLabel4 = rootView.findViewById(es.zenravia.ciclogreen.R.id.lbl_seats_4);
        seatsNextButton = rootView.findViewById(es.zenravia.ciclogreen.R.id.btn_seats_next);
        seatsNextIcon = rootView.findViewById(es.zenravia.ciclogreen.R.id.iv_seats_next);

        // Syncs the view with the stored count. For example, a stored 3 leaves buttons 1, 2 and 4
        // dark, highlights button 3 and marks the step valid.
        refreshSeats();
    }

    /**
     * Depends on bindViews having filled the text fields. The title is set in semibold, the info
     * text in regular, and all four seat labels in bold.
     */
    public void applyTypefaces() {
        seatsTitleText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity));
        seatsInfoText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity));

        List<TextView> textViews = Arrays.asList(seatLabel1, seatLabel2, seatLabel3, seatLabel4);
        TypefaceCache.applyTypeface(textViews, TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity));
    }

    public void setClickListeners() {
        seatsNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateSeats also refreshes the next button's state, so a tap with 0 seats
                // keeps the step marked invalid and shows the error message.
                if (validateSeats())
                    presenter.advanceStep(FormStep.SEATS);
                else
                    activity.showMessage(activity.getResources().getString(R.string.err_carpooling_add_carseats_wrong), null);
            }
        });

        seatButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four seat handlers follow the same order: store the count, reset every
                // button, highlight their own, revalidate. For example, tapping 2 after 4 stores
                // 2, darkens button 4, highlights button 2, and validates because 2 is above 0.
                presenter.parameter.setSeats(1);
                resetSeatButtons();
                ViewStyler.applyCirclePrimaryText(seatButton1, seatLabel1);
                validateSeats();
            }
        });

        seatButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.parameter.setSeats(2);
                resetSeatButtons();
                ViewStyler.applyCirclePrimaryText(seatButton2, seatLabel2);
                validateSeats();
            }
        });

        seatButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.parameter.setSeats(3);
                resetSeatButtons();
                ViewStyler.applyCirclePrimaryText(seatButton3, seatLabel3);
                validateSeats();
            }
        });

        seatButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.parameter.setSeats(4);
                resetSeatButtons();
                ViewStyler.applyCirclePrimaryText(seatButton4, seatLabel4);
                validateSeats();
            }
        });
    }

    /**
     * Counts outside 1 to 4, such as 0, match no branch, so every button stays dark.
     */
    public void refreshSeats() {
        resetSeatButtons();
        if (presenter.parameter.getSeats() == 1)
            ViewStyler.applyCirclePrimaryText(seatButton1, seatLabel1);
        else if (presenter.parameter.getSeats() == 2)
            ViewStyler.applyCirclePrimaryText(seatButton2, seatLabel2);
        else if (presenter.parameter.getSeats() == 3)
            ViewStyler.applyCirclePrimaryText(seatButton3, seatLabel3);
        else if (presenter.parameter.getSeats() == 4)
            ViewStyler.applyCirclePrimaryText(seatButton4, seatLabel4);
        // Runs on every refresh so the next button's state follows the stored count, not whatever
        // it showed before.
        validateSeats();
    }
}
