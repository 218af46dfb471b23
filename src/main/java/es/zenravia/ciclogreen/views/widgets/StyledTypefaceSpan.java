/*
 * Span that draws and measures text with a given Typeface. Both the draw and the measure paths
 * apply the same typeface, so measured widths match what is drawn.
 */
package es.zenravia.ciclogreen.views.widgets;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Class to handle spannable styles to {@link android.widget.TextView}
 * components.
 */
public class StyledTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    /**
     * The typeface must not be null, because applyTypeface reads its style.
     */
    public StyledTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    private static void applyTypeface(Paint paint, Typeface typeface) {
        Typeface old = paint.getTypeface();
        // A paint with no typeface counts as style 0, so nothing is faked in that case.
        int oldStyle = old == null ? 0 : old.getStyle();

        // Styles the old paint had but the new typeface lacks are simulated: old BOLD_ITALIC (3)
        // with a NORMAL (0) typeface gives 3, which turns on fake bold and a -0.25 skew.
        int fake = oldStyle & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
