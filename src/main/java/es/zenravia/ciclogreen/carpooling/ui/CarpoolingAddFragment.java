package es.zenravia.ciclogreen.carpooling.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.CarpoolingWs2;
import es.zenravia.ciclogreen.api.TripService;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.carpooling.publish.sections.ConcreteDateSection;
import es.zenravia.ciclogreen.carpooling.publish.sections.DepartureTimeStep;
import es.zenravia.ciclogreen.carpooling.publish.sections.DeparturePlaceSection;
import es.zenravia.ciclogreen.carpooling.publish.sections.DescriptionStep;
import es.zenravia.ciclogreen.carpooling.publish.sections.DestinyPlaceStep;
import es.zenravia.ciclogreen.carpooling.publish.sections.DriverPassengerStep;
import es.zenravia.ciclogreen.carpooling.publish.sections.FormStep;
import es.zenravia.ciclogreen.carpooling.publish.sections.RepeatTripStep;
import es.zenravia.ciclogreen.carpooling.publish.sections.SeatsSelectorHolder;
import es.zenravia.ciclogreen.carpooling.publish.sections.TripResumeHolder;
import es.zenravia.ciclogreen.carpooling.publish.sections.WeekDaysPanel;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.user.BaseUser;

/**
 * Multi-step form for publishing a carpooling trip or a weekly routine. Only one step layout is
 * visible at any time. advanceStep, showStep and the back handler all work out the current step
 * from which layout is visible.
 */
public class CarpoolingAddFragment extends LoggedBaseFragment {
    private static final String TAG = CarpoolingAddFragment.class.getSimpleName();
    /**
     * isNewTrip is set to false when no CarPooling argument is supplied. In that case saveTrip
     * calls the add endpoints; when it stays true, the update endpoints are used.
     */
    public boolean isNewTrip = true, createRoutineFlow = true;
    public CarPooling parameter;
    /**
     * Set by the save task while it is running and cleared in onFinished, whether the save
     * succeeded or failed.
     */
    boolean saving;
    private LinearLayout driverLayout;
    private LinearLayout dailyDateLayout;
    private LinearLayout weeklyDateLayout;
    private LinearLayout departurePlaceLayout;
    private LinearLayout destinyLayout;
    private LinearLayout departureTimeLayout;
    private LinearLayout seatsLayout;
    private LinearLayout descriptionLayout;
    private LinearLayout resumeLayout;
    private LinearLayout repeatLayout;
    private final DriverPassengerStep driverStep = new DriverPassengerStep();
    private final ConcreteDateSection concreteDateSection = new ConcreteDateSection();
    private final DeparturePlaceSection departurePlaceSection = new DeparturePlaceSection();
    private final DestinyPlaceStep destinyPlaceStep = new DestinyPlaceStep();
    private final DepartureTimeStep departureTimeStep = new DepartureTimeStep();
    private final SeatsSelectorHolder seatsSelectorHolder = new SeatsSelectorHolder();
    private final WeekDaysPanel weekDaysPanel = new WeekDaysPanel();
    private final DescriptionStep descriptionStep = new DescriptionStep();
    private final TripResumeHolder tripResumeHolder = new TripResumeHolder();
    private final RepeatTripStep repeatTripStep = new RepeatTripStep();

    /**
     * This method hides all the main interface layouts
     */
    private void hideAllSteps() {
        setStepVisibility(driverLayout, View.GONE);
        setStepVisibility(dailyDateLayout, View.GONE);
        setStepVisibility(departurePlaceLayout, View.GONE);
        setStepVisibility(destinyLayout, View.GONE);
        setStepVisibility(departureTimeLayout, View.GONE);
        setStepVisibility(seatsLayout, View.GONE);
        setStepVisibility(descriptionLayout, View.GONE);
        setStepVisibility(weeklyDateLayout, View.GONE);
        setStepVisibility(resumeLayout, View.GONE);
        setStepVisibility(repeatLayout, View.GONE);
    }

    public static CarpoolingAddFragment newInstance(CarPooling parameter) {
        CarpoolingAddFragment fragment = new CarpoolingAddFragment();

        // Set the parameter to the fragment. It could be null
        Bundle b = new Bundle();
        b.putParcelable("carpoolingParameter", parameter);
        fragment.setArguments(b);

        return fragment;
    }

    public void setStepState(boolean selected, LinearLayout circleLayout, ImageView imageView) {
        // Define if the circle around the image varies its color
        if (selected) {
            ViewStyler.applyCirclePrimaryIcon(circleLayout, imageView);
        } else {
            ViewStyler.applyCircleGreyIcon(activity, circleLayout, imageView);
        }
    }

    public void setStepVisibility(LinearLayout layoutTarget, int layoutParam) {
        // Show or hide the layout, depending on the value in the parameter
        layoutTarget.setVisibility(layoutParam);
    }

