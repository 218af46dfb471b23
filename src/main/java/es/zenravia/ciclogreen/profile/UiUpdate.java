/*
 * On the UI thread, and only while the fragment is still added, passes the task's current progress
 * and totals to updateStatTexts.
 */
package es.zenravia.ciclogreen.profile;

class UiUpdate implements Runnable {
    final ProgressTask progressTask;

    UiUpdate(ProgressTask task) {
        this.progressTask = task;
    }

    @Override
    public void run() {
        if (progressTask.fragment.isAdded()) {
            progressTask.fragment.updateStatTexts(progressTask.progress, progressTask.cycles, progressTask.kms, progressTask.co2);
        }
    }
}
