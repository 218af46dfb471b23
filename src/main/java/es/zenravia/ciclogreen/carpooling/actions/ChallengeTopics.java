/*
 * Schedules local challenge alerts, throttled by a timestamp kept in preferences.
 * checkChallengeNotifications first asks isCheckDue whether enough time has passed since the saved
 * check. It then stores the new time and fetches the challenge list in a background RequestTask.
 * On success each returned challenge is handed to LocalPushScheduler. The start, onError and
 * onFinished hooks are empty, so a failure shows nothing to the user.
 */
package es.zenravia.ciclogreen.carpooling.actions;

import android.content.Context;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.ChallengeWs;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.challenge.Challenge;
import es.zenravia.ciclogreen.service.push.local.LocalPushScheduler;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.Calendar;
import java.util.List;

public class ChallengeTopics {

    private static final String TAG = "es.zenravia.ciclogreen.b.e.f";

    /**
     * Requests the challenge list from the web service and schedules local alerts for each challenge
     */
    public static void checkChallengeNotifications(final BaseActivity activity) {
        if (!isCheckDue(activity))return;
        // The time is saved before the request runs, so a failed fetch still holds off the next
        // attempt until isCheckDue passes again.
        saveChallengeCheckTime(activity);

        StartListener startListener = new StartListener() {
            @Override
            public void start() {
            }
        };
        ResultSource resultSource = new ResultSource() {

            @Override
            public Result fetch() {
                try {
                    // An exception becomes a code -1 Result with the server error text instead of
                    // escaping fetch.
                    return ChallengeWs.getChallengeList(1);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, activity.getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener postExecuteListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                Logger.debug(TAG, "Subscribe to topics onPostExecute: ");

                // The value is cast without a check, so the service must return a List of
                // Challenge here.
                List<Challenge> challengeList = (List<Challenge>) result.getValue();
                for (Challenge challenge : challengeList) {
                    Logger.debug(TAG, "Avisamos para reto: " + challenge.getName());
                    LocalPushScheduler.scheduleChallengeAlerts(activity, challenge);
                }
            }

            @Override
            public void onError(Result result) {
            }

            @Override
            public void onFinished() {
            }
        };
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, postExecuteListener));
    }

    /**
     * Reads the time when the last check was done and tells whether a new check is due
     *
     * @return true if is needed a new check
     */
    private static boolean isCheckDue(Context context) {
        // Reads the epoch-millisecond time written by saveChallengeCheckTime; -1 is returned when
        // the key has never been stored.
        long lastTimeChecked = PreferencesUtils.getLong(context, "ciclogreen.pref_timer_challenge_check_showed", -1L);
        // Only a positive value is compared, so a missing key (-1) or a stored 0 counts as a first
        // check. Otherwise the stored time and 5 go to DateUtils.isMinuteDifferenceExceeded, which
        // gives the result.
        if (lastTimeChecked > 0) {
            return DateUtils.isMinuteDifferenceExceeded(5, lastTimeChecked);
        } else {
            //first time is checked
            return true;
        }
    }

    /**
     * Stores the current time, in epoch milliseconds, under the same key that isCheckDue reads.
     */
    private static void saveChallengeCheckTime(Context context){
        PreferencesUtils.putValue(context, "ciclogreen.pref_timer_challenge_check_showed", Calendar.getInstance().getTimeInMillis());
    }

}
