/*
 * Click handler that shows a titled dialog whose title and body text come from the metrics object.
 */
package es.zenravia.ciclogreen.listeners;

import android.view.View;

import es.zenravia.ciclogreen.metrics.Metrics;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class InfoDialogClickListener implements View.OnClickListener {

    private BaseActivity activity;

    private Metrics info;

    public InfoDialogClickListener(BaseActivity activity, Metrics info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // getSecond and getThird are used as string resource ids and resolved through the
        // activity; the last argument to showTitledDialog is passed as null.
        activity.showTitledDialog(activity.getString(info.getSecond()), activity.getString(info.getThird()), null);
    }
}
