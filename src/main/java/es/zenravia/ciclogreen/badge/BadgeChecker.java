package es.zenravia.ciclogreen.badge;

import android.os.Handler;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.BadgeWs;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.badge.BadgeWithLevels;
import es.zenravia.ciclogreen.dialogs.BadgeInfoDialog2;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.List;

/**
 * Clase que encapsula las comprobaciones para desbloquear alguna insignia
 * <p>
 * Esta version utiliza el modal Info dialog
 * </p><br/><br/>
 */
public class BadgeChecker {

    private static final String TAG = "a";

    /**
     * Waits one second and then shows the next unlocked badge, if there is one, over whatever
     * activity is current at that moment.
     */
    public static void showDelayedDialog() {
        // A Handler created with no Looper binds to the calling thread's Looper, so this must be
        // called from a thread that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The badge is read when the delay ends, not when the call is made, so it reflects
                // any setUnlockedBadges call made in the meantime.
                BadgeWithLevels b = CGApplication
                        .getInstance().getNextUnlockedBadge();

                if (b != null) {

                    // Se lanza el dialog
                    BadgeInfoDialog2
                            .showDialog(CGApplication.getInstance().currentActivity
                                    .getSupportFragmentManager(), b);

                }
            }
        }, 1000);
    }

    /**
     * Same check with no callback; the result only affects the badge dialog.
     */
    public static void checkBadge(BaseActivity activity, int badgeId) {
        checkBadgeWithCallback(activity, badgeId, null);
    }


    /**
     * Realiza una petición asincrona para comprobar si una insignia tuvo derecho a desbloquearse
     *
     * @param activity : la activity desde donde se lanza la request
     * @param badgeId  : la actividad que se quiere comprobar
     * @param listener : listener de ejecución de la acción
     */

    public static void checkBadgeWithCallback(final BaseActivity activity,
                                              final int badgeId,
                                              final OnActionListener listener) {

        // Nothing is needed before the request starts, but RequestTask takes a start listener, so
        // an empty one is passed.
        StartListener startListener = new StartListener() {

            @Override
            public void start() {
            }
        };

        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                Result result;
                // Any failure in the web call becomes a Result with code -1 and a server error
                // message, so fetch never throws to the task.
                try {
                    result = BadgeWs.checkBadge(badgeId);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    result = new Result(-1, activity.getString(R.string.ws_error_server));
                }

                return result;
            }
        };

        ResultListener resultListener = new ResultListener() {

            @Override
            public void onSuccess(Result result) {

                // This assumes the successful result's value is a non-null List; another type or
                // null would throw here.
                List bs = (List) result.getValue();

                // The dialog is only scheduled when at least one badge came back; an empty list
                // skips straight to the listener.
                if (!bs.isEmpty()) {

                    // Carga los datos a usar para Info del dialogo
                    CGApplication.getInstance().setUnlockedBadges(bs);

                    // Lanza el modal Info dialog del
                    // badge que acaba de desbloquear
                    showDelayedDialog();
                }

                // The listener runs on both success and error, so callers can continue whatever
                // the outcome.
                if (listener != null) {
                    listener.onAction();
                }
            }

            @Override
            public void onError(Result result) {

                AppLog.debug(TAG, "error on check badge: " + result.getCode());

                if (listener != null) {
                    listener.onAction();
                }
            }

            @Override
            public void onFinished() {
            }
        };

        // The tag is passed along with the activity so the task can tie its work and logging to
        // this caller.
        RequestTask task = new RequestTask(TAG, activity, startListener, resultSource, resultListener);

        AsyncTaskExecutor.execute(task);
    }

}
