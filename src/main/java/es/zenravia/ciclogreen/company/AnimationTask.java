/*
 * Counts the displayed totals up on the fragment's timer thread, with progress going from 0 to 100
 * in steps of one. Each tick posts a ProgressUiUpdater that reads progress and the stored totals
 * on the UI thread. At 100 it cancels the timer, marks the animation done and runs a share that
 * was asked for during the count.
 */
package es.zenravia.ciclogreen.company;

import android.app.Activity;

import java.util.TimerTask;

// Steps the displayed totals from 0 to 100 percent, one step per tick
class AnimationTask extends TimerTask {

    final CompanySocialFragment fragment;
    final int cycles;
    final float kms;
    final float co2Saving;
    final int totalActivities;
    final int totalUsers;
    final float moneySaving;

    int progress = 0;

    AnimationTask(CompanySocialFragment fragment, int cycles, float kms, float co2Saving, int totalActivities, int totalUsers, float moneySaving) {
        this.fragment = fragment;
        this.cycles = cycles;
        this.kms = kms;
        this.co2Saving = co2Saving;
        this.totalActivities = totalActivities;
        this.totalUsers = totalUsers;
        this.moneySaving = moneySaving;
    }

    @Override
    public void run() {
        // If the fragment already marked the animation done, skip to the final values and finish
        // on this tick.
        if (fragment.animationDone) progress = 100;

        Activity activity = fragment.getActivity();
        if (fragment.isAdded() && activity != null) {
            activity.runOnUiThread(new ProgressUiUpdater(this));

            if (progress == 100) {
                fragment.cancelTimer();
                fragment.animationDone = true;
                if (fragment.pendingShare) {
                    fragment.pendingShare = false;
                    fragment.shareImage();
                }
            } else {
                progress++;
            }
        }
    }
}
