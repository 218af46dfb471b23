/*
 * Counts the profile stats up from zero on a Timer thread. Each tick posts a UiUpdate to the UI
 * thread with the current progress, which rises from 0 to 100 in steps of 1. At 100 the task
 * cancels the fragment's timer and marks the animation done. If a refresh is pending, it then
 * clears the flag and calls onLoadFinished.
 */
package es.zenravia.ciclogreen.profile;

import android.app.Activity;

import java.util.TimerTask;

class ProgressTask extends TimerTask {
    final UserProfileFragment fragment;
    final int cycles;
    final float kms;
    final float co2;
    int progress = 0;

    ProgressTask(UserProfileFragment fragment, int cycles, float kms, float co2) {
        this.fragment = fragment;
        this.cycles = cycles;
        this.kms = kms;
        this.co2 = co2;
    }

    @Override
    public void run() {
        if (fragment.animationDone) {
            this.progress = 100;
        }
        Activity activity = fragment.getActivity();
        // While the fragment is detached the tick returns before the increment, so the count
        // pauses instead of skipping ahead.
        if (!fragment.isAdded() || activity == null) return;
        activity.runOnUiThread(new UiUpdate(this));
        if (this.progress == 100) {
            fragment.timer.cancel();
            fragment.timer.purge();
            fragment.animationDone = true;
            if (fragment.refreshPending) {
                fragment.refreshPending = false;
                fragment.onLoadFinished();
            }
        } else {
            progress = progress + 1;
        }
    }
}
