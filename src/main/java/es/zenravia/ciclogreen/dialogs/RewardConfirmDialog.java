/*
 * Shows a full-screen dialog asking the user to confirm redeeming a reward, with the reward's
 * name, cycle count and image, as soon as the object is constructed. The constructor creates the
 * dialog and runs the setup steps in order. bindViews must run first because fonts, colors,
 * listeners and data all use the view fields it sets. The action button runs the callback and then
 * hides the dialog, while cancel and a tap on ly_out only hide it.
 */
package es.zenravia.ciclogreen.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.reward.Reward;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class RewardConfirmDialog {

    private Dialog dialog;
    private BaseActivity activity;
    /**
     * Read only by populateData, so its name, cycles and image must be available during
     * construction.
     */
    private Reward reward;

    private TextView titleView;
    private TextView cyclesView;
    private ImageView imageView;
    private ImageView cyclesIconView;
    private LinearLayout actionLayout;
    private TextView actionLabel;
    private LinearLayout cancelLayout;
    private TextView cancelLabel;

    /**
     * Called from the action button click before the dialog hides; it must be non-null by the time
     * that click happens.
     */
    private OnActionListener callback;

    public RewardConfirmDialog(final BaseActivity activity, Reward reward, OnActionListener actionListener) {
        this.activity   = activity;
        this.reward     = reward;
        this.callback   = actionListener;

        // Create dialog layout
        this.dialog     = DialogFactory.createDialog(activity, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, R.layout.dialog_reward_confirm);

        // Bind views
        this.bindViews();

        // Apply fonts
        this.applyFonts();

        // Apply colors
        this.applyColors();

        // Bind listeners
        this.bindListeners();

        // Populate data
        this.populateData();

        // Show
        this.dialog.show();
    }

    /**
     * Colors come from the application-wide style, not from the reward, so every reward
     * confirmation shares the same tint.
     */
    private void applyColors() {
        // Apply general company style
        CGApplication.getInstance().loadStyle();
        // loadStyle is called just before this so the style read here is the one it has just
        // loaded.
        Style style = CGApplication.getInstance().getStyle();

        // Color.parseColor throws IllegalArgumentException if the style string is not a color it
        // understands, which would abort the constructor before the dialog shows.
        int backColor = Color.parseColor(style.getColorBackground());
        // Parsed but not applied here
        int textColor = Color.parseColor(style.getColorText());

        // The cycles icon is tinted with the style's background color, so it matches the company
        // color.
        ViewStyler.tintImages(backColor, this.cyclesIconView);
        // The action button uses the shared primary style, while the cancel button keeps the
        // layout's look.
        ViewStyler.applyPrimaryButton(this.actionLayout, this.actionLabel);
    }

    private void bindViews() {
        this.titleView      = this.dialog.findViewById(R.id.tv_name);
        this.cyclesView     = this.dialog.findViewById(R.id.tv_cycles);
        this.imageView      = this.dialog.findViewById(R.id.iv_image);
        this.cyclesIconView = this.dialog.findViewById(R.id.iv_cycles);
        this.actionLayout   = this.dialog.findViewById(R.id.ly_action);
        this.actionLabel    = this.dialog.findViewById(R.id.lbl_action);
        // Replaces any layout text on lbl_action with the confirmation string.
        this.actionLabel.setText(this.activity.getResources().getString(R.string.reward_redeem_confirmation_button));
        this.cancelLayout   = this.dialog.findViewById(R.id.ly_cancel);
        this.cancelLabel    = this.dialog.findViewById(R.id.lbl_cancel);

        final LinearLayout mainLayout = this.dialog.findViewById(R.id.ly_out);

        // A tap on this view closes the dialog without calling the callback, the same result as
        // cancel.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.hide();
            }
        });
    }

    private void populateData() {
        this.titleView.setText(this.reward.getName());
        // The cycle count is turned into an int with intValue before formatting, so
        // NumberFormatter receives a whole number; a null cycles value would throw here.
        this.cyclesView.setText(NumberFormatter.format(this.reward.getCycles().intValue()));
        // The image load is started here, and ImageLoader places the reward image into the view.
        ImageLoader.loadDefaultRewardsImage(this.activity, this.imageView, this.reward.getImage());
    }

    private void applyFonts() {
        this.titleView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf",
                this.activity.getApplicationContext()));

        this.cyclesView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF",
                this.activity.getApplicationContext()));

        this.actionLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf",
                this.activity.getApplicationContext()));

        this.cancelLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF",
                this.activity.getApplicationContext()));
    }

    /**
     * Both listeners use the dialog field, which the constructor sets before calling this.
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
