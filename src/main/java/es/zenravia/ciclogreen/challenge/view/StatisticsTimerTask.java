/*
 * Drives the count-up of the statistics panel. Each Timer run posts an update for the current tick
 * to the UI thread, then moves the tick up by one until it reaches 100. At 100 it cancels the
 * fragment's timer, marks the animation done and runs any pending share. If animationDone is
 * already set, it jumps straight to 100, so the totals show at once.
 */
package es.zenravia.ciclogreen.challenge.view;

import android.app.Activity;

import java.util.TimerTask;

class StatisticsTimerTask extends TimerTask {
    /**
     * Percentage from 0 to 100. UpdateUiRunnable reads this field when it runs on the UI thread,
     * not when it is posted, so it may show a later tick.
     */
    int timerticks = 0;
    final int cycles;
    final float kms;
    final int activities;
    final int partakers;
    final float moneySaving;
    final float co2Saving;
    /**
     * Holds a reference to the fragment for reading and writing the animation flags, and for
     * posting updates.
     */
    final ChallengeStatisticsFragment fragment;

    StatisticsTimerTask(ChallengeStatisticsFragment fragment, int cycles, float kms, float moneySaving, float co2Saving, int totalActivities, int totalPartakers) {
        super();
        this.fragment = fragment;
        this.cycles = cycles;
        this.kms = kms;
        this.moneySaving = moneySaving;
        this.co2Saving = co2Saving;
        this.activities = totalActivities;
        this.partakers = totalPartakers;
    }

    @Override
    public void run() {
        if (fragment.animationDone) {
            // Animación ya terminada: se muestran directamente los valores totales
            timerticks = 100;
        }

        // Returns without advancing, so a detached fragment, or one whose activity is already
        // gone, does not get an update.
        Activity activity = fragment.getActivity();
        if (!fragment.isAdded() || activity == null) {
            return;
        }
        activity.runOnUiThread(new UpdateUiRunnable(this));

        // The update for tick 100 has already been posted when the timer stops, so the panel ends
        // on the full totals.
        if (timerticks == 100) {
            fragment.cancelTimer();
            fragment.animationDone = true;

            if (fragment.sharePending) {
                fragment.sharePending = false;
                fragment.shareScreenshot();
            }
        } else {
            timerticks++;
        }

    }
}