    /**
     * Builds a new trip that is the return journey of oldParameter. Departure and arrival points
     * and their texts are swapped, and schedule, seats, days, date, description and car are
     * copied. The trip is not saved; each step then reloads its views from the new parameter.
     */
    public void loadParameter(CarPooling oldParameter) {
        // Ignore routine flow, because in this case we are not creating one
        createRoutineFlow = false;

        // Process the item to create the new one
        parameter = new CarPooling();
        parameter.setStatus(oldParameter.getStatus());
        parameter.setDeparturePoint(oldParameter.getArrivalPoint()); // Origen y destino invertidos
        parameter.setDepartureText(oldParameter.getArrivalText()); // Origen y destino invertidos
        parameter.setArrivalPoint(oldParameter.getDeparturePoint()); // Destino y origen invertidos
        parameter.setArrivalText(oldParameter.getDepartureText()); // Destino y origen invertidos
        parameter.setDepartureTimeStart(oldParameter.getDepartureTimeStart());
        parameter.setSeats(oldParameter.getSeats());
        parameter.setMonday(oldParameter.isMonday());
        parameter.setTuesday(oldParameter.isTuesday());
        parameter.setWednesday(oldParameter.isWednesday());
        parameter.setThursday(oldParameter.isThursday());
        parameter.setFriday(oldParameter.isFriday());
        parameter.setSaturday(oldParameter.isSaturday());
        parameter.setSunday(oldParameter.isSunday());
        parameter.setTripDate(oldParameter.getTripDate());
        parameter.setDescription(oldParameter.getDescription());
        // Sub-steps read the parameter field when they refresh. The parameter must therefore be
        // fully filled in before the refresh calls below run.
        parameter.setCar(oldParameter.getCar());

        // We define all the interface elements
        driverStep.updateSelection();
        departurePlaceSection.loadSavedPlace();
        destinyPlaceStep.loadPlace();
        departureTimeStep.loadTimes();
        seatsSelectorHolder.refreshSeats();
        weekDaysPanel.loadState();
        descriptionStep.loadValues();
        tripResumeHolder.showResume(parameter, isNewTrip);
    }

    /**
     * This method summarizes the process walk, and defines its operation
     *
     * @param action it is the previous action the trip editor was
     */
    public void advanceStep(FormStep action) {
        // Hide all the interface steps
        hideAllSteps();

        // Receives the step that was just completed and shows the one after it. A FormStep value
        // with no case here leaves every step hidden.
        switch (action) {
            case DRIVER:
                showStep(FormStep.ROUTINE_OR_CONCRETDATE);
                break;

            case ROUTINE_OR_CONCRETDATE:
                // Select the appropiate following step
                if (parameter.getTripDate() > 0) {
                    showStep(FormStep.DEPARTURE_PLACE);
                } else {
                    showStep(FormStep.WEEK);
                }
                break;

            case DEPARTURE_PLACE:
                showStep(FormStep.DESTINY_PLACE);
                break;

            case DESTINY_PLACE:
                showStep(FormStep.DEPARTURE_TIME);
                break;

            case DEPARTURE_TIME:
                // Decide what to do next, depending on the trip type
                if (parameter.isActive()) {
                    showStep(FormStep.SEATS);
                } else {
                    tripResumeHolder.showResume(parameter, isNewTrip);
                    showStep(FormStep.RESUME);
                }
                break;

            case SEATS:
                showStep(FormStep.DESCRIPTION);
                break;


            case WEEK:
                // If it´s a routine, show only the next section
                showStep(FormStep.DEPARTURE_PLACE);
                break;

            case DESCRIPTION:
                // This section is only for concrete trips, so later we go to the resume section
                tripResumeHolder.showResume(parameter, isNewTrip);
                showStep(FormStep.RESUME);
                break;

            case RESUME:
                showStep(FormStep.REPEAT);
                break;

            case REPEAT:
                // After the repeat step the form starts over at the weekday panel.
                showStep(FormStep.WEEK);
                break;
        }
    }

