package es.zenravia.ciclogreen.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * Is a {@link android.widget.GridView} that, when expanded, uses the
 * wrapping height needed by all its items.
 */
public class ExpandableHeightGridView extends GridView {

    /** The state indicator */
    boolean expanded = false;

    /**
     * Main constructor of this object.
     *
     * @param context An instance to the context of this object
     * @param attrs An instance to the attributes associated to it
     */
    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // The largest size that fits a measure spec with AT_MOST lets the grid measure all
            // rows at once, so it can sit inside a scrolling parent.
            int expandSpec = View.MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
                    View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            ViewGroup.LayoutParams params = getLayoutParams();
            // The measured height is written into the layout params so the parent keeps the full
            // height; getLayoutParams must be non-null here.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes effect on the next measure pass, since nothing here requests a new layout.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
