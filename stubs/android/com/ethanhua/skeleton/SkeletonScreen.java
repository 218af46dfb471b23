// Stand-in for com.ethanhua:skeleton (not served here): only the members the app calls.
package com.ethanhua.skeleton;

/**
 * Stands in for com.ethanhua:skeleton (not served here): a placeholder shown while content loads.
 */
public interface SkeletonScreen {
    void show();

    void hide();
}
