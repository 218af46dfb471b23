/*
 * Drives the CompanyFragment counter animation from a Timer thread. Each tick posts the current
 * percent to updateCounters on the UI thread. It then either stops the fragment's timer at 100 or
 * advances progress by one.
 */
package es.zenravia.ciclogreen.company;

import android.app.Activity;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
    int progress = 0;
    final int total;
    final float kms, co2;
    final CompanyFragment fragment;

    ProgressTimerTask(CompanyFragment view, int total, float kms, float co2) {
        super();
        this.fragment = view;
        this.total = total;
        this.kms = kms;
        this.co2 = co2;
    }

    @Override
    public void run() {
        // If the fragment marks the animation done mid-run, this tick shows the final values and
        // stops the timer.
        if (fragment.animationDone)
            progress = 100;
        Activity activity = fragment.getActivity();
        // When the fragment is detached, the tick returns before advancing, so progress stays
        // where it was while the timer keeps firing.
        if (!fragment.isAdded() || activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the runnable runs later on the UI thread, by which time
                // the fragment may have been removed.
                if (fragment.isAdded()) {
                    // The runnable reads progress when it runs, not when it was posted, so it can
                    // show a step the timer thread has already advanced to.
                    fragment.updateCounters(progress, total, kms, co2);
                }
            }
        });

        if (progress == 100) {
            // Stops the Timer currently held by the fragment and clears its queue, so no further
            // ticks run after the 100 percent update.
            fragment.timer.cancel();
            fragment.timer.purge();
            fragment.animationDone = true;
            if(fragment.animationRestart)
                fragment.animationRestart = false;
        } else {
            progress += 1;
        }
    }
}
