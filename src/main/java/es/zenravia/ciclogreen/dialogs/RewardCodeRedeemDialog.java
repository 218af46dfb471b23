/*
 * Shows a full-screen dialog with a reward's claim code, a primary action button and a cancel
 * button, as soon as the object is constructed. The constructor builds the dialog from its layout
 * and then runs the setup steps in a fixed order. The view lookup comes first because the font,
 * style, listener and code steps all read the view fields it fills. The action button runs the
 * caller's callback and then hides the dialog, while cancel and a tap on the ly_out view only hide
 * it.
 */
package es.zenravia.ciclogreen.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.reward.RewardCodes;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class RewardCodeRedeemDialog {

    /**
     * Created in the constructor before any setup method runs, since every lookup and click
     * listener goes through it.
     */
    private Dialog dialog;
    private BaseActivity activity;
    /**
     * Read once, by populateCode during construction, so it must be non-null when the constructor
     * is called.
     */
    private RewardCodes rewardCode;

    private TextView titleView;
    private TextView codeInfoView;
    private TextView codeView;
    private TextView bottomView;
    private LinearLayout actionLayout;
    private TextView actionLabel;
    private LinearLayout cancelLayout;
    private TextView cancelLabel;

    /**
     * Invoked only from the action button, and before the dialog is hidden, so the callback runs
     * while the dialog is still on screen; a null listener would throw on that click, not at
     * construction.
     */
    private OnActionListener callback;

    public RewardCodeRedeemDialog(final BaseActivity activity, RewardCodes rewardCode, OnActionListener actionListener) {
        this.activity   = activity;
        this.rewardCode = rewardCode;
        this.callback   = actionListener;

        // Create dialog layout
        this.dialog     = DialogFactory.createDialog(activity, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, R.layout.dialog_reward_code_redeem);

        // Bind views
        this.bindViews();

        // Apply fonts
        this.applyFonts();

        // Apply style
        this.applyActionStyle();

        // Bind listeners
        this.bindListeners();

        // Populate code
        this.populateCode();

        // Show
        this.dialog.show();
    }

    /**
     * Only the action button gets the primary style here; the cancel button keeps whatever look
     * the layout gives it.
     */
    private void applyActionStyle() {
        ViewStyler.applyPrimaryButton(this.actionLayout, this.actionLabel);
    }


    private void bindViews() {
        this.titleView      = this.dialog.findViewById(R.id.tv_title);
        this.codeInfoView   = this.dialog.findViewById(R.id.tv_code_info);
        this.codeView       = this.dialog.findViewById(R.id.tv_code);
        this.bottomView     = this.dialog.findViewById(R.id.tv_bottom);

        this.actionLayout   = this.dialog.findViewById(R.id.ly_action);
        this.actionLabel    = this.dialog.findViewById(R.id.lbl_action);
        // The action label text is replaced here, so any text set in the layout for lbl_action is
        // never seen.
        this.actionLabel.setText(this.activity.getResources().getString(R.string.reward_redeem_go_to_code));

        this.cancelLayout   = this.dialog.findViewById(R.id.ly_cancel);
        this.cancelLabel    = this.dialog.findViewById(R.id.lbl_cancel);

        final LinearLayout mainLayout = this.dialog.findViewById(R.id.ly_out);

        // Lets a tap on the ly_out view close the dialog without using either button, the same way
        // cancel does.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.hide();
            }
        });
    }

    private void populateCode() {
        this.codeView.setText(this.rewardCode.getClaimCode());
    }

    /**
     * Each typeface is requested with the application context rather than the activity, so the
     * lookup does not depend on the activity's own context.
     */
    private void applyFonts() {
        this.titleView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF",
                this.activity.getApplicationContext()));

        this.codeInfoView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf",
                this.activity.getApplicationContext()));

        this.codeView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf",
                this.activity.getApplicationContext()));

        this.bottomView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF",
                this.activity.getApplicationContext()));

        this.actionLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf",
                this.activity.getApplicationContext()));

        this.cancelLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF",
                this.activity.getApplicationContext()));
    }

    /**
     * Both listeners capture the dialog field, which is already set when this runs because the
     * constructor assigns it before any setup step.
     */
    private void bindListeners() {
        this.actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handle the result
                callback.onAction();

                // Close the dialog
                dialog.hide();
            }
        });

        this.cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.hide();
            }
        });
    }

}
