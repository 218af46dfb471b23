package es.zenravia.ciclogreen.carpooling.actions;

import android.content.Context;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.ActivityWs;
import es.zenravia.ciclogreen.cache.CacheManager;
import es.zenravia.ciclogreen.group.base.BaseFragment;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.NetworkUtils;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.helpers.ResultCallback;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;
import es.zenravia.ciclogreen.service.push.local.LocalPushScheduler;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.Calendar;
import java.util.List;

public class ActivityTasks {

    private static final String TAG = "es.zenravia.ciclogreen.b.e.a";

    /**
     * Runs at most once every five minutes. The check time is saved before the request starts, so
     * a failed request still waits out the interval.
     */
    public static void scheduleActivityReminder(final BaseActivity activity) {
        if (!isActivityCheckDue(activity)) {
            return;
        }

        ActivityTasks.saveActivityCheckTime(activity);

        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                // nothing
            }
        };

        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    // Asks for the first page of activities from the last 365 days, sent as a
                    // yyyy-MM-dd date.
                    Calendar cal = Calendar.getInstance();
                    final int days = 365;
                    cal.add(Calendar.DAY_OF_YEAR, -days);
                    return ActivityWs.getActivityPage(1, DateUtils.formatMillis(cal.getTimeInMillis(), "yyyy-MM-dd"));
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, activity.getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // Expects the value to be an Object array whose first element is the activity
                // list; any other shape throws a ClassCastException here.
                if (!((List<?>) ((Object[]) result.getValue())[0]).isEmpty()) {
                    AppLog.debug(TAG, "Ya hemos realizado actividades");
                    // The preference flag makes the remember-activity alerts get scheduled only
                    // once. The start-using alerts in the else branch are scheduled again on every
                    // due check while the list is empty.
                    if (!PreferencesUtils.getBoolean(activity, "ciclogreen.pref_notif_remember_activity", false)) {
                        LocalPushScheduler.scheduleRememberActivityAlerts(activity);
                        PreferencesUtils.putValue(activity, "ciclogreen.pref_notif_remember_activity", Boolean.TRUE);
                    }
                } else {
                    AppLog.debug(TAG, "Si a\u00fan no ha realizado ninguna actividad. Recordamos");
                    LocalPushScheduler.scheduleStartUsingAlerts(activity);
                }
            }

            @Override
            public void onError(Result result) {
                AppLog.debug(TAG, "error: " + result.getCode());
            }

            @Override
            public void onFinished() {
                // nothing
            }
        };

        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
    }

    /**
     * Sends a tracked activity, or a multimodal one when it has child activities. With no network
     * it shows the offline message and queues the activity for later sending instead.
     */
    public static void sendExercise(final BaseActivity activity, final BaseFragment fragment, final TrackedActivity exercise, final ResultCallback callback) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            StartListener startListener = new StartListener() {
                @Override
                public void start() {
                    activity.showProgress(true);
                }
            };

            ResultSource resultSource = new ResultSource() {
                @Override
                public Result fetch() {
                    try {
                        if (exercise.getChildActivities().isEmpty()) {
                            return ActivityWs.registerActivity(exercise);
                        } else {
                            return ActivityWs.registerMultimodal(exercise);
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        return new Result(-1, activity.getString(R.string.ws_error_server));
                    }
                }
            };

            ResultListener resultListener = new ResultListener() {
                @Override
                public void onSuccess(Result result) {
                    // If the fragment is detached, the local cleanup and the callback are both
                    // skipped.
                    if (!fragment.isAdded()) {
                        return;
                    }
                    ActivityTasks.saveExerciseLocally(exercise);
                    if (callback != null) {
                        callback.onResult(result.getValue());
                    }
                }

                @Override
                public void onError(Result result) {
                    AppLog.debug(TAG, "error: " + result.getCode());
                    // The error is already logged, but when the fragment is detached
                    // getSendErrorMessage is never called, so the activity is neither queued nor
                    // cleaned up.
                    if (!fragment.isAdded()) {
                        return;
                    }
                    activity.showError(fragment.getString(ActivityTasks.getSendErrorMessage(result.getCode(), exercise)));
                }

                @Override
                public void onFinished() {
                    // Runs whether or not the fragment is still added, so the progress indicator
                    // is always hidden.
                    activity.showProgress(false);
                }
            };
            AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
        } else {
            activity.showMessage(fragment.getString(R.string.exercise_send_title), fragment.getString(R.string.exercise_send_ok_no_internet));
            CGApplication.getInstance().queueExercise(exercise);
        }
    }

    /**
     * Same flow as sendExercise, but it always sends through shareRide and runs the action instead
     * of passing on the result value.
     */
    public static void sendExerciseThen(final BaseActivity activity, final BaseFragment fragment, final TrackedActivity exercise, final Action action) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            StartListener startListener = new StartListener() {
                @Override
                public void start() {
                    activity.showProgress(true);
                }
            };

            ResultSource resultSource = new ResultSource() {
                @Override
                public Result fetch() {
                    try {
                        return ActivityWs.shareRide(exercise);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        return new Result(-1, activity.getString(R.string.ws_error_server));
                    }
                }
            };

            ResultListener resultListener = new ResultListener() {
                @Override
                public void onSuccess(Result result) {
                    if (!fragment.isAdded()) {
                        return;
                    }
                    ActivityTasks.saveExerciseLocally(exercise);
                    if (action != null) {
                        action.perform();
                    }
                }

                @Override
                public void onError(Result result) {
                    AppLog.debug(TAG, "error: " + result.getCode());
                    if (!fragment.isAdded()) {
                        return;
                    }
                    activity.showError(fragment.getString(ActivityTasks.getSendErrorMessage(result.getCode(), exercise)));
                }

                @Override
                public void onFinished() {
                    activity.showProgress(false);
                }
            };
            AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
        } else {
            activity.showMessage(fragment.getString(R.string.exercise_send_title), fragment.getString(R.string.exercise_send_ok_no_internet));
            CGApplication.getInstance().queueExercise(exercise);
        }
    }

    /**
     * Children are removed before the parent, each through the same four caches.
     */
    private static void deleteExerciseTree(final CacheManager cache, final TrackedActivity exercise) {
        for (TrackedActivity child : exercise.getChildActivities()) {
            deleteExercise(cache, child);
        }
        deleteExercise(cache, exercise);
    }

    private static void deleteExercise(final CacheManager cache, final TrackedActivity exercise) {
        cache.positions.deleteByActivity(exercise.getUuid());
        cache.markers.deleteByActivity(exercise.getUuid());
        cache.stats.deleteByActivity(exercise.getUuid());
        cache.activities.deleteById(exercise.getUuid());
    }

    /**
     * Has side effects as well as picking a message. Code -64 marks the tree as sent and deletes
     * its cached data; any other code queues the activity to be sent again.
     */
    public static int getSendErrorMessage(int code, final TrackedActivity exercise) {
        AppLog.error(TAG, "Error al enviar ejercicio (error " + code + ")");
        CacheManager cache = CGApplication.getInstance().getCacheManager();
        // -64: the activity already exists on the server
        if (code == -64) {
            markExerciseTreeSent(cache, exercise);
            deleteExerciseTree(cache, exercise);
            return R.string.err_remote_activity_already_exists;
        } else {
            CGApplication.getInstance().queueExercise(exercise);
            return R.string.exercise_send_queue;
        }
    }

    /**
     * The activity is marked sent before its cached data is deleted, the same order used in
     * getSendErrorMessage.
     */
    public static void saveExerciseLocally(final TrackedActivity exercise) {
        CacheManager cache = CGApplication.getInstance().getCacheManager();
        markExerciseTreeSent(cache, exercise);
        deleteExerciseTree(cache, exercise);
    }

    private static void markExerciseTreeSent(final CacheManager cache, final TrackedActivity exercise) {
        for (TrackedActivity child : exercise.getChildActivities()) {
            markExerciseSent(cache, child);
        }
        markExerciseSent(cache, exercise);
    }

    private static void markExerciseSent(final CacheManager cache, final TrackedActivity exercise) {
        // Position 2 is the value these methods store before deleting the cached data.
        exercise.setPosition(2);
        cache.activities.update(exercise);
    }

    private static boolean isActivityCheckDue(final Context context) {
        long checkShowed = PreferencesUtils.getLong(context, "ciclogreen.pref_timer_activity_check_showed", -1L);
        // A stored value of 0 or less, including the -1 default, counts as never checked.
        if (checkShowed > 0) {
            final int interval = 5;
            return DateUtils.isMinuteDifferenceExceeded(interval, checkShowed);
        } else {
            return true; // Nunca se ha comprobado
        }
    }

    private static void saveActivityCheckTime(final Context context) {
        long time = Calendar.getInstance().getTimeInMillis();
        PreferencesUtils.putValue(context, "ciclogreen.pref_timer_activity_check_showed", time);
    }
}
