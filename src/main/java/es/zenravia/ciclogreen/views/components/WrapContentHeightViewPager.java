/*
 * A ViewPager whose height comes from its first child: onMeasure measures the pager normally,
 * measures child zero again with the same specs, then keeps the width and replaces the height with
 * the one resolveHeight picks.
 */
package es.zenravia.ciclogreen.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class WrapContentHeightViewPager extends ViewPager
{
    public WrapContentHeightViewPager(Context context, AttributeSet attr)
    {
        super(context, attr);
    }

    // Height follows the first child unless the parent demands an exact size
    private int resolveHeight(int measureSpec, View firstChild)
    {
        int resolvedSize = MeasureSpec.getSize(measureSpec);

        if( MeasureSpec.getMode(measureSpec) != MeasureSpec.EXACTLY)
        {
            // With no child the wanted height is 0.
            int desiredHeight = (firstChild != null) ? firstChild.getMeasuredHeight() : 0;
            // AT_MOST caps the child's height, so a 300px child under a 200px limit gives 200;
            // UNSPECIFIED takes the child's height as is.
            resolvedSize = (MeasureSpec.getMode(measureSpec) == MeasureSpec.AT_MOST) ? Math.min(desiredHeight, resolvedSize) : desiredHeight;
        }

        return resolvedSize;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec)
    {
        super.onMeasure(widthSpec, heightSpec);

        View child = getChildAt(0);
        if( child != null)
        {
            // The child gets the pager's own specs, so its height is bounded the same way as the
            // pager's.
            child.measure(widthSpec, heightSpec);
        }
        setMeasuredDimension(getMeasuredWidth(), resolveHeight(heightSpec, child));
    }
}
