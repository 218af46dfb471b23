// Stand-in for com.ethanhua:skeleton (not served here): only the members the app calls.
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stands in for com.ethanhua:skeleton's view placeholder: while shown, the placeholder layout takes
 * the view's place in its parent; hiding puts the view back. Shimmer, angle and duration are kept
 * but not animated.
 */
public class ViewSkeletonScreen implements SkeletonScreen {

    private final View actualView;
    private final int layout;
    private View skeletonView;

    private ViewSkeletonScreen(Builder builder) {
        actualView = builder.view;
        layout = builder.layout;
    }

    @Override
    public void show() {
        ViewGroup parent = (ViewGroup) actualView.getParent();
        if (parent == null || skeletonView != null && skeletonView.getParent() != null) return;
        if (skeletonView == null) skeletonView = LayoutInflater.from(actualView.getContext()).inflate(layout, parent, false);
        int index = parent.indexOfChild(actualView);
        parent.removeView(actualView);
        parent.addView(skeletonView, index, actualView.getLayoutParams());
    }

    @Override
    public void hide() {
        if (skeletonView == null || skeletonView.getParent() == null) return;
        ViewGroup parent = (ViewGroup) skeletonView.getParent();
        int index = parent.indexOfChild(skeletonView);
        parent.removeView(skeletonView);
        parent.addView(actualView, index);
    }

    public static class Builder {
        private final View view;
        private int layout;
        private boolean shimmer = true;
        private int angle = 20;
        private int duration = 1000;

        public Builder(View view) {
            this.view = view;
        }

        public Builder angle(int angle) {
            this.angle = angle;
            return this;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder load(int layout) {
            this.layout = layout;
            return this;
        }

        /**
         * Only the stored value changes here, because this stub never reads shimmer, angle or
         * duration. The skeleton library instead, with shimmer on (its default), wraps the
         * placeholder in a shimmer layout animated at that angle and duration.
         */
        public Builder shimmer(boolean shimmer) {
            this.shimmer = shimmer;
            return this;
        }

        public ViewSkeletonScreen show() {
            ViewSkeletonScreen screen = new ViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }
}
