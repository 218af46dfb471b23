/*
 * One tick of the summary count-up, run every 15 ms on the fragment's Timer thread: each tick
 * posts a StatsUiUpdater to the UI thread, then advances progress by one. At 100 it cancels the
 * timer, marks the fragment's animation done and replays any pending share.
 */
package es.zenravia.ciclogreen.company;

import android.app.Activity;

import java.util.TimerTask;

class StatsAnimationTask extends TimerTask {

    final CompanyStatisticsFragment fragment;
    final int cycles;
    final float kms;
    final float co2;
    final int activities;
    final int partakers;
    final float saved;

    int progress = 0;

    StatsAnimationTask(CompanyStatisticsFragment newFragment, int newCycles, float newKms, float newCo2, int newActivities, int newPartakers, float newSaved) {
        super();
        fragment = newFragment;
        cycles = newCycles;
        kms = newKms;
        co2 = newCo2;
        activities = newActivities;
        partakers = newPartakers;
        saved = newSaved;
    }

    @Override
    public void run() {
        // A fragment whose animation already finished sends this task straight to its final frame.
        if (fragment.animationDone) {
            progress = 100;
        }
        Activity activity = fragment.getActivity();
        // While detached the tick returns without advancing progress, so the count resumes where
        // it stopped.
        if (!fragment.isAdded() || activity == null) {
            return;
        }

        activity.runOnUiThread(new StatsUiUpdater(this));

        if (progress == 100) {
            fragment.cancelAnimation();
            fragment.animationDone = true;

            if (fragment.pendingShare) {
                fragment.pendingShare = false;
                fragment.shareScreenshot();
            }
        } else {
            progress++;
        }
    }
} // StatsAnimationTask
