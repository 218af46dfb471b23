/*
 * ViewPager that takes its height from its first child. onMeasure lets ViewPager measure first,
 * measures the first child again with the incoming specs, then keeps the measured width and
 * replaces the height with the one measureHeight works out.
 */
package es.zenravia.ciclogreen.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * An extension to {@link ViewPager} that takes its height
 * from its first child.
 */
public class WrapContentViewPager extends ViewPager {

    @SuppressWarnings("SuspiciousNameCombination")
    private int measureHeight(int widthMeasureSpec, View firstChild) {
        int result = 0;
        int size = 0;
        // The parameter is named widthMeasureSpec, but onMeasure passes the height spec, so mode
        // and size here are those of the height.
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int sizeS = MeasureSpec.getSize(widthMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            size = sizeS;
        } else {
            // set the height from the base view if available
            if (firstChild != null) {
                result = firstChild.getMeasuredHeight();
            }
            if (mode == MeasureSpec.AT_MOST) {
                // The child's height is capped by the parent's limit, for example a child of 600
                // under a limit of 400 gives 400; with no child the result is 0.
                size = Math.min(result, sizeS);
            } else {
                size = result;
            }
        }
        return size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getChildAt(0) is null while the pager has no pages, and the height then falls back to 0
        // unless the spec is EXACTLY.
        View firstChild = getChildAt(0);
        if (firstChild != null) {
            firstChild.measure(widthMeasureSpec, heightMeasureSpec);
        }
        int width = getMeasuredWidth();
        int height = measureHeight(heightMeasureSpec, firstChild);
        setMeasuredDimension(width, height);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
