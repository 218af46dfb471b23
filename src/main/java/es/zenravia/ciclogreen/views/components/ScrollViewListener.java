package es.zenravia.ciclogreen.views.components;

/**
 * A listener for scroll changes of a {@link ScrollViewExt}.
 */
public interface ScrollViewListener {

    /**
     * Offsets are in pixels; old values are the position before this change.
     */
    void onScrollChanged(ScrollViewExt scrollView,
                         int x, int y, int oldx, int oldy);
}
