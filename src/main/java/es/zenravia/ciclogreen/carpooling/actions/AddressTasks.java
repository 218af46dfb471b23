/*
 * Fetches the user's carpooling addresses and branches on the result. With no addresses it opens
 * the screen for entering them; otherwise it shows a selection dialog wired to the given
 * RideSelectListener. The request runs through RequestTask, with progress shown in start and
 * hidden in onFinished.
 */
package es.zenravia.ciclogreen.carpooling.actions;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.CarpoolingWs;
import es.zenravia.ciclogreen.dialogs.FilterListDialog;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.listeners.RideSelectListener;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.List;

public class AddressTasks {

    private static final String TAG = "c";

    public static void showCarpoolingAddresses(final BaseActivity activity, final RideSelectListener listener) {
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
                    // Only page 1 is requested, so the dialog lists at most what that first page
                    // returns. An exception becomes code -1 with the server error text.
                    return CarpoolingWs.getAddresses(1);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, activity.getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // The raw List from the result is passed to the dialog unchanged; an empty list is
                // the only case that opens the address screen.
                List addresses = (List) result.getValue();
                if (addresses.isEmpty()) {
                    // Mostrar pantalla para recoger las direcciones primero
                    FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_CARPOOLING_ADDRESS");
                } else {
                    // Mostrar el diálogo de selección con las direcciones
                    FilterListDialog.showFilterDialog(activity, listener, addresses);
                }
            }

            @Override
            public void onError(Result result) {
                // Errors are only logged: the user sees no message, just the progress indicator
                // going away in onFinished.
                AppLog.debug(TAG, "error CallAddressAsyncTask: " + result);
            }

            @Override
            public void onFinished() {
                activity.showProgress(false);
            }
        };

        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
    }
}
