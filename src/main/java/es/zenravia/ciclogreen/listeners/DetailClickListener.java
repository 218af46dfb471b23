/*
 * Click handler that opens a badge info dialog over the stored activity, for the badge object
 * given at construction.
 */
package es.zenravia.ciclogreen.listeners;

import android.view.View;

import es.zenravia.ciclogreen.model.badge.BadgeCommon;
import es.zenravia.ciclogreen.dialogs.BadgeInfoDialog;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class DetailClickListener implements View.OnClickListener {

    private BaseActivity activity;
    private BadgeCommon route;

    public DetailClickListener(BaseActivity ctx, BadgeCommon route) {
        this.activity = ctx;
        this.route = route;
    }

    @Override
    public void onClick(View view) {
        // A new dialog is built on every click and no reference to it is kept.
        new BadgeInfoDialog(this.activity, route);
    }
}
