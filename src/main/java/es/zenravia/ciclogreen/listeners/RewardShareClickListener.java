/*
 * Records a reward share with the app tracker, then builds the share text and passes it, with the
 * reward image URL, to ShareHelper.
 */
package es.zenravia.ciclogreen.listeners;

import android.view.View;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ShareHelper;
import es.zenravia.ciclogreen.reward.Reward;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class RewardShareClickListener {

    public static void shareReward(BaseActivity activity, Reward reward) {

        // Tracking runs before the message is built, so the share is recorded whatever happens
        // afterwards.
        CGApplication.getInstance().getTracker().trackShareReward();

        StringBuilder message = new StringBuilder();

        message.append(activity.getResources().getString(R.string.share_reward, reward.getName()));
        message.append(System.getProperty("line.separator"));
        message.append(reward.getName());
        message.append(System.getProperty("line.separator"));
        // The link is added only when it is non-null and non-empty. The separator after it is
        // always added, so a missing link leaves an empty line.
        if (reward.getShareLink() != null && reward.getShareLink().length() != 0) {
            message.append(reward.getShareLink());
        }
        message.append(System.getProperty("line.separator"));
        message.append(System.getProperty("line.separator"));
        message.append("via @Rideway");
        message.append(System.getProperty("line.separator"));
        message.append("#Rideway");

        ShareHelper.shareWithStoragePermission(activity, reward.getImageUrl(), message);
    }
}
