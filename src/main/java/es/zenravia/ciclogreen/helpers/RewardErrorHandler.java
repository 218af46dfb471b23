/*
 * Decides whether the current user may claim a reward, and turns server claim error codes into
 * error dialogs. checkRewardClaimable runs local checks in a fixed order and shows a dialog for
 * the first one that fails. showClaimError handles the codes a claim request returns. Both read
 * strings from the activity's resources and show them through BaseActivity.showErrorDialog.
 */
package es.zenravia.ciclogreen.helpers;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.reward.Reward;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class RewardErrorHandler {

    /**
     * Negative result codes compared against Result.getCode() in showClaimError.
     * getRewardLimitCode reuses two of them for its local checks.
     */
    public static final int ERR_REWARD_NOT_ENOUGHT_CICLES = -51;
    public static final int ERR_REWARD_NOT_ENOUGHT_CICLES_LINKED = -62;
    public static final int ERR_REWARD_MAXIM_CLAIM_REACHED = -52;
    public static final int ERR_REWARD_ANNUAL_LIMIT_EXCEEDED = -53;
    public static final int ERR_REWARD_NO_UNITS_AVAILABLE = -54;
    public static final int ERR_REWARD_CLAIM_WRONG = -50;
    public static final int ERR_REWARD_INIT_DATE = -61;

    /**
     * The annual limit is checked before the per-user cap. A cap of 0 or less means no per-user
     * limit. Example: cap 3 with 3 claims already gives -52, while cap 0 with 10 claims gives 0.
     */
    private static int getRewardLimitCode(Reward reward) {
        if (reward.isAnnualLimitExceeded()) {
            return ERR_REWARD_ANNUAL_LIMIT_EXCEEDED;
        } else if (reward.getPossibleClaimsPerUser() > 0 && reward.getUserClaimed() >= reward.getPossibleClaimsPerUser()) {
            return ERR_REWARD_MAXIM_CLAIM_REACHED;
        } else {
            return 0;
        }
    }

    /**
     * Check order is the limit codes, the active date window, units left, then the user's cycles,
     * so at most one dialog appears. Example: a user with 40 cycles and a reward needing 50 passes
     * every earlier check and gets the not-enough-cycles dialog. Returns true only when all checks
     * pass.
     */
    public static boolean checkRewardClaimable(BaseActivity activity, Reward reward) {
        boolean error = true;
        String errorMsg;
        int userCycles = CGApplication.getInstance().getUser().getAvailableCiclos();
        int code = getRewardLimitCode(reward);

        if (code == ERR_REWARD_MAXIM_CLAIM_REACHED) {
            errorMsg = activity.getResources().getString(R.string.err_reward_reached_limit);
            activity.showErrorDialog(errorMsg, null);
        } else if (code == ERR_REWARD_ANNUAL_LIMIT_EXCEEDED) {
            errorMsg = activity.getResources().getString(R.string.err_reward_annual_limit_exceeded);
            activity.showErrorDialog(errorMsg, null);
        } else if(! (DateUtils.isBeforeNowOrToday(reward.getActiveFrom(), true) && DateUtils.isAfterNowOrToday(reward.getValidUntil(), true))) {

            // Outside the window, a reward whose end date counts as past is reported as ended.
            // Otherwise it is reported as not yet started, with the start date shown as
            // dd/MM/yyyy.
            if (DateUtils.isBeforeNowOrToday(reward.getValidUntil(), true)) {
                errorMsg = activity.getResources().getString(R.string.err_reward_finishdate);
                activity.showErrorDialog(errorMsg, null);
            } else {
                errorMsg = activity.getResources().getString(R.string.err_reward_initdate, DateUtils.formatMillis(reward.getActiveFrom(), "dd/MM/yyyy"));
                activity.showErrorDialog(errorMsg, null);
            }

        } else  if (reward.getUnclaimed()<=0) {

            errorMsg = activity.getResources().getString(R.string.err_reward_units_available);
            activity.showErrorDialog(errorMsg, null);
        } else if (userCycles<reward.getCycles()) {

            errorMsg = activity.getResources().getString(R.string.err_reward_enought_cicles);
            activity.showErrorDialog(errorMsg, null);
        } else {
            error = false;
        }

        return !error;
    }

    /**
     * Code -62 is the linked variant of the not-enough-cycles error and has its own message. Any
     * code not listed, including success codes if passed in, is logged with its value and shown as
     * the generic claim failure naming the reward.
     */
    public static void showClaimError(BaseActivity activity, Reward reward, Result result) {
        String errorMsg;
        if (result.getCode() == ERR_REWARD_NOT_ENOUGHT_CICLES) {

            Logger.error("OnClaimErrorReceive", "Enought cycles ");
            errorMsg = activity.getResources().getString(R.string.err_reward_enought_cicles);
            activity.showErrorDialog(errorMsg, null);

        } else if (result.getCode() == ERR_REWARD_NOT_ENOUGHT_CICLES_LINKED) {

            Logger.error("OnClaimErrorReceive", "Enought cycles ");
            errorMsg = activity.getResources().getString(R.string.err_reward_enought_cicles_linked);
            activity.showErrorDialog(errorMsg, null);

        } else if (result.getCode() == ERR_REWARD_MAXIM_CLAIM_REACHED) {

            Logger.error("OnClaimErrorReceive", "Maxium times redeem ");
            errorMsg = activity.getResources().getString(R.string.err_reward_reached_limit);
            activity.showErrorDialog(errorMsg, null);

        } else if (result.getCode() == ERR_REWARD_NO_UNITS_AVAILABLE) {

            Logger.error("OnClaimErrorReceive", "All codes was claimed ");
            errorMsg = activity.getResources().getString(R.string.err_reward_units_available);
            activity.showErrorDialog(errorMsg, null);

        } else if (result.getCode() == ERR_REWARD_ANNUAL_LIMIT_EXCEEDED) {

            Logger.error("OnClaimErrorReceive", "Annual limit exceeded ");
            errorMsg = activity.getResources().getString(R.string.err_reward_annual_limit_exceeded);
            activity.showErrorDialog(errorMsg, null);

        } else if (result.getCode() == ERR_REWARD_CLAIM_WRONG) {

            Logger.error("OnClaimErrorReceive", "Error claimed reward ");
            errorMsg = activity.getResources().getString(R.string.err_reward_claim_wrong, reward.getName());
            activity.showErrorDialog(errorMsg, null);
        } else if (result.getCode() == ERR_REWARD_INIT_DATE) {

            Logger.error("OnClaimErrorReceive", "Fecha de inicio superior a hoy ");
            errorMsg = activity.getResources().getString(R.string.err_reward_initdate, DateUtils.formatMillis(reward.getActiveFrom(), "dd/MM/yyyy"));
            activity.showErrorDialog(errorMsg, null);
        } else {

            Logger.error("OnClaimErrorReceive", "Server error code: " + result.getCode());
            errorMsg = activity.getResources().getString(R.string.err_reward_claim_wrong, reward.getName());
            activity.showErrorDialog(errorMsg, null);
        }
    }
}
