/*
 * Confirmed-share step for a badge: builds the share text from the click listener's activity and
 * badge, and hands it to DrawableUtils.share with the common share subtitle.
 */
package es.zenravia.ciclogreen.dialogs;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.BadgeResources;
import es.zenravia.ciclogreen.helpers.DrawableUtils;

class BadgeShareAction implements OnActionListener {

    final BadgeShareClickListener clickListener;

    BadgeShareAction(BadgeShareClickListener badgeShareClickListener) {
        this.clickListener = badgeShareClickListener;
    }

    @Override
    public void onAction() {
        // The lines are, in order: the share heading string, the badge title, its description, a
        // blank line, a handle line and a hashtag. They are joined by the platform line separator.
        StringBuilder title = new StringBuilder().append(clickListener.activity.getResources().getString(R.string.share_badge)).append(System.getProperty("line.separator"))
                .append(BadgeResources.getBadgeTitle(clickListener.activity, clickListener.badge)).append(System.getProperty("line.separator"))
                .append(BadgeResources.getBadgeDescription(clickListener.activity, clickListener.badge)).append(System.getProperty("line.separator")).append(System.getProperty("line.separator"))
                .append("via @PedalApp").append(System.getProperty("line.separator")).append("#PedalApp");
        DrawableUtils.share(clickListener.activity, clickListener.activity.getResources().getString(R.string.share_subtitle_common), title);
    }

}
