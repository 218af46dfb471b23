/*
 * Static helpers that recolour Android views at runtime, mostly with colours from the app-wide
 * Style held by CGApplication. The low-level helpers work in one of three ways: they tint an
 * existing background drawable with a SRC_ATOP colour filter, rewrite the fill and stroke of a
 * GradientDrawable background, or set text and image colours directly. The box, button and circle
 * presets combine these helpers. Each preset first installs a drawable through
 * setBackgroundResources or setImageResources and only then colours it, because the swap creates a
 * new drawable and would discard earlier tinting. Theme colours are strings parsed with
 * Color.parseColor, which throws on malformed values. The varargs loops skip null views, but the
 * tint and fill steps never check for a missing background.
 */
package es.zenravia.ciclogreen.helpers;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.model.company.Style;

/**
 * Clase que almacena todos los métodos genéricos para los estilos
 */
public class ViewStyler {

    /**
     * View.setBackgroundColor replaces any background that is not a ColorDrawable with a new
     * ColorDrawable. Shape corners and strokes from a drawable resource are therefore lost, unlike
     * with the tint helpers below.
     */
    public static void fillBackgrounds(int color, ViewGroup... views) {
        for (ViewGroup view : views) {
            if (view != null) {
                view.setBackgroundColor(color);
            }
        }
    }

    /**
     * Reads the theme once, then paints each non-null group with its translucent background colour
     * through fillBackgrounds, so the same loss of shape applies.
     */
    public static void applyTranslucentBackground(ViewGroup... views) {
        Style theme = CGApplication.getInstance().getStyle();

        for (ViewGroup view : views) {
            if (view != null) {
                // Inserting "30" after the hash turns a six-digit value such as "#00AA55" into
                // "#3000AA55", which parseColor reads as alpha 0x30 over the same RGB. An
                // eight-digit theme value would become ten digits, which parseColor rejects with
                // IllegalArgumentException.
                String strColor = theme.getColorBackground().replace("#", "#30"); // Translucent color background at 20%
                int color = Color.parseColor(strColor);
                fillBackgrounds(color, view);
            }
        }
    }

    /**
     * Writes the translucent theme colour as the fill of each layout's existing GradientDrawable,
     * keeping its shape and stroke. Any other drawable class throws ClassCastException, and a
     * missing background throws NullPointerException at setColor.
     */
    public static void applyThemeFill(LinearLayout... layouts) {
        Style theme = CGApplication.getInstance().getStyle();
        for (LinearLayout layout : layouts) {
            if (layout != null) {
                String strColor = theme.getColorBackground().replace("#", "#30"); // Translucent color background at 20%
                int color = Color.parseColor(strColor);

                GradientDrawable drawable = (GradientDrawable) layout.getBackground();
                drawable.setColor(color);
            }
        }
    }

    /**
     * Pinta todos los ViewGroup en el color recibido
     *
     * @param color color a pintar
     * @param views views a pintar
     */
    public static void tintBackgrounds(int color, ViewGroup... views) {
        // Null views are skipped, but a view with no background passes null to tintDrawable and
        // fails there.
        for (ViewGroup view : views) {
            if (view != null) {
                Drawable background = view.getBackground();
                tintDrawable(color, background);
            }
        }
    }

    /**
     * Does the same per-layout tint as tintBackgrounds, limited to LinearLayout arguments.
     */
    public static void tintLayoutBackgrounds(int color, LinearLayout... layouts) {
        for (LinearLayout layout : layouts) {
            if (layout != null) {
                Drawable background = layout.getBackground();
                tintDrawable(color, background);
            }
        }
    }

    /**
     * The inner layout is tinted with strokeColor, while the outer layout and the image both take
     * imageColor. None of the three arguments is null-checked, and both layouts must already have
     * backgrounds.
     */
    public static void tintLayoutsAndIcon(int strokeColor, int imageColor, LinearLayout outLl, LinearLayout innerLL, ImageView imageView) {
        tintBackground(strokeColor, innerLL);
        tintBackground(imageColor, outLl);
        tintImages(imageColor, imageView);
    }

    /**
     * RelativeLayout version of tintBackgrounds; the loop variable widens each element to
     * ViewGroup.
     */
    public static void tintRelativeBackgrounds(int color, RelativeLayout... views) {
        for (ViewGroup view : views) {
            if (view != null) {
                Drawable background = view.getBackground();
                tintDrawable(color, background);
            }
        }
    }

