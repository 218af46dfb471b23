/*
 * Carries one update from StatisticsTimerTask to the UI thread, passing the task's current tick
 * and totals to the fragment's updateStats. The update is skipped once the fragment is no longer
 * added.
 */
package es.zenravia.ciclogreen.challenge.view;

class UpdateUiRunnable implements Runnable {
    final StatisticsTimerTask timerTask;

    UpdateUiRunnable(StatisticsTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        if (timerTask.fragment.isAdded()) {
            timerTask.fragment.updateStats(
                    timerTask.timerticks,
                    timerTask.cycles,
                    timerTask.kms,
                    timerTask.moneySaving,
                    timerTask.co2Saving,
                    timerTask.activities,
                    timerTask.partakers);
        }
    }
}
