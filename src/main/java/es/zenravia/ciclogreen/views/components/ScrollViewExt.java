/*
 * ScrollView that passes each change of scroll position to one optional listener, after the
 * platform has done its own handling.
 */
package es.zenravia.ciclogreen.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewExt extends ScrollView {

    private ScrollViewListener scrollViewListener = null;

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is null until it is set, and setting it to null again stops the forwarding.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}
