/*
 * Animates the profile stats as a count-up driven by a java.util.Timer. Each run posts a
 * ProfileUiUpdater to the UI thread and then advances ticks by one. At 100 it cancels the
 * fragment's timer, marks the animation done and, if a refresh was queued, calls
 * onAnimationFinished. It shares refreshTimer, animationDone and refreshQueued with
 * UserProfileFragment.
 */
package es.zenravia.ciclogreen.fragments.user;

import android.app.Activity;

import java.util.TimerTask;

// Steps the displayed stats from 0 to 100 percent, one step per run
class ProfileTimerTask extends TimerTask {

    final int cycles;
    final float kms;
    final float co2;
    final UserProfileFragment fragment;
    /**
     * Percent of each total to show, from 0 to 100.
     */
    int ticks = 0;

    ProfileTimerTask(UserProfileFragment fragment, int cycles, float kms, float co2) {
        this.fragment = fragment;
        this.cycles = cycles;
        this.kms = kms;
        this.co2 = co2;
    }

    @Override
    public void run() {
        // A finished animation jumps straight to the final step, so this run shows the full
        // totals.
        if (fragment.animationDone)
            ticks = 100;
        Activity activity = fragment.getActivity();
        // While the fragment is detached nothing is posted and ticks stays where it is.
        if (!fragment.isAdded() || activity == null) return;

        activity.runOnUiThread(new ProfileUiUpdater(this));
        if (ticks == 100) {
            fragment.refreshTimer.cancel();
            fragment.refreshTimer.purge();
            fragment.animationDone = true;
            if (fragment.refreshQueued) {
                fragment.refreshQueued = false;
                fragment.onAnimationFinished();
            }
        } else
            ticks++;
    }
}
