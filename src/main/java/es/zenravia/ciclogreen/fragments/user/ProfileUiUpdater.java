/*
 * Runs on the UI thread and passes the task's current step and totals to updateStats, skipping the
 * update once the fragment is detached.
 */
package es.zenravia.ciclogreen.fragments.user;

class ProfileUiUpdater implements Runnable {

    final ProfileTimerTask profileTimerTask;

    ProfileUiUpdater(ProfileTimerTask profileTimerTask) {
        this.profileTimerTask = profileTimerTask;
    }

    @Override
    public void run() {
        if (profileTimerTask.fragment.isAdded())
            profileTimerTask.fragment.updateStats(profileTimerTask.ticks, profileTimerTask.cycles, profileTimerTask.kms, profileTimerTask.co2);
    }

}
