package es.zenravia.ciclogreen.carpooling.actions;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.CarpoolingWs2;
import es.zenravia.ciclogreen.api.PrereservationService;
import es.zenravia.ciclogreen.api.ReservationService;
import es.zenravia.ciclogreen.api.TripService;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.carpooling.CarPoolingReservation;
import es.zenravia.ciclogreen.carpooling.CarpoolingRoutine;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.CarpoolingSeatBinder;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.listeners.CompletionListener;
import es.zenravia.ciclogreen.listeners.RouteSelectListener;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.Calendar;
import java.util.Date;

public class CarpoolingActions {
    /**
     * Shared tag for every RequestTask started here and for the debug log lines in the error
     * callbacks.
     */
    static final String TAG = "d";

    public static void dispatchValidation(final BaseActivity activity, final CarPooling carPooling, CarpoolingRoutine routine,
                                          final Date date, CompletionListener listener) {
        // The reservation is looked up on the trip by the routine's uuid, and the prereservation
        // on the routine by the trip's uuid. Either may be null, and the branches below test or
        // forward them as they are.
        CarPoolingReservation carpoolingReservation = carPooling.findReservationById(routine.getUuid());
        CarPoolingReservation prereservation = routine.findPrereservationByUuid(carPooling.getUuid());
        // The seat status code picks exactly one action. Codes 1 to 3 only show a message and
        // never call the server. Codes 4 to 7 open a confirm dialog first, and any other value
        // falls through the switch and does nothing.
        switch (CarpoolingSeatBinder.seatStatusCode(carPooling, date, carpoolingReservation, prereservation)) {
            // Code 1 picks its message from the reservation. An approved reservation gets the
            // cancel text, an unapproved one gets the approve text, and no reservation at all gets
            // the offer text.
            case 1:
                if (carpoolingReservation != null) {
                    if (carpoolingReservation.isApproved()) {
                        activity.showMessage(
                                activity.getString(R.string.err_carpooling_date_cancel_is_after_today),
                                null
                        );
                        // Return rather than break, so the approve message below is not shown as
                        // well.
                        return;
                    }
                    activity.showMessage(
                            activity.getString(R.string.err_carpooling_date_approve_is_after_today),
                            null
                    );
                } else {
                    activity.showMessage(
                            activity.getString(R.string.err_carpooling_date_offer_is_after_today),
                            null
                    );
                }
                break;
            case 2:
                activity.showMessage(
                        activity.getString(R.string.err_carpooling_places_cancel_driver_already_dismisstrip),
                        null
                );
                break;
            // A null reservation means the user was offering a seat, not approving a request, so
            // the offer variant of the "full" message is used.
            case 3: {
                if (carpoolingReservation != null) {
                    activity.showMessage(
                            activity.getString(R.string.err_carpooling_places_approve_full_wrong),
                            null
                    );
                } else {
                    activity.showMessage(
                            activity.getString(R.string.err_carpooling_places_offer_full_wrong),
                            null
                    );
                }
                break;
            }
            case 4: {
                // The reservation is passed without a null check. approveSeat reads its routine's
                // user name at once, so this code must only come with a non-null reservation.
                approveSeat(activity, carpoolingReservation, listener);
                break;
            }
            case 5: {
                // Same precondition as code 4: dismissSeat dereferences the reservation straight
                // away.
                dismissSeat(activity, carpoolingReservation, listener);
                break;
            }
            case 6: {
                createOffer(activity, carPooling, routine, date, listener);
                break;
            }
            case 7: {
                // Here the prereservation is passed, not the reservation. cancelOffer needs it to
                // be non-null for the same reason.
                cancelOffer(activity, prereservation, listener);
                break;
            }
        }
    }

    /**
     * With isCancel true the routine-approved check is skipped, so a cancel can always go through
     * to dismissSeat. The reservation must be non-null on both paths.
     */
    public static void acceptPassenger(final BaseActivity activity, CarPoolingReservation carpoolingReservation, boolean isCancel, CompletionListener listener) {
        // A passenger whose routine is already approved cannot be accepted again:
        // show an error dialog and stop.
        if (!isCancel && carpoolingReservation.isRoutineApproved()) {
            activity.showErrorDialog(
                    activity.getResources().getString(R.string.err_carpooling_places_accept_wrong_passenger_has_trip_yet),
                    activity.getResources().getString(R.string.dialog_error_woua_title)
            );

            return;
        }

        // dismiss the seat on cancel, approve it otherwise
        if (isCancel)
            dismissSeat(activity, carpoolingReservation, listener);
        else
            approveSeat(activity, carpoolingReservation, listener);
    }

