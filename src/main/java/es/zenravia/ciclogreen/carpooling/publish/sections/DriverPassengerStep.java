/*
 * Shows the choice between driving and travelling as a passenger and records it in host.parameter
 * as a status number. bindViews stores the host and activity, finds the views and styles both
 * buttons from the saved status. setListeners makes either button store its value, advance the
 * form and restyle.
 */
package es.zenravia.ciclogreen.carpooling.publish.sections;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingAddFragment;
import es.zenravia.ciclogreen.views.activities.base.AuthenticatedActivity;

import java.util.Arrays;

public class DriverPassengerStep {
    CarpoolingAddFragment host;
    AuthenticatedActivity activity;

    private TextView tvMainTitle;
    private TextView tvMainInfo;

    private LinearLayout btnDriver;
    private LinearLayout btnPassenger;
    private ImageView ivDriver;
    private ImageView ivPassenger;
    private TextView lblDriver;
    private TextView lblPassenger;

    public void bindViews(View view, CarpoolingAddFragment fragment, AuthenticatedActivity act) {
        host = fragment;
        activity = act;

        tvMainTitle = view.findViewById(R.id.tv_main_passenger_driver_title);
        tvMainInfo = view.findViewById(R.id.tv_main_passenger_driver_info);

        btnDriver = view.findViewById(R.id.btn_driver);
        ivDriver = view.findViewById(R.id.iv_driver);
        lblDriver = view.findViewById(R.id.lbl_driver);
        btnPassenger = view.findViewById(R.id.btn_passenger);
        ivPassenger = view.findViewById(R.id.iv_passenger);
        lblPassenger = view.findViewById(R.id.lbl_passenger);

        updateSelection();
    }

    public void applyFonts() {
        tvMainTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity));
        tvMainInfo.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity));
        TypefaceCache.applyTypeface(
                Arrays.asList(lblDriver, lblPassenger),
                TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity)
        );
    }

    public void setListeners() {
        btnDriver.setOnClickListener(view -> {
            // Status 1 stands for driver and 0 for passenger, matching the branches in
            // updateSelection.
            host.parameter.setStatus(1);
            host.advanceStep(FormStep.DRIVER);
            updateSelection();
        });

        btnPassenger.setOnClickListener(view -> {
            host.parameter.setStatus(0);
            // Both buttons advance with FormStep.DRIVER, so the choice itself travels only through
            // the status.
            host.advanceStep(FormStep.DRIVER);
            updateSelection();
        });
    }

    /**
     * Highlights the button that matches the status and greys the other. Any status other than 0
     * or 1, such as -1, greys both so that neither looks selected.
     */
    public void updateSelection() {
        if (host.parameter.getStatus() == 1) {
            ViewStyler.applyPrimaryButtonWithIcon(btnDriver, lblDriver, ivDriver);
            ViewStyler.applyDisabledBoxWithIcon(activity, btnPassenger, lblPassenger, ivPassenger);
        } else if (host.parameter.getStatus() == 0) {
            ViewStyler.applyDisabledBoxWithIcon(activity, btnDriver, lblDriver, ivDriver);
            ViewStyler.applyPrimaryButtonWithIcon(btnPassenger, lblPassenger, ivPassenger);
        } else {
            ViewStyler.applyDisabledBoxWithIcon(activity, btnPassenger, lblPassenger, ivPassenger);
            ViewStyler.applyDisabledBoxWithIcon(activity, btnDriver, lblDriver, ivDriver);
        }
    }
}