    /**
     * Shows a single step. Some steps are refreshed from parameter before they are displayed, so
     * that returning to them shows the current values.
     */
    public void showStep(FormStep action) {
        // Hide all the interface steps
        hideAllSteps();

        switch (action) {
            case DRIVER:
                // If we go back to the start, show just the original step
                setStepVisibility(driverLayout, View.VISIBLE);
                break;

            case ROUTINE_OR_CONCRETDATE:
                concreteDateSection.updateButtons();
                setStepVisibility(dailyDateLayout, View.VISIBLE);
                break;

            case DEPARTURE_PLACE:
                setStepVisibility(departurePlaceLayout, View.VISIBLE);
                break;

            case DESTINY_PLACE:
                setStepVisibility(destinyLayout, View.VISIBLE);
                break;

            case DEPARTURE_TIME:
                departureTimeStep.loadTimes();
                setStepVisibility(departureTimeLayout, View.VISIBLE);
                break;

            case SEATS:
                setStepVisibility(seatsLayout, View.VISIBLE);
                break;

            case WEEK:
                // If we come back to this, we have to update the week panel
                weekDaysPanel.loadState();
                setStepVisibility(weeklyDateLayout, View.VISIBLE);
                break;

            case DESCRIPTION:
                setStepVisibility(descriptionLayout, View.VISIBLE);
                break;

            case RESUME:
                tripResumeHolder.showResume(parameter, isNewTrip);
                setStepVisibility(resumeLayout, View.VISIBLE);
                break;

            case REPEAT:
                setStepVisibility(repeatLayout, View.VISIBLE);
                break;
        }
    }

    @Override
    public void applyStyles() {
        super.applyStyles();
        departurePlaceSection.updateAddressOptions();
        destinyPlaceStep.applyButtonStyles();
        tripResumeHolder.applyTheme();
        repeatTripStep.updateRepeatSelection();
        weekDaysPanel.applyTheme();
    }

    /**
     * Every sub-step gets the root view and this fragment before the first step is shown. The step
     * layouts must exist in the inflated view, because setStepVisibility does not check for null.
     */
    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        // Load the main Layouts
        driverLayout = (LinearLayout) view.findViewById(R.id.ly_main_passenger_driver);
        dailyDateLayout = (LinearLayout) view.findViewById(R.id.ly_main_daily_concretdate);
        departurePlaceLayout = (LinearLayout) view.findViewById(R.id.ly_main_departure_place);
        destinyLayout = (LinearLayout) view.findViewById(R.id.ly_main_destiny_place);
        departureTimeLayout = (LinearLayout) view.findViewById(R.id.ly_main_departure_time);
        seatsLayout = (LinearLayout) view.findViewById(R.id.ly_main_seats);
        descriptionLayout = (LinearLayout) view.findViewById(R.id.ly_main_description);
        resumeLayout = (LinearLayout) view.findViewById(R.id.ly_main_resume);
        weeklyDateLayout = (LinearLayout) view.findViewById(R.id.ly_main_weekly_date);
        repeatLayout = (LinearLayout) view.findViewById(R.id.ly_main_repeat);

        // Load the interface classes
        driverStep.bindViews(view, this, activity);
        concreteDateSection.init(view, this, activity);
        departurePlaceSection.init(view, this, activity);
        destinyPlaceStep.bindViews(view, this, activity);
        departureTimeStep.bindViews(view, this, activity);
        seatsSelectorHolder.bindViews(view, this, activity);
        weekDaysPanel.bindViews(view, this, activity);
        descriptionStep.bindViews(view, this, activity);
        tripResumeHolder.bindViews(view, this, activity);
        repeatTripStep.bindViews(view, this, activity);

