/*
 * Runs on the UI thread for one animation tick and writes each of the six totals, scaled by
 * progress/100, into the fragment's stats panel. It does nothing once the fragment is no longer
 * added.
 */
package es.zenravia.ciclogreen.company;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.NumberFormatter;

class ProgressUiUpdater implements Runnable {

    final AnimationTask task;

    ProgressUiUpdater(AnimationTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.fragment.isAdded()) {

            // Integer totals use int arithmetic, so the division truncates: progress 50 and 7
            // cycles give 350/100 = 3.
            String recordsMonths = NumberFormatter.formatInteger(task.progress * task.cycles / 100);
            task.fragment.statsView.setCycles(recordsMonths, "");

            // Float totals keep fractions: progress 50 and 12.5 km give 6.25, which is then shown
            // with 0 decimals.
            String recordsKilometers = NumberFormatter.formatDecimal(task.progress * task.kms / 100, 0);
            task.fragment.statsView.setKilometers(recordsKilometers, "");

            String co2 = NumberFormatter.formatDecimal(task.progress * task.co2Saving / 100, 2);
            task.fragment.statsView.setCo2(co2, task.fragment.getResources().getString(R.string.kg));

            String recordsActivities = NumberFormatter.formatInteger(task.progress * task.totalActivities / 100);
            task.fragment.statsView.setActivities(recordsActivities, "");

            // totalUsers is an int, so the value is truncated before it reaches formatDecimal:
            // progress 50 and 3 users give 1.
            String partakers = NumberFormatter.formatDecimal(task.progress * task.totalUsers / 100, 0);
            task.fragment.statsView.setPartakers(partakers, "");

            String euros = NumberFormatter.formatDecimal(task.progress * task.moneySaving / 100, 0);
            task.fragment.statsView.setSaved(euros, "\u20ac");

        }
    }
}
