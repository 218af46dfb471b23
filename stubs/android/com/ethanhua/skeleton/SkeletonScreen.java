package com.ethanhua.skeleton;

/**
 * Stands in for com.ethanhua:skeleton (not served here): a placeholder shown while content loads.
 */
public interface SkeletonScreen {
    void show();

    void hide();
}