    public static void fetchByDate(final BaseActivity activity, final CarPooling carPooling, final Date date, final RouteSelectListener listener) {
        StartListener start = new StartListener() {
            @Override
            public void start() {
                activity.setLoading(true);
            }
        };
        // Runs off the UI thread in RequestTask. Any exception becomes a Result with code -1 and
        // the generic server error text, so no exception reaches the callbacks.
        ResultSource source = new ResultSource() {
            public Result fetch() {
                Result result;
                try {
                    // The Date is wrapped in a Calendar in the default time zone, because
                    // TripService.getTrip takes a Calendar.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

                    result = TripService.getTrip(carPooling.getUuid(), calendar);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    result = new Result(-1, activity.getString(R.string.ws_error_server));
                }
                return result;
            }
        };
        ResultListener callback = new ResultListener() {
            public void onSuccess(Result result) {
                // The cast assumes a successful getTrip result always holds a CarPooling. The
                // value goes to the listener without a null check.
                listener.onSelected((CarPooling) result.getValue());

            }

            // onFinished clears the loading flag that start() set, so the indicator is reset
            // whichever way the request ends.
            public void onFinished() {
                activity.setLoading(false);
            }

            // Errors are ignored here. The user only sees the loading indicator cleared by
            // onFinished.
            @Override
            public void onError(Result result) {

            }
        };

        AsyncTaskExecutor.execute(
                new RequestTask(TAG, activity, start, source, callback)
        );
    }

