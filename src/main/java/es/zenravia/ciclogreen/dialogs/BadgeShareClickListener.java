/*
 * Handles a click on a badge's share button by asking the user to confirm. Only when they accept
 * does BadgeShareAction perform the share, reading this object's activity and badge fields.
 */
package es.zenravia.ciclogreen.dialogs;

import android.view.View;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.model.badge.BadgeCommon;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

class BadgeShareClickListener implements View.OnClickListener {

    final BaseActivity activity;
    final BadgeCommon badge;

    BadgeShareClickListener(BadgeInfoDialog badgeInfoDialog, BaseActivity activity, BadgeCommon badge) {
        this.activity = activity;
        this.badge = badge;
    }

    @Override
    public void onClick(View v) {
        activity.showActionMessage(activity.getResources().getString(R.string.share_badge_previous), activity.getResources().getString(R.string.share), new BadgeShareAction(this));
    }

}
