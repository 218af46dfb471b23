/*
 * Counts progress from 0 to 100 by one step per run, and each run posts a UiUpdater to the UI
 * thread. At 100 it stops the fragment's timer, marks the count-up finished and runs any share
 * that was asked for in the meantime.
 */
package es.zenravia.ciclogreen.fragments.user;

import android.app.Activity;

import java.util.TimerTask;

class CountUpTask extends TimerTask {
    int progress = 0;
    final UserStatisticsFragment2 fragment;
    final int cycles;
    final float kms;
    final float co2;
    final float money;
    final int activities;
    final float calories;
    final int participate;
    final int overcome;

    CountUpTask(UserStatisticsFragment2 fragment,
                int cycles, float kms, float co2, float money,
                int activities, float calories, int participate, int overcome) {
        this.fragment = fragment;
        this.cycles = cycles;
        this.kms = kms;
        this.co2 = co2;
        this.money = money;
        this.activities = activities;
        this.calories = calories;
        this.participate = participate;
        this.overcome = overcome;
    }

    @Override
    public void run() {

        // If the fragment already reports the count as finished, this run jumps straight to 100,
        // so the final values are shown.
        if (fragment.countUpFinished) {
            progress = 100;
        }
        Activity activity = fragment.getActivity();
        if (!fragment.isAdded() || activity == null) {
            return;
        }
        // UiUpdater reads the live progress field when it runs on the UI thread, not when it is
        // posted.
        activity.runOnUiThread(new UiUpdater(this));
        if (progress == 100) {
            fragment.stopCountUp();
            fragment.countUpFinished = true;
            if (fragment.pendingShare) {
                fragment.pendingShare = false;
                fragment.shareScreenshot();
            }
        } else {
            progress++;
        }
    }
}