    public static void confirmRemove(final BaseActivity activity, final CarPooling carPooling, final OnActionListener listener) {
        activity.showConfirmDialog(
                activity.getResources().getString(
                        carPooling.isActive() ? R.string.carpooling_remove_confirmation : R.string.carpooling_remove_routine_confirmation),
                new OnActionListener() {
                    public void onAction() {
                        StartListener start = new StartListener() {
                            @Override
                            public void start() {
                                activity.setLoading(true);
                            }
                        };
                        ResultSource source = new ResultSource() {
                            public Result fetch() {
                                Result result;
                                try {
                                    // An active carpooling is removed as a trip, otherwise only
                                    // its routine is removed. The matching success and error texts
                                    // below follow the same split.
                                    if(carPooling.isActive())
                                        result = TripService.removeTrip(carPooling);
                                    else {
                                        result = CarpoolingWs2.removeRoutineIfPresent(carPooling);
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.log(e);
                                    result = new Result(-1, activity.getString(R.string.ws_error_server));
                                }
                                return result;
                            }
                        };
                        ResultListener callback = new ResultListener() {
                            public void onSuccess(Result result) {
                                activity.showMessage(
                                        carPooling.isActive() ? activity.getResources().getString(R.string.carpooling_trip_remove_succesfully) :
                                                activity.getResources().getString(R.string.carpooling_routine_remove_succesfully),
                                        new OnActionListener() {
                                            public void onAction() {
                                                // The caller's listener runs only after the user
                                                // dismisses the success message, never on error.
                                                listener.onAction();
                                            }
                                        }
                                );
                            }

                            public void onFinished() {
                                activity.setLoading(false);
                            }

                            @Override
                            public void onError(Result result) {
                                // Every error is shown as "has users" or "has approved trips",
                                // whatever the server result actually held.
                                if(carPooling.isActive())
                                    activity.showAlertDialog(activity.getResources().getString(R.string.dialog_advert_title),
                                            activity.getResources().getString(R.string.err_carpooling_on_delete_trip_with_users)
                                    );
                                else
                                    activity.showAlertDialog(activity.getResources().getString(R.string.dialog_advert_title),
                                            activity.getResources().getString(R.string.err_carpooling_on_delete_routine_with_trips_approved)
                                    );
                            }
                        };

                        AsyncTaskExecutor.execute(
                                new RequestTask(TAG, activity, start, source, callback)
                        );
                    }
                }
        );
    }

    // +------------------------------------
    // | DISPATCHERS
    // +------------------------------------
    // | [ Approve seat ]
    private static void approveSeat(final BaseActivity activity, final CarPoolingReservation carpoolingReservation, final CompletionListener listener) {
        // Nothing is sent until the user confirms. Cancelling the dialog leaves the reservation
        // untouched and never calls the listener.
        activity.showConfirmDialog(
                activity.getResources().getString(R.string.carpooling_driver_accept_request_ask, carpoolingReservation.getRoutine().getUser().getName()),
                new OnActionListener() {
                    public void onAction() {
                        StartListener start = new StartListener() {
                            @Override
                            public void start() {
                                activity.setLoading(true);
                            }
                        };
                        ResultSource source = new ResultSource() {
                            public Result fetch() {
                                Result result;
                                try {
                                    // Exceptions from the service are logged and turned into a -1
                                    // Result. RequestTask then treats that Result as an error,
                                    // presumably through its code.
                                    result = ReservationService.approveReservation(carpoolingReservation);
                                } catch (Exception e) {
                                    ErrorLogger.log(e);
                                    result = new Result(-1, activity.getString(R.string.ws_error_server));
                                }
                                return result;
                            }
                        };
                        ResultListener callback = new ResultListener() {
                            public void onSuccess(Result result) {
                                activity.showMessage(
                                        activity.getResources().getString(R.string.carpooling_driver_approve_request_success, carpoolingReservation.getRoutine().getUser().getName()),
                                        new OnActionListener() {
                                            public void onAction() {
                                                // listener.onComplete() runs only after a successful
                                                // approval, once the user closes the message.
                                                // Callers can refresh their state there.
                                                listener.onComplete();
                                            }
                                        }
                                );
                            }

                            public void onFinished() {
                                activity.setLoading(false);
                            }

                            @Override
                            public void onError(Result result) {
                                // The failed Result is written to the debug log before the generic
                                // alert. The alert itself does not show the server's message.
                                Logger.debug(TAG, "error onApproveSeat: " + result);
                                activity.showAlertDialog(activity.getResources().getString(R.string.dialog_advert_title),
                                        activity.getResources().getString(R.string.err_carpooling_places_response_confirm_wrong)
                                );
                            }
                        };
                        AsyncTaskExecutor.execute(
                                new RequestTask(TAG, activity, start, source, callback)
                        );
                    }
                }
        );
    }

    // | [ Cancel offer seat ]
    private static void cancelOffer(final BaseActivity activity, final CarPoolingReservation carpoolingReservation, final CompletionListener listener) {
        activity.showConfirmDialog(
                activity.getResources().getString(R.string.carpooling_driver_cancel_offer_ask, carpoolingReservation.getRoutine().getUser().getName()),
                new OnActionListener() {
                    public void onAction() {
                        StartListener start = new StartListener() {
                            @Override
                            public void start() {
                                activity.setLoading(true);
                            }
                        };
                        ResultSource source = new ResultSource() {
                            public Result fetch() {
                                Result result;
                                try {
                                    // The driver-side offer is withdrawn by calling the passenger
                                    // cancel-request endpoint with the prereservation.
                                    result = PrereservationService.passengerCancelRequest(carpoolingReservation);
                                } catch (Exception e) {
                                    ErrorLogger.log(e);
                                    result = new Result(-1, activity.getString(R.string.ws_error_server));
                                }
                                return result;
                            }
                        };
                        ResultListener callback = new ResultListener() {
                            public void onSuccess(Result result) {
                                activity.showMessage(
                                        activity.getResources().getString(R.string.carpooling_driver_offer_remove_succesfully),
                                        new OnActionListener() {
                                            public void onAction() {
                                                listener.onComplete();
                                            }
                                        }
                                );
                            }

                            public void onFinished() {
                                activity.setLoading(false);
                            }

                            @Override
                            public void onError(Result result) {
                                // No log line here, unlike approve and dismiss. Only the generic
                                // delete-offer alert is shown.
                                activity.showAlertDialog(activity.getResources().getString(R.string.dialog_advert_title),
                                        activity.getResources().getString(R.string.err_carpooling_on_delete_offer)
                                );
                            }
                        };


                        AsyncTaskExecutor.execute(
                                new RequestTask(TAG, activity, start, source, callback)
                        );
                    }
                }
        );
    }

    // | [ Cancel seat ]
    private static void dismissSeat(final BaseActivity activity, final CarPoolingReservation carpoolingReservation, final CompletionListener listener) {

        activity.showConfirmDialog(
                activity.getResources().getString(R.string.carpooling_driver_cancel_request_ask, carpoolingReservation.getRoutine().getUser().getName()),
                new OnActionListener() {
                    public void onAction() {
                        StartListener start = new StartListener() {
                            @Override
                            public void start() {
                                activity.setLoading(true);
                            }
                        };
                        ResultSource source = new ResultSource() {
                            public Result fetch() {
                                Result result;
                                try {
                                    // Discarding uses the same reservation object as approving.
                                    // Only the service call and the texts differ between the two
                                    // flows.
                                    result = ReservationService.discardReservation(carpoolingReservation);
                                } catch (Exception e) {
                                    ErrorLogger.log(e);
                                    result = new Result(-1, activity.getString(R.string.ws_error_server));
                                }
                                return result;
                            }
                        };
                        ResultListener callback = new ResultListener() {
                            public void onSuccess(Result result) {
                                activity.showMessage(
                                        activity.getResources().getString(R.string.carpooling_driver_dismiss_request_success, carpoolingReservation.getRoutine().getUser().getName()),
                                        new OnActionListener() {
                                            public void onAction() {
                                                // As with approval, the completion listener is
                                                // reached only through the success message.
                                                listener.onComplete();
                                            }
                                        }
                                );

                            }

                            public void onFinished() {
                                activity.setLoading(false);
                            }

                            @Override
                            public void onError(Result result) {
                                Logger.debug(TAG, "error onCancelSeat: " + result);
                                activity.showAlertDialog(activity.getResources().getString(R.string.dialog_advert_title),
                                        activity.getResources().getString(R.string.err_carpooling_places_response_dismiss_wrong)
                                );
                            }
                        };
                        AsyncTaskExecutor.execute(
                                new RequestTask(TAG, activity, start, source, callback)
                        );
                    }
                }
        );
    }

    // | [ Offer seat ]
    private static void createOffer(final BaseActivity activity, final CarPooling carPooling, final CarpoolingRoutine routine,
                                    final Date date, final CompletionListener listener) {
        activity.showConfirmDialog(
                activity.getResources().getString(R.string.carpooling_driver_offer_ask, routine.getUser().getName()),
                new OnActionListener() {
                    public void onAction() {
                        StartListener start = new StartListener() {
                            @Override
                            public void start() {
                                activity.setLoading(true);
                            }
                        };
                        ResultSource source = new ResultSource() {
                            public Result fetch() {
                                Result result;
                                try {
                                    // The selected date goes to the server as a Calendar in the
                                    // default time zone. A device in another zone could therefore
                                    // send a different wall-clock day than the server expects.
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(date);

                                    // The prereservation ties this carpooling trip to the
                                    // passenger routine for the chosen date.
                                    result = PrereservationService.createPrereservation(calendar, carPooling, routine);
                                } catch (Exception e) {
                                    ErrorLogger.log(e);
                                    result = new Result(-1, activity.getString(R.string.ws_error_server));
                                }
                                return result;
                            }
                        };
                        ResultListener callback = new ResultListener() {
                            public void onSuccess(Result result) {
                                activity.showMessage(
                                        activity.getResources().getString(R.string.carpooling_driver_offer_create_succesfully),
                                        new OnActionListener() {
                                            public void onAction() {
                                                listener.onComplete();
                                            }
                                        }
                                );
                            }

                            public void onFinished() {
                                activity.setLoading(false);
                            }

                            @Override
                            public void onError(Result result) {
                                activity.showAlertDialog(activity.getResources().getString(R.string.dialog_advert_title),
                                        activity.getResources().getString(R.string.err_carpooling_on_create_offer)
                                );
                            }
                        };
                        // Every flow in this class ends the same way: start shows loading, fetch
                        // runs the call in the background, and the callback reports the result and
                        // clears loading.
                        AsyncTaskExecutor.execute(
                                new RequestTask(TAG, activity, start, source, callback)
                        );
                    }
                }
        );
    }
}
