package es.zenravia.ciclogreen.carpooling.actions;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.PrereservationService;
import es.zenravia.ciclogreen.api.ReservationService;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.carpooling.CarPoolingReservation;
import es.zenravia.ciclogreen.carpooling.CarpoolingRoutine;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.RoutineSeatBinder;
import es.zenravia.ciclogreen.listeners.CompletionListener;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.Date;

public class CarpoolSeatActions {

    private static final String TAG = "e";

    public static void handleTripSeatAction(BaseActivity activity, CarPooling carPooling, CarpoolingRoutine carpoolingRoutine, Date selectedDate, CompletionListener listener) {
        // The routine's uuid is the lookup key for the user's own reservation on this trip, and
        // the trip's uuid is the key for a pending offer inside the routine. Either may be null,
        // and the status code below is chosen from both together.
        CarPoolingReservation pass = carPooling.findReservationById(carpoolingRoutine.getUuid());
        CarPoolingReservation prereservation = carpoolingRoutine.findPrereservationByUuid(carPooling.getUuid());

        // the status code selects which message or seat action applies
        switch (RoutineSeatBinder.seatStatusCode(carPooling, selectedDate, pass, prereservation)) {
            case 1:
                // A null pass means the user has no reservation yet, so the request message is
                // shown. Otherwise the cancel message is shown.
                activity.showMessage(pass == null ? activity.getString(R.string.err_carpooling_date_is_after_today) : activity.getString(R.string.err_carpooling_date_cancel_is_after_today), null);
                break;
            case 2:
                activity.showMessage(activity.getString(R.string.err_carpooling_places_cancel_driver_dismisstrip), null);
                break;
            case 3:
                activity.showMessage(activity.getString(R.string.err_carpooling_places_request_full_wrong), null);
                break;
            case 4:
                cancelSeatRequest(activity, pass, listener);
                break;
            case 5:
                requestSeat(activity, carPooling, carpoolingRoutine, selectedDate, listener);
                break;
            case 6:
                approveOffer(activity, prereservation, listener);
                break;
            default:
                break;
        }
    }

    /**
     * Refusing an offer whose routine is already approved is blocked with an error dialog and
     * sends no request. Every other case goes through a confirm dialog before any request is made.
     */
    public static void respondToOffer(BaseActivity activity, CarPoolingReservation reservation, boolean accept, CompletionListener listener) {
        // This check must stay first. The branches below only test accept, so moving them above it
        // would let a refusal reach a request even when the routine is already approved.
        if (!accept && reservation.isRoutineApproved()) {
            activity.showError(activity.getResources().getString(R.string.err_carpooling_places_accept_an_offer_wrong_passenger_has_trip_yet), activity.getResources().getString(R.string.dialog_error_woua_title));
        } else if (accept) {
            // cancelar oferta
            cancelOffer(activity, reservation, listener);
        } else {
            // aceptar oferta
            approveOffer(activity, reservation, listener);
        }
    }

    /**
     * Asks the user to confirm, then sends the driver confirmation in the background. The listener
     * runs only after a success and after the user dismisses the success message, never on error.
     */
    private static void approveOffer(final BaseActivity activity, final CarPoolingReservation prereservation, final CompletionListener listener) {
        // The prompt reads the name through getTrip().getUser(), so the reservation must carry its
        // trip and the trip's user before this is called.
        activity.showConfirm(activity.getResources().getString(R.string.carpooling_passenger_accept_offered_ask, prereservation.getTrip().getUser().getName()), new OnActionListener() {
            @Override
            public void onAction() {
                StartListener startListener = new StartListener() {
                    @Override
                    public void start() {
                        // Shown before the request starts and hidden in onFinished, so the spinner
                        // covers the whole call whatever the outcome.
                        activity.showProgress(true);
                    }
                };
                ResultSource resultSource = new ResultSource() {
                    @Override
                    public Result fetch() {
                        try {
                            // Runs off the UI thread. Any exception is logged and turned into a
                            // result with code -1 and the generic server message, so the result
                            // listener always receives a Result instead of a thrown error.
                            return PrereservationService.driverConfirmRequest(prereservation);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                            return new Result(-1, activity.getString(R.string.ws_error_server));
                        }
                    }
                };

                ResultListener resultListener = new ResultListener() {
                    @Override
                    public void onSuccess(Result result) {
                        Logger.debug(TAG, "onPostExecute onApproveOfferSeat: " + result);
                        activity.showMessage(activity.getString(R.string.carpooling_passenger_approve_offer_success), new OnActionListener() {
                            @Override
                            public void onAction() {
                                listener.onComplete();
                            }
                        });
                    }

                    @Override
                    public void onError(Result result) {
                        Logger.debug(TAG, "error onApproveOfferSeat: " + result);
                        // Code -65 gets the same "full" message as status case 3 and requestSeat's
                        // handler. Every other error code, including the local -1, falls back to
                        // the generic confirm-failure message.
                        if (result.getCode() == -65) {
                            activity.showMessage(activity.getString(R.string.err_carpooling_places_request_full_wrong), null);
                        } else {
                            activity.showMessage(activity.getString(R.string.err_carpooling_places_request_confirm_wrong), null);
                        }
                    }

                    @Override
                    public void onFinished() {
                        activity.showProgress(false);
                    }
                };
                AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
            }
        });
    }

