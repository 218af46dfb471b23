/*
 * Asks whether to repeat a previously saved trip. Choosing repeat loads that trip into the host
 * form through loadParameter and advances; declining finishes the activity, which ends the form
 * there.
 */
package es.zenravia.ciclogreen.carpooling.publish.sections;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingAddFragment;
import es.zenravia.ciclogreen.views.activities.base.AuthenticatedActivity;

import java.util.Arrays;

public class RepeatTripStep {
    CarpoolingAddFragment host;
    /**
     * Set through setSavedTrip and passed unchanged to loadParameter when repeat is tapped, so it
     * must be set before that tap.
     */
    CarPooling savedTrip;
    AuthenticatedActivity activity;

    private TextView tvTitle;
    private LinearLayout btnRepeatTrip;
    private LinearLayout btnNoRepeatTrip;
    private TextView lblRepeatTrip;
    private TextView lblNoRepeatTrip;

    public void setSavedTrip(CarPooling savedTrip) {
        this.savedTrip = savedTrip;
    }

    /**
     * Gives repeat the primary style and the other option the secondary style, regardless of any
     * earlier choice.
     */
    public void updateRepeatSelection() {
        ViewStyler.applyPrimaryButton(btnRepeatTrip, lblRepeatTrip);
        ViewStyler.applySecondaryButton(activity, btnNoRepeatTrip, lblNoRepeatTrip);
    }

    /**
     * Only stores references and finds views; unlike the other steps, it loads no values and sets
     * no button state.
     */
    public void bindViews(View view, CarpoolingAddFragment fragment, AuthenticatedActivity act) {
        host = fragment;
        activity = act;

        tvTitle = view.findViewById(R.id.tv_main_repeat_title);
        btnRepeatTrip = view.findViewById(R.id.btn_repeat_trip);
        btnNoRepeatTrip = view.findViewById(R.id.btn_no_repeat_trip);
        lblRepeatTrip = view.findViewById(R.id.lbl_repeat_trip);
        lblNoRepeatTrip = view.findViewById(R.id.lbl_no_repeat_trip);
    }

    public void applyFonts() {
        tvTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity));
        TypefaceCache.applyTypeface(
                Arrays.asList(lblRepeatTrip, lblNoRepeatTrip),
                TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity)
        );
    }

    public void setListeners() {
        btnRepeatTrip.setOnClickListener(view -> {
            host.loadParameter(savedTrip);
            host.advanceStep(FormStep.REPEAT);
        });
        btnNoRepeatTrip.setOnClickListener(view -> {
            activity.finish();
        });
    }
}
