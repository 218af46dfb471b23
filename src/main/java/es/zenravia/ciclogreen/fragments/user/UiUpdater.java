/*
 * Runs on the UI thread and shows each total from the count-up task scaled by its progress
 * percent, then updates the challenge counters through the fragment.
 */
package es.zenravia.ciclogreen.fragments.user;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.NumberFormatter;

class UiUpdater implements Runnable {
    final CountUpTask task;

    UiUpdater(CountUpTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The fragment may have been detached between posting and running, and then nothing is
        // touched.
        if (task.fragment.isAdded()) {
            task.fragment.statsPanel.setCycles(
                    NumberFormatter.formatInteger((task.progress * task.cycles) / 100), "");
            task.fragment.statsPanel.setKilometers(
                    NumberFormatter.formatDecimal((task.progress * task.kms) / 100f, 0), "");
            task.fragment.statsPanel.setCo2(
                    NumberFormatter.formatDecimal((task.progress * task.co2) / 100f, 0),
                    task.fragment.
                            getContext().
                            getResources().
                            getString(R.string.kg));
            task.fragment.statsPanel.setSaved(
                    NumberFormatter.formatDecimal((task.progress * task.money) / 100f, 0),
                    task.fragment.getResources().
                            getString(R.string.coin));
            task.fragment.statsPanel.setActivities(
                    NumberFormatter.formatInteger((task.progress * task.activities) / 100),
                    "");
            task.fragment.statsPanel.setCalories(
                    NumberFormatter.formatDecimal((task.progress * task.calories) / 100f, 0),
                    "");
            // Participated and overcome challenges are scaled the same way inside
            // updateChallengeValues.
            task.fragment.updateChallengeValues(task.progress, task.participate, task.overcome);
        }
    }
}
