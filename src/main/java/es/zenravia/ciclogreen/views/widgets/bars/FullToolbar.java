/*
 * Controls a toolbar with a title or logo, a left button, two right icon buttons and a right text
 * button, all looked up in the activity's layout by the constructor. The constructor hides the
 * optional buttons, attaches one click handler per button, sets the fonts and tints the icons and
 * title. Each handler reads its Action field at click time, so the set...Icon and setRightText
 * methods only store a new Action and show the button; nothing is reattached. The left button
 * falls back to the activity's back navigation when no Action is set.
 */
package es.zenravia.ciclogreen.views.widgets.bars;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class FullToolbar {
    
    private BaseActivity activity;
    /**
     * Actions run by the button handlers. When one is null, its right button does nothing on tap,
     * while the left button goes back.
     */
    private Action leftClickListener;
    private Action rightClickListener;
    private Action secondRightClickListener;
    private Action rightTextClickListener;

    public LinearLayout topBar;
    private TextView titleLabel;
    private ImageView logoImage;
    private LinearLayout titleSeparator;
    private LinearLayout leftButton;
    private ImageView leftIcon;
    private LinearLayout rightButton;
    private ImageView rightIcon;
    private LinearLayout secondRightButton;
    private ImageView secondRightIcon;
    private LinearLayout rightTextButton;
    private TextView rightTextLabel;

    public FullToolbar(BaseActivity activity) {

        this.activity = activity;

        this.topBar = activity.findViewById(R.id.ly_topbar);
        this.titleLabel = activity.findViewById(R.id.tv_toolbar_title);
        this.logoImage = activity.findViewById(R.id.iv_toolbar_logo);
        this.titleSeparator = activity.findViewById(R.id.ly_toolbar_title_separator);
        this.leftButton = activity.findViewById(R.id.btn_toolbar_left_icon);
        this.leftIcon = activity.findViewById(R.id.iv_toolbar_left_icon);
        this.rightButton = activity.findViewById(R.id.btn_toolbar_right_icon);
        this.rightIcon = activity.findViewById(R.id.iv_toolbar_right_icon);
        this.secondRightButton = activity.findViewById(R.id.btn_toolbar_right_icon_second);
        this.secondRightIcon = activity.findViewById(R.id.iv_toolbar_right_icon_second);
        this.rightTextButton = activity.findViewById(R.id.btn_toolbar_right_text);
        this.rightTextLabel = activity.findViewById(R.id.lbl_toolbar_right_text);
        //Hide defaults
        this.setLeftButtonVisible(false);
        // Together with the left button above, every optional button starts hidden and appears
        // only when a setter supplies an icon or text for it.
        this.setRightButtonVisible(false);
        this.setSecondRightButtonVisible(false);
        this.setRightTextVisible(false);

        // Handlers are attached once here; later changes go through the Action fields they read.
        this.setClickListeners();
        this.applyFonts();
        this.applyColors();
    }

    /**
     * Clears any circle background left by setRightCircleIcon and tints the icon with the light
     * text colour. Both methods store into rightClickListener, so the last call decides what the
     * right button does.
     */
    public void setRightIcon(int icon, Action listener) {
        this.rightClickListener = listener;
        this.rightIcon.setImageResource(icon);
        this.rightButton.setBackground(null);
        ViewStyler.tintImages(this.activity.getResources().getColor(R.color.textColorLight), this.rightIcon);
        this.setRightButtonVisible(true);
    }

    /**
     * Unlike the first right icon, this keeps the tint applyColors gave the icon and does not
     * change the button background.
     */
    public void setSecondRightIcon(int icon, Action listener) {
        this.secondRightClickListener = listener;
        this.secondRightIcon.setImageResource(icon);
        this.setSecondRightButtonVisible(true);
    }

    /**
     * Gives the right button the circle drawable and tints the icon with the secondary colour.
     * Color.parseColor throws IllegalArgumentException if that colour string cannot be parsed.
     */
    public void setRightCircleIcon(int icon, Action listener) {
        this.rightClickListener = listener;
        this.rightIcon.setImageResource(icon);
        final int iconColor = Color.parseColor(CGApplication.getInstance().getColors().getSecondaryColor());
        //Apply circle background to button
        this.rightButton.setBackgroundResource(R.drawable.circle_primary);
        //Apply highlight styles
        ViewStyler.applyHighlight(this.rightButton);
        //Color icon
        ViewStyler.tintImages(iconColor, this.rightIcon);
        //Show button
        this.setRightButtonVisible(true);
    }

    public void setRightText(String text, Action listener) {
        this.rightTextClickListener = listener;
        this.rightTextLabel.setText(text);
        this.setRightTextVisible(true);
    }

    void applyColors() {

        final int primaryColor = Color.parseColor(CGApplication.getInstance().getColors().getPrimaryColor());

        //Color icons
        ViewStyler.tintImages(this.activity.getResources().getColor(R.color.textColorLight), this.leftIcon, this.rightIcon, this.secondRightIcon);

        //Style text button
        ViewStyler.styleTextButton(this.rightTextButton, this.rightTextLabel);

        ViewStyler.tintTexts(primaryColor, this.titleLabel);
    }

    void applyFonts() {
        //Apply fonts
        this.titleLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", this.activity));
        this.rightTextLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.activity));
    }

    void setClickListeners() {

        this.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no Action set, the left button acts as back navigation, so
                // setLeftClickListener(null) restores that behaviour.
                if (leftClickListener != null) {
                    leftClickListener.perform();
                }
                else {
                    activity.onBackPressed();
                }
            }
        });

        this.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (rightClickListener != null) {
                    rightClickListener.perform();
                }
            }
        });

        this.secondRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (secondRightClickListener != null) {
                    secondRightClickListener.perform();
                }
            }
        });

        this.rightTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (rightTextClickListener != null) {
                    rightTextClickListener.perform();
                }
            }
        });
    }

    public void setLeftClickListener(Action listener) {
        this.leftClickListener = listener;
    }

    /**
     * Leaves the first right button and the title separator as they are; only the top bar, right
     * text, second right button and left button are reset.
     */
    public void resetVisibility() {
        this.setTopBarVisible(true);
        this.setRightTextVisible(false);
        this.setSecondRightButtonVisible(false);
        this.setLeftButtonVisible(false);
    }

    /**
     * Same styling as setRightIcon, but it keeps the current rightClickListener, so an earlier
     * Action stays attached.
     */
    public void setRightIconPlain(int icon) {
        this.rightIcon.setImageResource(icon);
        this.rightButton.setBackground(null);
        ViewStyler.tintImages(this.activity.getResources().getColor(R.color.textColorLight), this.rightIcon);
        this.setRightButtonVisible(true);
    }

    public void setTopBarVisible(boolean visible) {
        this.topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLeftButtonVisible(boolean visible) {
        // INVISIBLE keeps the left slot's width so the title stays in place; the right buttons use
        // GONE and give up their space.
        this.leftButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRightButtonVisible(boolean visible) {
        this.rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSecondRightButtonVisible(boolean visible) {
        this.secondRightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightTextVisible(boolean visible) {
        this.rightTextButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleSeparatorVisible(boolean visible) {
        this.titleSeparator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        
        // The title and the logo share one slot. A title hides the logo, while null shows the logo
        // and hides the title and separator. A later title does not bring the separator back.
        if (title != null) {

            this.titleLabel.setText(title);
            this.titleLabel.setVisibility(View.VISIBLE);
            this.logoImage.setVisibility(View.GONE);
        }
        else {

            this.titleLabel.setVisibility(View.GONE);
            this.titleSeparator.setVisibility(View.GONE);
            this.logoImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Alias of setLeftButtonVisible, under the same name BackToolbar uses.
     */
    public void setBackButtonVisible(boolean visible) {
        setLeftButtonVisible(visible);
    }
}