    /**
     * Built the same way as approveOffer, but calls the cancel request and shows different success
     * and error texts. Code -65 still maps to the "full" message.
     */
    private static void cancelOffer(final BaseActivity activity, final CarPoolingReservation prereservation, final CompletionListener listener) {
        // As in approveOffer, the prompt needs the reservation's trip and that trip's user to be
        // set.
        activity.showConfirm(activity.getResources().getString(R.string.carpooling_passenger_cancel_offered_ask, prereservation.getTrip().getUser().getName()), new OnActionListener() {
            @Override
            public void onAction() {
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
                            return PrereservationService.driverCancelRequest(prereservation);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                            return new Result(-1, activity.getString(R.string.ws_error_server));
                        }
                    }
                };

                ResultListener resultListener = new ResultListener() {
                    @Override
                    public void onSuccess(Result result) {
                        Logger.debug(TAG, "onPostExecute onApproveOfferSeat: " + result);
                        activity.showMessage(activity.getString(R.string.carpooling_passenger_cancel_offer_success), new OnActionListener() {
                            @Override
                            public void onAction() {
                                listener.onComplete();
                            }
                        });
                    }

                    @Override
                    public void onError(Result result) {
                        Logger.debug(TAG, "error onApproveOfferSeat: " + result);
                        if (result.getCode() == -65) {
                            activity.showMessage(activity.getString(R.string.err_carpooling_places_request_full_wrong), null);
                        } else {
                            activity.showMessage(activity.getString(R.string.err_carpooling_places_response_dismiss_wrong), null);
                        }
                    }

                    @Override
                    public void onFinished() {
                        activity.showProgress(false);
                    }
                };
                AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
            }
        });
    }

    /**
     * Public so other screens can withdraw a seat request directly. It uses the same confirm,
     * progress and complete-after-dismiss flow, and it has a single error message with no special
     * case for any code.
     */
    public static void cancelSeatRequest(final BaseActivity activity, final CarPoolingReservation pass, final CompletionListener listener) {
        activity.showConfirm(activity.getResources().getString(R.string.carpooling_passenger_cancel_the_request_seat_ask), new OnActionListener() {
            @Override
            public void onAction() {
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
                            // pass is captured when the dialog is built. Status case 4 is expected
                            // to supply a non-null reservation here.
                            return ReservationService.cancelReservation(pass);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                            return new Result(-1, activity.getString(R.string.ws_error_server));
                        }
                    }
                };

                ResultListener resultListener = new ResultListener() {
                    @Override
                    public void onSuccess(Result result) {
                        Logger.debug(TAG, "onPostExecute onCancelSeat: " + result);
                        activity.showMessage(activity.getString(R.string.carpooling_passenger_request_retired_success), new OnActionListener() {
                            @Override
                            public void onAction() {
                                listener.onComplete();
                            }
                        });
                    }

                    @Override
                    public void onError(Result result) {
                        Logger.debug(TAG, "error onCancelSeat: " + result);
                        activity.showMessage(activity.getString(R.string.err_carpooling_places_request_retired_wrong), null);
                    }

                    @Override
                    public void onFinished() {
                        activity.showProgress(false);
                    }
                };
                AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
            }
        });
    }

    /**
     * The request is sent with the trip uuid, the routine uuid and the chosen date, so a seat is
     * asked for one specific day of the routine.
     */
    private static void requestSeat(final BaseActivity activity, final CarPooling carPooling, final CarpoolingRoutine carpoolingRoutine, final Date date, final CompletionListener listener) {
        activity.showConfirm(activity.getResources().getString(R.string.carpooling_passenger_request_seat_ask, carPooling.getUser().getName()), new OnActionListener() {
            @Override
            public void onAction() {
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
                            // date is the same selectedDate that was used to work out the status
                            // code, so the request covers the day that was checked.
                            return ReservationService.requestSeat(carPooling.getUuid(), carpoolingRoutine.getUuid(), date);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                            return new Result(-1, activity.getString(R.string.ws_error_server));
                        }
                    }
                };

                ResultListener resultListener = new ResultListener() {
                    @Override
                    public void onSuccess(Result result) {
                        Logger.debug(TAG, "onPostExecute onRequestSeat: " + result);
                        activity.showMessage(activity.getString(R.string.carpooling_passenger_request_send_success), new OnActionListener() {
                            @Override
                            public void onAction() {
                                listener.onComplete();
                            }
                        });
                    }

                    @Override
                    public void onError(Result result) {
                        Logger.debug(TAG, "error onRequestSeat: " + result);
                        // Code -65 gets the "full" message, which covers the seats filling up
                        // between the status check and this request.
                        if (result.getCode() == -65) {
                            activity.showMessage(activity.getString(R.string.err_carpooling_places_request_full_wrong), null);
                        } else {
                            activity.showMessage(activity.getString(R.string.err_carpooling_places_request_confirm_wrong), null);
                        }
                    }

                    @Override
                    public void onFinished() {
                        activity.showProgress(false);
                    }
                };
                AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
            }
        });
    }

}