    /**
     * SRC_ATOP paints the colour only where the drawable is already opaque, so a rounded or
     * circular shape keeps its outline and only changes colour. From API 29 the
     * BlendModeColorFilter form is used because the int-and-PorterDuff overload is deprecated
     * there; both give the same result. A null drawable throws NullPointerException.
     */
    private static void tintDrawable(int color, Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            background.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
        } else {
            background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Tints the image content of each non-null ImageView, not its background, using the same
     * SRC_ATOP blend and API split as tintDrawable.
     */
    public static void tintImages(int color, ImageView... views) {
        for (ImageView view : views) {
            if (view != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    view.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
                } else {
                    view.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    /**
     * Button extends TextView, so this matches tintTexts for buttons.
     */
    public static void tintButtonText(int color, Button... views) {
        for (Button view : views) {
            if (view != null) {
                view.setTextColor(color);
            }
        }
    }

    /**
     * Single-view tint used by the button and circle presets. It has no null checks, so the view
     * and its background must both exist, as they do right after setBackgroundResources with a
     * valid drawable.
     */
    public static void tintBackground(int color, ViewGroup view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.getBackground().setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
        } else {
            view.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Text colour is set directly rather than through a filter, so there is nothing to clear
     * before a later call overwrites it.
     */
    public static void tintTexts(int color, TextView... views) {
        for (TextView view : views) {
            if (view != null) {
                view.setTextColor(color);
            }
        }
    }

    /**
     * Callers pass the fill colour first and the stroke colour second. The stroke width comes from
     * R.dimen.stroke_button, which getDimension returns in pixels as a float and the int cast
     * truncates, e.g. 2.75 becomes 2.
     */
    public static void applyStrokeAndFillLayouts(int backgroundColor, int strokeColor, Context context, LinearLayout... layouts) {
        for (LinearLayout layout : layouts) {
            if (layout != null) {
                GradientDrawable gradient = (GradientDrawable) layout.getBackground();
                gradient.setStroke((int) context.getResources().getDimension(R.dimen.stroke_button), strokeColor);
                gradient.setColor(backgroundColor);
            }
        }
    }

    /**
     * Performs the same stroke-and-fill steps as applyStrokeAndFillLayouts, with the same argument
     * order.
     */
    public static void applyLayoutStrokeAndFill(int backgroundColor, int strokeColor, Context context, LinearLayout... layouts) {
        for (LinearLayout layout : layouts) {
            if (layout != null) {
                GradientDrawable gradient = (GradientDrawable) layout.getBackground();
                gradient.setStroke((int) context.getResources().getDimension(R.dimen.stroke_button), strokeColor);
                gradient.setColor(backgroundColor);
            }
        }
    }

    /**
     * The stroke takes the given colour but the fill is always opaque white. Like the other
     * GradientDrawable helpers, it requires a shape background.
     */
    public static void applyWhiteFillWithStroke(int strokeColor, Context context, ViewGroup... views) {
        for (ViewGroup view : views) {
            if (view != null) {
                GradientDrawable gradient = (GradientDrawable) view.getBackground();
                gradient.setStroke((int) context.getResources().getDimension(R.dimen.stroke_button), strokeColor);
                gradient.setColor(Color.WHITE);
            }
        }
    }

    /**
     * ViewGroup form of the stroke-and-fill step, used by the active presets, whose layouts need
     * not be LinearLayouts.
     */
    public static void applyStrokeAndFillGroups(int backgroundColor, int strokeColor, Context context, ViewGroup... views) {
        for (ViewGroup view : views) {
            if (view != null) {
                GradientDrawable gradient = (GradientDrawable) view.getBackground();
                gradient.setStroke((int) context.getResources().getDimension(R.dimen.stroke_button), strokeColor);
                gradient.setColor(backgroundColor);
            }
        }
    }

    /**
     * With the background gone, later tint or fill calls on these views fail until a background is
     * set again.
     */
    public static void clearBackgrounds(ViewGroup... views) {
        for (ViewGroup view : views) {
            if (view != null) {
                view.setBackground(null);
            }
        }
    }

    /**
     * Clears the filter on the outgoing drawable, then setBackgroundResource installs a drawable
     * freshly loaded from resId. This is why every preset below tints only after calling this. A
     * view without a background simply skips the clearing step.
     */
    public static void setBackgroundResources(int resId, ViewGroup... views) {
        for (ViewGroup view : views) {
            if (view != null) {
                if (view.getBackground() != null) {
                    view.getBackground().setColorFilter(null);
                }
                view.setBackgroundResource(resId);
            }
        }
    }

    /**
     * Clears the filter on the view's background, not on its image, then loads the image from
     * resId. The presets colour the image afterwards with tintImages.
     */
    public static void setImageResources(int resId, ImageView... views) {
        for (ImageView view : views) {
            if (view != null) {
                if (view.getBackground() != null) {
                    view.getBackground().setColorFilter(null);
                }
                view.setImageResource(resId);
            }
        }
    }

    // Boxes

    public static void applyWhiteStrokeBoxText(Context context, ViewGroup view, TextView textView) {
        int strokeColor = context.getResources().getColor(R.color.textColorLight);
        int textColor = context.getResources().getColor(R.color.textColorDark);

        // The swap comes first so that the stroke and white fill are written into the new shape
        // rather than the replaced one. box_white_stroke_base1 must inflate to a GradientDrawable,
        // or applyWhiteFillWithStroke throws.
        ViewStyler.setBackgroundResources(R.drawable.box_white_stroke_base1, view);
        ViewStyler.applyWhiteFillWithStroke(strokeColor, context, view);
        ViewStyler.tintTexts(textColor, textView);
    }

    /**
     * The disabled look comes entirely from the button_disable_2 drawable. Only the text is
     * recoloured, to textColorLight, and no theme colour is read.
     */
    public static void applyDisabledBoxText(Context context, ViewGroup view, TextView textView) {
        int disableColor = context.getResources().getColor(R.color.textColorLight);
        ViewStyler.setBackgroundResources(R.drawable.button_disable_2, view);
        ViewStyler.tintTexts(disableColor, textView);
    }

    public static void applyDisabledBoxWithIcon(Context context, ViewGroup layout, TextView textView, ImageView icon) {
        int disableColor = context.getResources().getColor(R.color.textColorLight);
        ViewStyler.setBackgroundResources(R.drawable.button_disable_2, layout);
        ViewStyler.tintTexts(disableColor, textView);
        ViewStyler.tintImages(disableColor, icon);
    }

    /**
     * Same steps as applyDisabledBoxText, using the button_box_inactive drawable.
     */
    public static void applyInactiveBoxText(Context context, ViewGroup viewGroup, TextView textView) {
        int disableColor = context.getResources().getColor(R.color.textColorLight);
        ViewStyler.setBackgroundResources(R.drawable.button_box_inactive, viewGroup);
        ViewStyler.tintTexts(disableColor, textView);
    }

    /**
     * Array form of applyInactiveBoxText: each non-null box gets the inactive drawable and each
     * non-null text the light colour. The two arrays are processed independently, so their lengths
     * need not match.
     */
    public static void applyInactiveBoxesText(Context context, ViewGroup[] boxes, TextView[] texts) {
        int disableColor = context.getResources().getColor(R.color.textColorLight);
        ViewStyler.setBackgroundResources(R.drawable.button_box_inactive, boxes);
        ViewStyler.tintTexts(disableColor, texts);
    }

    /**
     * Like applyInactiveBoxText, but it tints an icon instead of text.
     */
    public static void applyInactiveBoxIcon(Context context, ViewGroup viewGroup, ImageView imageView) {
        int disableColor = context.getResources().getColor(R.color.textColorLight);
        ViewStyler.setBackgroundResources(R.drawable.button_box_inactive, viewGroup);
        ViewStyler.tintImages(disableColor, imageView);
    }

    /**
     * The box keeps its drawable's shape and takes the theme background colour through a SRC_ATOP
     * tint, which colours any stroke in the drawable as well. The text takes the theme text
     * colour.
     */
    public static void applyPrimaryBoxText(ViewGroup viewGroup, TextView textView) {
        Style theme = CGApplication.getInstance().getStyle();
        int bgColor = Color.parseColor(theme.getColorBackground());
        int textColor = Color.parseColor(theme.getColorText());

        ViewStyler.setBackgroundResources(R.drawable.button_box_primary, viewGroup);
        ViewStyler.tintBackgrounds(bgColor, viewGroup);
        ViewStyler.tintTexts(textColor, textView);
    }

    /**
     * The theme background colour is used for both the stroke and the text, and the faded theme
     * colour fills the box. Both theme strings must parse.
     */
    public static void applyActiveButtonText(Context context, ViewGroup mainLayout, TextView textViewToTint) {
        Style theme = CGApplication.getInstance().getStyle();
        int strokeColor = Color.parseColor(theme.getColorBackground());
        int backgroundColor = Color.parseColor(theme.getColorBackgroundFaded());

        ViewStyler.setBackgroundResources(R.drawable.button_box_active, mainLayout);
        applyStrokeAndFillGroups(backgroundColor, strokeColor, context, mainLayout);
        ViewStyler.tintTexts(strokeColor, textViewToTint);
    }

    /**
     * Same as applyActiveButtonText, but it tints an icon instead of text.
     */
    public static void applyActiveButtonIcon(Context context, ViewGroup mainLayout, ImageView imageViewToTint) {
        Style theme = CGApplication.getInstance().getStyle();
        int strokeColor = Color.parseColor(theme.getColorBackground());
        int backgroundColor = Color.parseColor(theme.getColorBackgroundFaded());

        ViewStyler.setBackgroundResources(R.drawable.button_box_active, mainLayout);
        applyStrokeAndFillGroups(backgroundColor, strokeColor, context, mainLayout);
        ViewStyler.tintImages(strokeColor, imageViewToTint);
    }

    /**
     * Unlike applyPrimaryBoxText, the colour is written as the GradientDrawable fill rather than
     * as a filter, so any stroke in box_base1 keeps its own colour. viewGroup must not be null,
     * because getBackground is called on it directly.
     */
    public static void applyThemeBoxText(Context context, ViewGroup viewGroup, TextView textView) {
        Style theme = CGApplication.getInstance().getStyle();
        int bgColor = Color.parseColor(theme.getColorBackground());
        int textColor = context.getResources().getColor(R.color.colorWhite);
        ViewStyler.setBackgroundResources(R.drawable.box_base1, viewGroup);

        GradientDrawable drawable = (GradientDrawable) viewGroup.getBackground();
        drawable.setColor(bgColor);

        ViewStyler.tintTexts(textColor, textView);
    }

    /**
     * The fill step of applyThemeBoxText, without the text.
     */
    public static void applyThemeBox(ViewGroup viewGroup) {
        Style theme = CGApplication.getInstance().getStyle();
        int bgColor = Color.parseColor(theme.getColorBackground());
        ViewStyler.setBackgroundResources(R.drawable.box_base1, viewGroup);
        GradientDrawable drawable = (GradientDrawable) viewGroup.getBackground();
        drawable.setColor(bgColor);
    }

    /**
     * The theme background colour becomes the stroke, and applyWhiteFillWithStroke forces the fill
     * to white.
     */
    public static void applyThemeStrokeBox(Context context, ViewGroup viewGroup) {
        Style theme = CGApplication.getInstance().getStyle();
        int bgColor = Color.parseColor(theme.getColorBackground());
        ViewStyler.setBackgroundResources(R.drawable.box_white_stroke_base1, viewGroup);
        applyWhiteFillWithStroke(bgColor, context, viewGroup);
    }


    /**
     * The look comes from button_box_dark; only the icon is tinted, with textColorLight.
     */
    public static void applyDarkBoxIcon(Context context, ViewGroup viewGroup, ImageView imageView) {
        int darkColor = context.getResources().getColor(R.color.textColorLight);
        ViewStyler.setBackgroundResources(R.drawable.button_box_dark, viewGroup);
        ViewStyler.tintImages(darkColor, imageView);
    }

    // Buttons

    public static void applyDarkButton(Context context, LinearLayout layout, TextView textView) {
        // The dark and disabled buttons get their appearance from the drawable alone, and their
        // text is set to colorWhite.
        int color = context.getResources().getColor(R.color.colorWhite);
        ViewStyler.setBackgroundResources(R.drawable.button_dark, layout);
        ViewStyler.tintTexts(color, textView);
    }

    public static void applyDisabledButton(Context context, LinearLayout layout, TextView textView) {
        int darkColor = context.getResources().getColor(R.color.colorWhite);

        ViewStyler.setBackgroundResources(R.drawable.button_disable, layout);
        ViewStyler.tintTexts(darkColor, textView);
    }

    /**
     * Tints the button_primary shape with the theme background through tintBackground, which
     * throws if layout is null.
     */
    public static void applyPrimaryButton(LinearLayout layout, TextView textView) {
        Style theme = CGApplication.getInstance().getStyle();
        int bgColor = Color.parseColor(theme.getColorBackground());
        int textColor = Color.parseColor(theme.getColorText());

        ViewStyler.setBackgroundResources(R.drawable.button_primary, layout);
        ViewStyler.tintBackground(bgColor, layout);
        ViewStyler.tintTexts(textColor, textView);
    }

    public static void applyPrimaryButtonWithIcon(LinearLayout layout, TextView textView, ImageView imageView) {
        Style theme = CGApplication.getInstance().getStyle();
        int bgColor = Color.parseColor(theme.getColorBackground());
        int textColor = Color.parseColor(theme.getColorText());

        ViewStyler.setBackgroundResources(R.drawable.button_primary, layout);
        ViewStyler.tintBackground(bgColor, layout);
        ViewStyler.tintTexts(textColor, textView);
        ViewStyler.tintImages(textColor, imageView);
    }

    /**
     * The theme background colour is the fill, and the theme text colour serves as both stroke and
     * label.
     */
    public static void applyPrimaryStrokeButton(Context context, LinearLayout layout, TextView textView) {
        Style theme = CGApplication.getInstance().getStyle();
        int bgColor = Color.parseColor(theme.getColorBackground());
        int textColor = Color.parseColor(theme.getColorText());

        ViewStyler.setBackgroundResources(R.drawable.button_primary_stroke, layout);
        applyStrokeAndFillLayouts(bgColor, textColor, context, layout);
        ViewStyler.tintTexts(textColor, textView);
    }

    /**
     * applyStrokeAndFillLayouts takes fill then stroke, so the transparent colour becomes the fill
     * and the theme background colour becomes the stroke and the text. The result is an outline
     * with no fill.
     */
    public static void applySecondaryButton(Context context, LinearLayout layout, TextView textView) {
        Style theme = CGApplication.getInstance().getStyle();
        int bgColorStrokeColor = context.getResources().getColor(R.color.transparent);
        int textColorFillColor = Color.parseColor(theme.getColorBackground());

        ViewStyler.setBackgroundResources(R.drawable.button_secundary, layout);
        applyStrokeAndFillLayouts(bgColorStrokeColor, textColorFillColor, context, layout);
        ViewStyler.tintTexts(textColorFillColor, textView);
    }

    // Circles

    public static void applyCircleBlackIcon(Context context, ViewGroup viewGroup, ImageView imageView) {
        // The icon is tinted white over circle_black; the circle itself is not recoloured.
        int bgColor = context.getResources().getColor(R.color.colorWhite);

        ViewStyler.setBackgroundResources(R.drawable.circle_black, viewGroup);
        ViewStyler.tintImages(bgColor, imageView);
    }

    public static void applyCircleGreyIcon(Context context, LinearLayout layout, ImageView imageView) {
        int darkColor = context.getResources().getColor(R.color.textColorLight);

        ViewStyler.setBackgroundResources(R.drawable.circle_grey, layout);
        ViewStyler.tintImages(darkColor, imageView);
    }

    public static void applyCircleDarkText(Context context, ViewGroup viewGroup, TextView textView) {
        int darkColor = context.getResources().getColor(R.color.textColorDark);

        ViewStyler.setBackgroundResources(R.drawable.circle_secundary_dark, viewGroup);
        ViewStyler.tintTexts(darkColor, textView);
    }

    /**
     * Installs circle_primary and tints it with the theme background through SRC_ATOP.
     */
    public static void applyCirclePrimary(ViewGroup viewGroup) {
        Style theme = CGApplication.getInstance().getStyle();
        int bgColor = Color.parseColor(theme.getColorBackground());

        ViewStyler.setBackgroundResources(R.drawable.circle_primary, viewGroup);
        ViewStyler.tintBackground(bgColor, viewGroup);
    }

    public static void applyCirclePrimaryIcon(ViewGroup viewGroup, ImageView imageView) {
        Style theme = CGApplication.getInstance().getStyle();
        int bgColor = Color.parseColor(theme.getColorBackground());
        int textColor = Color.parseColor(theme.getColorText());

        ViewStyler.setBackgroundResources(R.drawable.circle_primary, viewGroup);
        ViewStyler.tintBackground(bgColor, viewGroup);
        ViewStyler.tintImages(textColor, imageView);
    }

    public static void applyCirclePrimaryText(ViewGroup viewGroup, TextView textView) {
        Style theme = CGApplication.getInstance().getStyle();
        int bgColor = Color.parseColor(theme.getColorBackground());
        int textColor = Color.parseColor(theme.getColorText());

        ViewStyler.setBackgroundResources(R.drawable.circle_primary, viewGroup);
        ViewStyler.tintBackground(bgColor, viewGroup);
        ViewStyler.tintTexts(textColor, textView);
    }

    /**
     * Here the circle is an ImageView image, so tintImages colours both views: the circle with the
     * theme background and the icon with the theme text colour.
     */
    public static void applyCirclePrimaryIcons(ImageView circle, ImageView imageView) {
        Style theme = CGApplication.getInstance().getStyle();
        int bgColor = Color.parseColor(theme.getColorBackground());
        int textColor = Color.parseColor(theme.getColorText());

        ViewStyler.setImageResources(R.drawable.circle_primary, circle);
        tintImages(bgColor, circle);
        tintImages(textColor, imageView);
    }

    /**
     * The fill is the theme text colour, and the stroke and icon take the theme background colour,
     * the reverse of applyCirclePrimaryIcon.
     */
    public static void applySecondaryCircle(Context context, LinearLayout layout, ImageView imageView) {
        Style theme = CGApplication.getInstance().getStyle();
        int bgColorStrokeColor = Color.parseColor(theme.getColorBackground());
        int textColorFillColor = Color.parseColor(theme.getColorText());

        ViewStyler.setBackgroundResources(R.drawable.circle_secundary, layout);
        applyStrokeAndFillLayouts(textColorFillColor, bgColorStrokeColor, context, layout);
        ViewStyler.tintImages(bgColorStrokeColor, imageView);
    }

    /**
     * Both the circle and the icon take the theme background through SRC_ATOP, so every opaque
     * pixel of the circle image is painted that one colour.
     */
    public static void applySecondaryCircleIcons(ImageView circle, ImageView imageView) {
        Style theme = CGApplication.getInstance().getStyle();
        int bgColorFillColor = Color.parseColor(theme.getColorBackground());

        ViewStyler.setImageResources(R.drawable.circle_secundary, circle);
        tintImages(bgColorFillColor, circle);
        tintImages(bgColorFillColor, imageView);
    }


    // Tabs, toggles and selections

    public static void selectTab(Context context, LinearLayout layout, TextView textView) {
        // A selected tab is the theme-filled box with white text from applyThemeBoxText.
        applyThemeBoxText(context, layout, textView);
    }

    /**
     * The LinearLayout array is accepted where ViewGroup[] is expected through Java array
     * covariance. Both arrays go straight to the varargs parameters, so null entries are skipped.
     */
    public static void deselectTabs(Context context, LinearLayout[] layouts, TextView[] textViews) {
        applyInactiveBoxesText(context, layouts, textViews);
    }

    /**
     * Highlights a layout as a circle_primary tinted with the theme background.
     */
    public static void applyHighlight(LinearLayout layout) {
        applyCirclePrimary(layout);
    }

    /**
     * Styles the layout as a primary button: themed background and themed text colour.
     */
    public static void styleTextButton(LinearLayout layout, TextView textView) {
        applyPrimaryButton(layout, textView);
    }

    /**
     * Gives the layout the themed stroke over a white fill.
     */
    public static void applyBackground(Context context, LinearLayout layout) {
        applyThemeStrokeBox(context, layout);
    }

    /* The status bar in the primary colour */
    public static void applyHeaderStyle(int textColor, int primaryColor, android.app.Activity activity) {
        // Applies primaryColor to the window's status bar; Window.setStatusBarColor needs API 21
        // or later.
        activity.getWindow().setStatusBarColor(primaryColor);
    }
}
