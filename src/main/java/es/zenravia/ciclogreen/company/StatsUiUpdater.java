/*
 * Writes one frame of the count-up on the UI thread, scaling each of the six totals by the task's
 * progress out of 100 and pushing the formatted strings into the fragment's summary panel.
 */
package es.zenravia.ciclogreen.company;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.NumberFormatter;

class StatsUiUpdater implements Runnable {

    final StatsAnimationTask task;

    StatsUiUpdater(StatsAnimationTask newTask) {
        task = newTask;
    }

    @Override
    public void run() {
        // The posted runnable may run after the fragment was detached, so the check is repeated
        // here.
        if (!task.fragment.isAdded()) {
            return;
        }

        // Integer totals use integer division, which truncates: progress 50 with 7 cycles gives
        // 350 / 100 = 3.
        String cyclesString = NumberFormatter.formatInt( task.progress * task.cycles / 100);
        task.fragment.summaryWidget.setCyclesValue(cyclesString, "");

        // Float totals keep their fraction until formatting: progress 50 with 12.5 km gives 6.25,
        // shown with 0 decimals.
        String kmsString = NumberFormatter.formatDecimal((task.progress * task.kms / 100), 0);
        task.fragment.summaryWidget.setKmsValue(kmsString, "");

        String co2String = NumberFormatter.formatDecimal((task.progress * task.co2 / 100), 0);
        String kgString = task.fragment.getContext().getResources().getString(R.string.kg);
        task.fragment.summaryWidget.setCo2Value(co2String, kgString);

        String activitiesString = NumberFormatter.formatInt( task.progress * task.activities / 100);
        task.fragment.summaryWidget.setActivitiesValue(activitiesString, "");

        // Partakers are computed in int arithmetic before formatting, so they truncate the same
        // way as cycles.
        String partakersString = NumberFormatter.formatDecimal(task.progress * task.partakers / 100, 0);
        task.fragment.summaryWidget.setPartakersValue(partakersString, "");

        String savedString = NumberFormatter.formatDecimal((task.progress * task.saved / 100), 0);
        String coinString = task.fragment.getString(R.string.coin);
        task.fragment.summaryWidget.setSavedValue(savedString, coinString);
    }
} // StatsUiUpdater
