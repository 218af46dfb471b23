/*
 * Styles a reward's claim button and fills its date text and image. setRewardStatus mirrors
 * RewardErrorHandler's limit checks, then checks the active window and the user's cycles from the
 * application user. The button is only styled as enabled or disabled here, with no dialog. Units
 * left are not checked, so an enabled-looking button can still be rejected by
 * checkRewardClaimable.
 */
package es.zenravia.ciclogreen.helpers;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.reward.Reward;
import es.zenravia.ciclogreen.imageloading.ImageLoader;

public class RewardViewHelper {
    /**
     * The button is enabled only inside the active date window and when the user's available
     * cycles reach the reward's cost, rounded with Math.round. Example: 30 cycles against a cost
     * of 50 gives a disabled button.
     */
    private static void updateRewardState(Reward reward, Activity activity, LinearLayout actionLayout, TextView actionText) {
        int userCycles = CGApplication.getInstance().getUser().getAvailableCiclos();

        if (DateUtils.isBeforeNowOrToday(reward.getActiveFrom(), true) &&
                DateUtils.isAfterNowOrToday(reward.getValidUntil(), true)) {

            if (userCycles >= Math.round(reward.getCycles())) {
                setRewardButtonState(activity, actionLayout, actionText, false);
            } else {
                setRewardButtonState(activity, actionLayout, actionText, true);
            }
        } else {
            setRewardButtonState(activity, actionLayout, actionText, true);
        }
    }

    public static void setRewardStatus(Reward reward, Activity activity, LinearLayout actionLayout, TextView actionText) {
        if (reward.isAnnualLimitExceeded()) {
            RewardViewHelper.setRewardButtonState(activity, actionLayout, actionText, true);
        } else {
            // Same per-user cap as RewardErrorHandler, written as at least 1 instead of above 0.
            if (reward.getPossibleClaimsPerUser() >= 1 && reward.getUserClaimed() >= reward.getPossibleClaimsPerUser()) {
                RewardViewHelper.setRewardButtonState(activity, actionLayout, actionText, true);
            } else {
                RewardViewHelper.updateRewardState(reward, activity, actionLayout, actionText);
            }
        }
    }

    public static void setRewardButtonState(Activity activity, LinearLayout actionLayout, TextView actionText, boolean disabled) {
        if (disabled) {
            ViewStyler.applyDisabledButton(activity, actionLayout, actionText);
        } else {
            ViewStyler.applyPrimaryButton(actionLayout, actionText);
        }
    }

    public static void loadRewardImage(Reward reward, Activity activity, ImageView rewardImage) {
        ImageLoader.loadDefaultRewardsImage(activity, rewardImage, reward.getImage());
    }

    /**
     * Unlike the other window checks, the start date is tested here with the false flag. Inside
     * the window the time left until the end date is shown. A start that is still ahead shows a
     * label built from the start date. Otherwise the reward shows as finished.
     */
    public static void setRewardDateText(Reward reward, Activity activity, TextView dateText) {
        if (DateUtils.isBeforeNowOrToday(reward.getActiveFrom(), false) &&
                DateUtils.isAfterNowOrToday(reward.getValidUntil(), true)) {
            dateText.setText(DateUtils.getTimeLeftLabel(reward.getValidUntil(), activity));

        } else if (DateUtils.isAfterNowOrToday(reward.getActiveFrom(), true)){
            dateText.setText(DateUtils.getTimeElapsedLabel(reward.getActiveFrom(), activity));
        } else {
            dateText.setText(activity.getResources().getString(R.string.finished));
        }
    }
}