        // Show first step according to the trip type
        if (isNewTrip) {
            showStep(FormStep.WEEK);
        } else {
            showStep(FormStep.DRIVER);
        }
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();
        // Load all the typefaces of every interface section
        driverStep.applyFonts();
        concreteDateSection.applyFonts();
        departurePlaceSection.applyFonts();
        destinyPlaceStep.applyFonts();
        departureTimeStep.applyFonts();
        seatsSelectorHolder.applyTypefaces();
        weekDaysPanel.applyFonts();
        descriptionStep.applyFonts();
        tripResumeHolder.applyTypefaces();
        repeatTripStep.applyFonts();
    }

    @Override
    public void initData() {
        super.initData();
        // Track the carpooling add screen
        CGApplication.getInstance().getAnalytics().logScreen("CarPooling_Add");
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Load listeners for the interface elements
        driverStep.setListeners();
        concreteDateSection.setListeners();
        departurePlaceSection.setListeners();
        destinyPlaceStep.setListeners();
        departureTimeStep.setListeners();
        seatsSelectorHolder.setClickListeners();
        weekDaysPanel.setListeners();
        descriptionStep.setListeners();
        tripResumeHolder.setClickListeners();
        repeatTripStep.setListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loads the layout and the parameter
        View view = inflater.inflate(R.layout.fragment_carpooling_add_trip, container, false);
        // This reads the arguments without a null check. The fragment therefore has to be created
        // through newInstance.
        parameter = getArguments().getParcelable("carpoolingParameter");

        // Check, in a null object came to the flow. If it did, then we create a default
        // one because the trip is new
        if (parameter == null) {
            BaseUser userData = CGApplication.getInstance().getUser();
            parameter = new CarPooling();
            parameter.getUser().setUuid(userData.getUuid());
            parameter.getUser().setFirstName(userData.getFirstName());
            parameter.getUser().setLastName(userData.getLastName());
            parameter.getUser().setImage(userData.getImage());
            isNewTrip = false;
        }

        setupViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // We set the navigation bar's title
        topBarListener.setTitle(getResources().getString(R.string.carpooling_add), true);

        // We give a custom behavior to the back navigation button
        activity.toolbar.setLeftClickListener(new Action() {
            // Back moves through the same order of steps in reverse, using whichever layout is
            // visible. Leaving the first step closes the screen when an argument was supplied;
            // otherwise it returns to the driver step.
            @Override
            public void perform() {
                // As the different carpooling steps are in the same flow,
                // we have to modify the back behavior of the navigation ToolBar.
                if (dailyDateLayout.getVisibility() == View.VISIBLE)
                    // Verify if the save trip was called from one flow or another
                    if (isNewTrip) {
                        activity.onBackPressed();
                    } else {
                        showStep(FormStep.DRIVER);
                    }
                else if (weeklyDateLayout.getVisibility() == View.VISIBLE) {
                    showStep(FormStep.ROUTINE_OR_CONCRETDATE);
                } else if (departurePlaceLayout.getVisibility() == View.VISIBLE) {
                    // Return to different options depending on the trip type
                    if (parameter.getTripDate() > 0) {
                        showStep(FormStep.ROUTINE_OR_CONCRETDATE);
                    } else {
                        showStep(FormStep.WEEK);
                    }

                } else if (destinyLayout.getVisibility() == View.VISIBLE) {
                    showStep(FormStep.DEPARTURE_PLACE);

                } else if (departureTimeLayout.getVisibility() == View.VISIBLE) {
                    showStep(FormStep.DESTINY_PLACE);

                } else if (seatsLayout.getVisibility() == View.VISIBLE) {
                    showStep(FormStep.DEPARTURE_TIME);

                } else if (descriptionLayout.getVisibility() == View.VISIBLE) {
                    showStep(FormStep.SEATS);

                } else if (resumeLayout.getVisibility() == View.VISIBLE) {

                    // Return to a different step depending on the trip status
                    if (parameter.getStatus() == 1) {
                        showStep(FormStep.DESCRIPTION);
                    } else {
                        showStep(FormStep.DESTINY_PLACE);
                    }

                } else {
                    // Return to last detail fragment
                    activity.onBackPressed();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Register the refresh callbacks of the place sections
        departurePlaceSection.setMapReadyListener();
        destinyPlaceStep.registerRefreshCallback();
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    /**
     * This method saves the trip, adding or updating it, in a background task.
     */
    public void saveTrip() {

        // Calculate the savings before sending the trip
        parameter.calculateSavings();

        //Start a new thread to save the trip
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, new StartListener() {
            @Override
            public void start() {
                activity.showProgress(true);
                saving = true;
            }
        }, new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    // Endpoint selection: isActive chooses between the trip service and the
                    // routine service, and isNewTrip chooses between update (true) and add
                    // (false).
                    if (isNewTrip) {
                        if (parameter.isActive()) {
                            return (TripService.updateTrip(parameter));
                        } else {
                            return (CarpoolingWs2.updateRoutine(parameter));
                        }
                    } else {
                        if (parameter.isActive()) {
                            return (TripService.addTrip(parameter));
                        } else {
                            return (CarpoolingWs2.addRoutine(parameter));
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    // Exceptions become a failed Result with code -1, which reaches onError and
                    // shows the alert instead of crashing.
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        }, new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // We get the returned added trip
                CarPooling trip = ((CarPooling) result.getValue());

                // Show a notification for the user
                if (isNewTrip) {
                    activity.showInfoDialog(getResources().getString(trip.isActive() ? R.string.carpooling_trip_updated_succesfully : R.string.carpooling_routine_updated_succesfully), new OnActionListener() {
                        @Override
                        public void onAction() {
                            activity.finish();
                        }
                    });

                } else {
                    activity.showInfoDialog(getResources().getString(trip.isActive() ? R.string.carpooling_trip_created_succesfully : R.string.carpooling_routine_created_succesfully), new OnActionListener() {
                        @Override
                        public void onAction() {
                            // If the user just created a routine, suggest to create a trip from it
                            if (createRoutineFlow) {
                                repeatTripStep.setSavedTrip(trip);
                                showStep(FormStep.REPEAT);

                                // Else, just finish the adding process
                            } else {
                                activity.finish();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Result result) {
                // The trip could not be saved. Show a notification to the user.
                activity.showAlertDialog(getResources().getString(R.string.dialog_advert_title), getResources().getString(R.string.err_carpooling_add_wrong));
            }

            @Override
            public void onFinished() {
                activity.showProgress(false);
                saving = false;
            }
        }));
    }
}
