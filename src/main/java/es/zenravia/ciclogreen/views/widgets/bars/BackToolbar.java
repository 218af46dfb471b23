/*
 * Wraps an activity's top bar as a back-navigation bar. bindViews looks up the bar's views in the
 * given activity, shows the back button, makes it call the activity's onBackPressed, sets the
 * title typeface and tints the icon, title and separator with the app's primary colour. Every
 * other method uses those looked-up views, so bindViews has to run first. applyLightTheme can then
 * recolour the icon and separator, and the setters toggle parts of the bar.
 */
package es.zenravia.ciclogreen.views.widgets.bars;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class BackToolbar {

    private BaseActivity activity;
    private LinearLayout topBar;
    private TextView titleLabel;
    private LinearLayout titleSeparator;
    private LinearLayout backButton;
    private ImageView backIcon;

    /**
     * Tints only the back icon and the separator; the title keeps the colour applyPrimaryTheme
     * gave it.
     */
    public void applyLightTheme() {

        final int color = this.activity.getResources().getColor(R.color.greysuperlight);

        //Colours
        ViewStyler.tintImages(color, this.backIcon);
        ViewStyler.tintBackgrounds(color, this.titleSeparator);
    }

    void applyPrimaryTheme() {
        // Color.parseColor throws IllegalArgumentException if the configured primary colour string
        // cannot be parsed.
        final int primaryColor = Color.parseColor(CGApplication.getInstance().getColors().getPrimaryColor());
        //Colours
        ViewStyler.tintImages(primaryColor, this.backIcon);
        ViewStyler.tintTexts(primaryColor, this.titleLabel);
        ViewStyler.tintBackgrounds(primaryColor, this.titleSeparator);
    }

    public void bindViews(BaseActivity activity) {

        this.activity = activity;

        this.topBar = activity.findViewById(R.id.ly_topbar);
        this.titleLabel = activity.findViewById(R.id.tv_toolbar_title);
        this.titleSeparator = activity.findViewById(R.id.ly_toolbar_title_separator);
        this.backButton = activity.findViewById(R.id.btn_toolbar_left_icon);
        this.backIcon = activity.findViewById(R.id.iv_toolbar_left_icon);

        //Show back button
        this.setBackButtonVisible(true);

        // The listener, font and theme all work on the views found above, so they must come after
        // the lookups.
        this.setBackClickListener();
        this.applyTitleFont();
        this.applyPrimaryTheme();
    }

    void applyTitleFont() {
        this.titleLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", this.activity));
    }

    void setBackClickListener() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }

    public void setTopBarVisible(boolean visible) {
        this.topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackButtonVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's space, so the title does not shift when
        // the button is hidden.
        this.backButton.setVisibility((visible ? View.VISIBLE : View.INVISIBLE));
    }

    public void setTitleSeparatorVisible(boolean visible) {
        this.titleSeparator.setVisibility((visible ? View.VISIBLE : View.GONE));
    }

    public void setTitle(String title) {

        // A null title hides both the label and the separator. A later non-null title shows the
        // label again but leaves the separator hidden until setTitleSeparatorVisible(true) is
        // called.
        if (title != null) {

            this.titleLabel.setText(title);
            this.titleLabel.setVisibility(View.VISIBLE);
        }
        else {
            this.titleLabel.setVisibility(View.GONE);
            this.titleSeparator.setVisibility(View.GONE);
        }
    }
}
