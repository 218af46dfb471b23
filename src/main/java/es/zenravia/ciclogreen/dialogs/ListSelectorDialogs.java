package es.zenravia.ciclogreen.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;
import es.zenravia.ciclogreen.model.company.Company;
import es.zenravia.ciclogreen.adapters.SportSelectorAdapter;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * This class encapsulates a number of different dialogs that display an option list to the user.
 */
public class ListSelectorDialogs {

    /**
     * Set dialog texts fonts, bottom buttons style and listeners.
     */
    private static void styleDialogButtons(final BaseActivity activity,
                                           final Dialog dialog, final OnActionListener callback) {
        // Layout
        TextView titleView          = dialog.findViewById(R.id.tv_title);
        // Both selector layouts must contain all these ids; a missing one causes a
        // NullPointerException when fonts are set.
        TextView subtitleView       = dialog.findViewById(R.id.tv_subtitle);
        LinearLayout cancelLayout   = dialog.findViewById(R.id.ly_cancel);
        TextView cancelLabel        = dialog.findViewById(R.id.lbl_cancel);
        LinearLayout successLayout  = dialog.findViewById(R.id.btn_success);
        TextView successLabel       = dialog.findViewById(R.id.lbl_success);

        // Apply fonts
        titleView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity));
        subtitleView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity));
        cancelLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity));
        successLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity));

        // Apply style
        ViewStyler.applyPrimaryButton(successLayout, successLabel);
        // Success uses the primary style and cancel the secondary one, so the confirm action
        // stands out.
        ViewStyler.applySecondaryButton(activity, cancelLayout, cancelLabel);

        // Bind listeners
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel dismisses without calling the callback; only the success button reports a
                // result.
                dialog.dismiss();
            }
        });

        // The callback is invoked before dismiss, so the caller can still read the dialog's
        // current selection.
        successLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handle the result
                callback.onAction();

                // Close the dialog
                dialog.dismiss();
            }
        });
    }

    /**
     * Display a dialog with a list of the available sports.
     *
     * @param activity      The parent activity.
     * @param title         The title of the dialog.
     * @param subtitle      The subtitle of the dialog, or null to hide it.
     * @param allSelected   Whether the "All sports" option should be available.
     * @param callback      The callback invoked when the user confirms the dialog.
     * @return              A reference to the dialog that was generated.
     */
    public static Dialog showSportSelector(final BaseActivity activity, String title,
                                           String subtitle, boolean allSelected,
                                           final OnActionListener callback) {

        // Create dialog layout
        final Dialog dialog = DialogFactory.createDialog(activity, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, R.layout.dialog_list_selector_sport);

        // Apply styles and bind listeners for the accept/cancel buttons
        ListSelectorDialogs.styleDialogButtons(activity, dialog, callback);

        // Layout
        TextView dialogTitle    = dialog.findViewById(R.id.tv_title);
        TextView dialogSubtitle = dialog.findViewById(R.id.tv_subtitle);
        ListView listview       = dialog.findViewById(R.id.listview);

        // Set title and subtitle
        dialogTitle.setText(title);
        // A null subtitle hides the view entirely; an empty string still shows it with no text.
        if(subtitle != null) {
            dialogSubtitle.setVisibility(View.VISIBLE);
            dialogSubtitle.setText(subtitle);
        } else {
            dialogSubtitle.setVisibility(View.GONE);
        }

        // Initialize the data
        List<Integer> sportsAvailable = new ArrayList<>();

        // List the available sports depending on active company settings
        if(CGApplication.getInstance().getCompany() != null) {
            // Fill from company settings
            Company company = CGApplication.getInstance().getCompany();

            // The order of these checks sets the list order the user sees; each number is the
            // sport code handed to the adapter.
            if(company.getSportSettings().isCyclingEnabled())
                sportsAvailable.add(2);
            if(company.getSportSettings().isWalkingEnabled())
                sportsAvailable.add(0);
            if(company.getSportSettings().isBusEnabled())
                sportsAvailable.add(6);
            if(company.getSportSettings().isEbikeEnabled())
                sportsAvailable.add(7);
            // The "all sports" option (5) needs both the company setting and the caller's
            // allSelected flag.
            if(company.getSportSettings().isAllSportsEnabled() && allSelected)
                sportsAvailable.add(5);
            if(company.getSportSettings().isRollerskatesEnabled())
                sportsAvailable.add(10);
            if(company.getSportSettings().isSkateboardEnabled())
                sportsAvailable.add(11);
            if(company.getSportSettings().isPublicBikeEnabled())
                sportsAvailable.add(12);
            if(company.getSportSettings().isTrainEnabled())
                sportsAvailable.add(3);
            if(company.getSportSettings().isCarEnabled())
                sportsAvailable.add(1);
            if(company.getSportSettings().isScooterEnabled())
                sportsAvailable.add(8);
            if(company.getSportSettings().isEscooterEnabled())
                sportsAvailable.add(9);
            if(company.getSportSettings().isMotorbikeEnabled())
                sportsAvailable.add(14);
            if(company.getSportSettings().isCustomSportEnabled())
                sportsAvailable.add(15);
            if(company.getSportSettings().isPublicScooterEnabled())
                sportsAvailable.add(16);
        }
        else {
            // Add the default transport methods
            sportsAvailable.add(2);
            // Without a company the same leading sports appear in the same order, with 5 included
            // only when allSelected is set.
            sportsAvailable.add(0);
            sportsAvailable.add(6);
            sportsAvailable.add(7);
            if(allSelected)
                sportsAvailable.add(5);
            sportsAvailable.add(10);
            sportsAvailable.add(11);
            sportsAvailable.add(12);
            sportsAvailable.add(3);
            sportsAvailable.add(1);
        }

        // If the company has a custom transport method, it gets added last
        Company company = CGApplication.getInstance().getCompany();
        // The custom transport (13) is checked apart from the block above, so it always lands at
        // the end of the list.
        if(company != null && company.getCustomTransportSettings().isEnabled()) {
            sportsAvailable.add(13);
        }

        // Finally, set the adapter
        listview.setAdapter(new SportSelectorAdapter(activity, sportsAvailable));

        // Show
        dialog.show();

        // The dialog is returned so the caller can reach its list or close it.
        return dialog;
    }


    /**
     * Display a dialog with only the transport methods that are allowable depending on the given
     * tracked activity information.
     *
     * @param activity          The parent activity.
     * @param originalSession   The tracked activity for which we wish to select a transport method.
     * @param callback          The listener to handle the user event when completed.
     * @return                  A reference to the dialog that has been created.
     */
    public static Dialog showTransportSelector(final BaseActivity activity, final TrackedActivity originalSession,
                                               final OnActionListener callback) {

        // Create dialog layout
        final Dialog dialog = DialogFactory.createDialog(activity, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, R.layout.dialog_list_selector_sport);

        // Apply styles and bind listeners for the accept/cancel buttons
        ListSelectorDialogs.styleDialogButtons(activity, dialog, callback);

        // Layout
        TextView titleView      = dialog.findViewById(R.id.tv_title);
        // Both title and subtitle are fixed strings here, and the subtitle is always shown.
        TextView subtitleView   = dialog.findViewById(R.id.tv_subtitle);
        ListView listview       = dialog.findViewById(R.id.listview);

        titleView.setText(activity.getResources().getString(R.string.update_transport_method_choose));
        subtitleView.setText(activity.getResources().getString(R.string.update_transport_method_advert_small));
        subtitleView.setVisibility(View.VISIBLE);

        // Calculate session speed
        float distance  = originalSession.getDistance() / 1000.0f;
        // Distance is turned into kilometres and duration into hours, so speed comes out in km/h;
        // for example 9000 and 3600 give 9 km/h. A zero duration makes speed infinite or NaN, and
        // then none of the comparisons below pass.
        float duration  = originalSession.getDuration() / 3600.0f;
        float speed     = distance/duration;

        // Fill the available methods
        List<Integer> availableSports = new ArrayList<>();

        // Check company settings
        Company company = CGApplication.getInstance().getCompany();
        // Each mode is offered only while the session speed is below its limit: walking under 9,
        // car under 15, train under 20, and cycling, bus and e-bike under 45 km/h.
        if(company != null) {
            Company localCompany = CGApplication.getInstance().getCompany();

            if(localCompany.getSportSettings().isCyclingEnabled() && speed < 45.0f)
                availableSports.add(2);
            if(localCompany.getSportSettings().isWalkingEnabled() && speed < 9.0f)
                availableSports.add(0);
            if(localCompany.getSportSettings().isBusEnabled() && speed < 45.0f)
                availableSports.add(6);
            if(localCompany.getSportSettings().isEbikeEnabled() && speed < 45.0f)
                availableSports.add(7);
            if(localCompany.getSportSettings().isTrainEnabled() && speed < 20.0f)
                availableSports.add(3);
            if(localCompany.getSportSettings().isCarEnabled() && speed < 15.0f)
                availableSports.add(1);
        }
        else {
            // With no company the same speed limits apply, and every mode is treated as enabled.
            if(speed < 45.0f)
                availableSports.add(2);
            if(speed < 9.0f)
                availableSports.add(0);
            if(speed < 45.0f)
                availableSports.add(6);
            if(speed < 45.0f)
                availableSports.add(7);
            if(speed < 20.0f)
                availableSports.add(3);
            if(speed < 15.0f)
                availableSports.add(1);
        }

        // Finally, set the adapter
        listview.setAdapter(new SportSelectorAdapter(activity, availableSports));

        // Show
        dialog.show();

        return dialog;

    }

}
