package es.zenravia.ciclogreen.carpooling.actions;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.BookingWs;
import es.zenravia.ciclogreen.core.screens.booking.callback.BookingListener;
import es.zenravia.ciclogreen.data.booking.BookingAsset;
import es.zenravia.ciclogreen.data.booking.BookingDate;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.BaseFragment;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.Date;
import java.util.List;

public class BookingTasks {

    /**
     * This one-letter tag is also passed to RequestTask.
     */
    private static final String TAG = "b";

    /**
     * datesNull is passed to BookingWs.book unchanged. The fragment's loading flag is set when the
     * request starts and cleared when it finishes, whatever the result.
     */
    public static void bookSession(final BaseActivity activity, final BaseFragment fragment, final BookingListener listener, final BookingAsset asset, final Date startDate,
                                   final Date endDate, final List<java.util.Date> datesNull) {

        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showProgress(true);
                fragment.loading = true;
            }
        };

        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return BookingWs.book(asset.getUuid(), startDate, endDate, datesNull);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    // Any exception becomes a Result with code -1, so onError shows the default
                    // message that names the asset.
                    return new Result(-1, fragment.getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                AppLog.debug(TAG, "onPostExecute CallBookAsyncTask: " + result);
                final BookingDate booking = (BookingDate) result.getValue();
                // The booking listener is called only after the user dismisses the success
                // message. The other three listener arguments are always null.
                activity.showSuccessMessage(fragment.getResources().getString(R.string.booking_success), new OnActionListener() {
                    @Override
                    public void onAction() {
                        listener.onBooking(booking, null, null, null);
                    }
                });

            }

            @Override
            public void onError(Result result) {
                // A null result shows nothing, but onFinished still clears the progress and the
                // loading flag.
                if (result != null) {
                    AppLog.error(TAG, "Server error code: " + result.getCode());
                    // Server error codes for the booking request
                    switch (result.getCode()) {
                        // Each known negative code maps to its own message. Any other code,
                        // including -1 from an exception, falls through to the default.
                        case -66: {
                            activity.showErrorMessage(fragment.getResources().getString(R.string.err_booking_active_right_now, asset.getName()), null);
                            break;
                        }

                        case -56: {
                            activity.showErrorMessage(fragment.getResources().getString(R.string.err_booking_max_days_reched), null);
                            break;
                        }

                        case -55: {
                            activity.showErrorMessage(fragment.getResources().getString(R.string.err_booking_check_wrong), null);
                            break;
                        }

                        case -57: {
                            activity.showErrorMessage(fragment.getResources().getString(R.string.err_dateinit_null), null);
                            break;
                        }

                        case -58: {
                            activity.showErrorMessage(fragment.getResources().getString(R.string.err_datefinish_null), null);
                            break;
                        }

                        case -59: {
                            activity.showErrorMessage(fragment.getResources().getString(R.string.err_dateinit_high_than_datefinish), null);
                            break;
                        }
                        default: {
                            activity.showErrorMessage(fragment.getResources().getString(R.string.err_booking_book_wrong, asset.getName()), null);
                            break;
                        }

                    }
                }
            }

            @Override
            public void onFinished() {
                activity.showProgress(false);
                fragment.loading = false;
            }
        };

        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
    }

    /**
     * The listener is called only on success. On error the message names the asset of the booking.
     */
    public static void cancelBooking(final BaseActivity activity, final BaseFragment fragment, final BookingDate booking, final OnActionListener listener) {
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showProgress(true);
                fragment.loading = true;
            }
        };

        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return BookingWs.cancelBooking(booking.getUuid());
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, fragment.getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                AppLog.debug(TAG, "onPostExecute CallCancelBookAsyncTask: " + result);
                // Unlike the fragment checks in ActivityTasks, this runs even if the fragment is
                // detached.
                listener.onAction();
            }

            @Override
            public void onError(Result result) {
                if (result != null) {
                    AppLog.error(TAG, "Server error code: " + result.getCode());
                    activity.showErrorMessage(fragment.getResources().getString(R.string.err_booking_cancel_wrong, booking.getAsset().getName()), null);
                }
            }

            @Override
            public void onFinished() {
                activity.showProgress(false);
                fragment.loading = false;
            }
        };
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
    }

    /**
     * sync() is called before the request task is created, so it runs whether or not the give-back
     * succeeds.
     */
    public static void giveBackBooking(final BaseActivity activity, final BaseFragment fragment, final BookingDate booking, final OnActionListener listener) {
        CGApplication.getInstance().getSyncManager().sync();

        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showProgress(true);
                fragment.loading = true;
            }
        };

        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return BookingWs.giveBack(booking.getUuid());
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, fragment.getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                AppLog.debug(TAG, "onPostExecute CallCancelBookAsyncTask: " + result);
                // The log text is the same as in cancelBooking.
                listener.onAction();
            }

            @Override
            public void onError(Result result) {
                if (result != null) {
                    AppLog.error(TAG, "Server error code: " + result.getCode());
                    activity.showErrorMessage(fragment.getResources().getString(R.string.err_booking_giveback_wrong, booking.getAsset().getName()), null);
                }
            }

            @Override
            public void onFinished() {
                activity.showProgress(false);
                fragment.loading = false;
            }
        };

        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
    }
}
