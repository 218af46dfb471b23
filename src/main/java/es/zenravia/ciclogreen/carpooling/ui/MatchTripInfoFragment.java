/*
 * Shows a matched carpooling trip beside the user's own routine for one day: owner, vehicle,
 * seats, passengers, addresses, distances, a distance/saving/CO2 summary and a description, with
 * buttons to message the owner, act on a seat and open a map. Two factories pass either the
 * parcelable trips or their ids, together with a date string in yyyy-MM-dd form. onCreateView
 * reads these arguments into fields, and loadData then picks a path: render at once, fetch the
 * routine and then the trip, or fetch only the trip. Each fetch runs as a RequestTask through
 * AsyncTaskExecutor, shows the activity's loading indicator while it runs, and on success fills
 * tripMatched or myRoutine before updateViews draws everything from those two fields. After a seat
 * action, onComplete fetches the trip again so the views show the new state.
 */
package es.zenravia.ciclogreen.carpooling.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.carpooling.actions.CarpoolSeatActions;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.CarpoolingViewBinder;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.RoutineSeatBinder;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.HtmlText;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.carpooling.CarpoolingRoutine;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.listeners.CompletionListener;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.widgets.bars.StatsPanel;
import es.zenravia.ciclogreen.api.CarpoolingWs2;
import es.zenravia.ciclogreen.api.TripService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class MatchTripInfoFragment extends LoggedBaseFragment implements CompletionListener {
    private static final String TAG = MatchTripInfoFragment.class.getSimpleName();


    /**
     * The user's own routine. It comes from the arguments or is fetched by myRoutineId, and it is
     * passed to the distance binder, the seat actions and the map.
     */
    private CarPooling myRoutine;
    /**
     * The matched trip that every view is drawn from. It is replaced each time loadTripMatched
     * succeeds, so it can be null until the first fetch finishes.
     */
    private CarPooling tripMatched;
    /**
     * The day being viewed, parsed from the date argument. It sets the title and seeds the
     * Calendar sent with both fetches.
     */
    private Date date;
    /**
     * Server id used by loadTripMatched. It is set from the id factory's argument, or from the
     * trip's uuid when loadData gets both objects.
     */
    private String tripMatchedId;
    /**
     * Only set by newInstanceForIds; when it is non-null, loadData fetches the routine before the
     * trip.
     */
    private String myRoutineId;


    private TextView nameText;
    private TextView companyName;
    private TextView typeText;
    private ImageView typeImage;
    private ImageView carInfoImage;
    private TextView carInfoTitle;
    private TextView carInfoColor;
    private TextView carSeatsText;
    private LinearLayout relatedUsersLayout;
    private RelativeLayout relatedUser1Layout;
    private RelativeLayout relatedUser2Layout;
    private RelativeLayout relatedUser3Layout;
    private RelativeLayout relatedUser4Layout;

    private CircleImageView relatedUser1Image;
    private CircleImageView relatedUser2Image;
    private CircleImageView relatedUser3Image;
    private CircleImageView relatedUser4Image;

    private LinearLayout relatedType1Layout;
    private LinearLayout relatedType2Layout;
    private LinearLayout relatedType3Layout;
    private LinearLayout relatedType4Layout;

    private ImageView relatedType1Image;
    private ImageView relatedType2Image;
    private ImageView relatedType3Image;
    private ImageView relatedType4Image;
    private TextView departureTimeLabel;
    private TextView departureTimeText;
    private TextView departureAddressText;
    private TextView departureDistanceLabel;
    private TextView departureDistanceText;
    private TextView destinyAddressText;
    private TextView destinyDistanceLabel;
    private TextView destinyDistanceText;
    private ImageView addressArrowImage;

    private LinearLayout mapLayout;
    private LinearLayout mapBackgroundLayout;
    private ImageView mapImage;
    private TextView mapText;

    private LinearLayout descriptionLayout;
    private TextView descriptionTitleText;
    private TextView descriptionText;
    private ImageView userImage;

    private LinearLayout secondaryActionLayout;
    private TextView secondaryActionText;
    private LinearLayout actionLayout;
    private TextView actionText;

    /**
     * Summary bar for distance, saving and CO2. It is created with the fragment, wired to the
     * layout in bindViews, and cleared before each trip fetch.
     */
    StatsPanel summaryWidget = new StatsPanel();


    /**
     * Fetches tripMatchedId's trip for the current date in the background, stores it in
     * tripMatched and redraws every view; it is reached from loadData, from loadMyRoutine once the
     * routine arrives, and from onComplete.
     */
    private void loadTripMatched() {
        // Clears values left by an earlier load so stale figures are not shown while the new fetch
        // runs.
        summaryWidget.reset();

        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.setLoading(true);
            }
        };

        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                // Any exception, including one raised while building the Calendar from date, is
                // logged and turned into a Result with code -1 and the generic server error text.
                try {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    return TripService.getTrip( tripMatchedId, calendar);
                } catch(Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, activity.getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // The result value is cast to CarPooling, so the service must return that type for
                // this field.
                MatchTripInfoFragment.this.tripMatched = (CarPooling)result.getValue();

                // Redraws only on success; onFinished always turns the loading indicator off
                // afterwards, whatever the outcome.
                updateViews();
            }

            @Override
            public void onFinished() {
                activity.setLoading(false);
            }

            @Override
            public void onError(Result result) {

            }
        };

        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
    }

    /**
     * Factory for when both trips are already at hand; loadData can then draw at once without
     * waiting for the network.
     */
    public static MatchTripInfoFragment newInstance(CarPooling myRoutine, CarPooling tripMatched, String date) {
        MatchTripInfoFragment fragment = new MatchTripInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("myRoutineParameter", myRoutine);
        args.putParcelable("tripMatchedParameter", tripMatched);
        args.putString("dateParameter", date);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for when only ids are known; both objects are fetched, the routine first when its id
     * is given.
     */
    public static MatchTripInfoFragment newInstanceForIds(String myRoutineId, String tripMatchedId, String date) {
        MatchTripInfoFragment fragment = new MatchTripInfoFragment();
        Bundle args = new Bundle();
        args.putString("myRoutineId", myRoutineId);
        args.putString("tripMatchedId", tripMatchedId);
        args.putString("dateParameter", date);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void applyStyles() {
        super.applyStyles();

        // The theme's primary colour is stored as a colour string, so it is parsed once here and
        // shared by the summary bar, the map text and the icon tints.
        int primaryColor = Color.parseColor(CGApplication.getInstance().getAppTheme().getPrimaryColor());

        summaryWidget.setColor(primaryColor);

        ViewStyler.applyCirclePrimaryIcon(mapBackgroundLayout, mapImage);
        ViewStyler.tintTexts(primaryColor, mapText);

        ViewStyler.applySecondaryButton(activity, secondaryActionLayout, secondaryActionText);

        ViewStyler.tintImages(primaryColor, typeImage, carInfoImage, addressArrowImage);

        // The four passenger type badges get the same secondary-circle style, matching the four
        // avatar slots bound in bindViews.
        ViewStyler.applySecondaryCircle(activity, relatedType1Layout, relatedType1Image);
        ViewStyler.applySecondaryCircle(activity, relatedType2Layout, relatedType2Image);
        ViewStyler.applySecondaryCircle(activity, relatedType3Layout, relatedType3Image);
        ViewStyler.applySecondaryCircle(activity, relatedType4Layout, relatedType4Image);
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);

        nameText = (TextView) root.findViewById(R.id.tv_name);
        userImage = (ImageView) root.findViewById(R.id.iv_user);
        companyName = (TextView) root.findViewById(R.id.tv_company_name);
        typeText = (TextView) root.findViewById(R.id.tv_type);
        typeImage = (ImageView) root.findViewById(R.id.iv_type);
        carInfoImage = (ImageView) root.findViewById(R.id.iv_carinfo);
        carInfoTitle = (TextView) root.findViewById(R.id.tv_carinfo_title);
        carInfoColor = (TextView) root.findViewById(R.id.tv_carinfo_color);
        carSeatsText = (TextView) root.findViewById(R.id.tv_carseats);
        relatedUsersLayout = (LinearLayout) root.findViewById(R.id.ly_user_related);
        relatedUser1Layout = (RelativeLayout) root.findViewById(R.id.rl_user_related_1);
        relatedUser2Layout = (RelativeLayout) root.findViewById(R.id.rl_user_related_2);
        relatedUser3Layout = (RelativeLayout) root.findViewById(R.id.rl_user_related_3);
        relatedUser4Layout = (RelativeLayout) root.findViewById(R.id.rl_user_related_4);
        relatedUser1Image = (CircleImageView) root.findViewById(R.id.iv_user_related_1);
        relatedUser2Image = (CircleImageView) root.findViewById(R.id.iv_user_related_2);
        relatedUser3Image = (CircleImageView) root.findViewById(R.id.iv_user_related_3);
        relatedUser4Image = (CircleImageView) root.findViewById(R.id.iv_user_related_4);
        relatedType1Layout = (LinearLayout) root.findViewById(R.id.bg_user_related_1_type);
        relatedType2Layout = (LinearLayout) root.findViewById(R.id.bg_user_related_2_type);
        relatedType3Layout = (LinearLayout) root.findViewById(R.id.bg_user_related_3_type);
        relatedType4Layout = (LinearLayout) root.findViewById(R.id.bg_user_related_4_type);
        relatedType1Image = (ImageView) root.findViewById(R.id.iv_user_related_1_type);
        relatedType2Image = (ImageView) root.findViewById(R.id.iv_user_related_2_type);
        relatedType3Image = (ImageView) root.findViewById(R.id.iv_user_related_3_type);
        relatedType4Image = (ImageView) root.findViewById(R.id.iv_user_related_4_type);
        addressArrowImage = (ImageView) root.findViewById(R.id.iv_address_arrow);
        departureTimeLabel = (TextView) root.findViewById(R.id.lbl_departure_time);
        departureTimeText = (TextView) root.findViewById(R.id.tv_departure_time);
        departureDistanceLabel = (TextView) root.findViewById(R.id.lbl_departure_address_distance);
        departureDistanceText = (TextView) root.findViewById(R.id.tv_departure_address_distance);
        departureAddressText = (TextView) root.findViewById(R.id.tv_departure_address);
        destinyDistanceLabel = (TextView) root.findViewById(R.id.lbl_destiny_address_distance);
        destinyDistanceText = (TextView) root.findViewById(R.id.tv_destiny_address_distance);
        destinyAddressText = (TextView) root.findViewById(R.id.tv_destiny_address);
        descriptionLayout = (LinearLayout) root.findViewById(R.id.ly_description);
        descriptionTitleText = (TextView) root.findViewById(R.id.lbl_description_title);
        descriptionText = (TextView) root.findViewById(R.id.tv_description);

        LinearLayout buttonLayout = (LinearLayout) root.findViewById(R.id.ly_bottom_buttons);

        secondaryActionLayout = (LinearLayout) root.findViewById(R.id.ly_action_secondary);
        secondaryActionText = (TextView) root.findViewById(R.id.lbl_action_secondary);
        // The secondary button always reads "send message"; its click opens a chat with the trip
        // owner.
        secondaryActionText.setText(getResources().getString(R.string.send_message));

        actionLayout = (LinearLayout) root.findViewById(R.id.ly_action);
        actionText = (TextView) root.findViewById(R.id.lbl_action);

        mapLayout = (LinearLayout) root.findViewById(R.id.ly_map);
        mapBackgroundLayout = (LinearLayout) root.findViewById(R.id.bg_map);
        mapImage = (ImageView) root.findViewById(R.id.iv_map);
        mapText = (TextView) root.findViewById(R.id.tv_map);

        // init must run before setLabels and setDailyInfo, since it attaches the widget to views
        // inside root.
        summaryWidget.init(activity, root);
        summaryWidget.setLabels(
                getString(R.string.distance),
                getString(R.string.saved),
                getString(R.string.co2)
        );
        summaryWidget.setDailyInfo(getString(R.string.carpooling_saved_info_daily));
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        nameText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
        companyName.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));

        HtmlText.applyTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()), Arrays.asList(secondaryActionText, actionText));

        descriptionTitleText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext()));
        descriptionText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        mapText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));

        HtmlText.applyTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()), Arrays.asList(
                typeText, carInfoColor, carSeatsText
        ));

        HtmlText.applyTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()), Arrays.asList(
                departureTimeLabel, departureAddressText, departureDistanceLabel, destinyAddressText, destinyDistanceLabel
        ));

        HtmlText.applyTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()), Arrays.asList(
                carInfoTitle, departureTimeText, departureDistanceText, destinyDistanceText
        ));
    }

    @Override
    public void initListeners() {
        super.initListeners();

        secondaryActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before the id-based fetch finishes does nothing, since tripMatched is
                // still null then.
                if (MatchTripInfoFragment.this.tripMatched == null)
                    return;
                Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CHAT_MESSAGE");
                intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", MatchTripInfoFragment.this.tripMatched.getUser());
                activity.startActivity(intent);
            }
        });

        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the trip, the routine and the date to the seat-action helper, and passes
                // this fragment as the completion listener so onComplete can refetch the trip
                // afterwards.
                CarpoolSeatActions.handleTripSeatAction(activity, tripMatched, myRoutine, date, MatchTripInfoFragment.this);
            }
        });

        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map screen gets both trips in one list, the matched trip first and the
                // user's routine second.
                ArrayList<CarPooling> trips = new ArrayList<>();
                trips.add(tripMatched);
                trips.add(myRoutine);

                Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CARPOOLING_MAP");
                intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", trips);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the main button label from whether the user already holds a reservation on this trip:
     * reserve when findOwnReservation returns null, cancel otherwise. It needs tripMatched to be
     * non-null.
     */
    private void updateReserveButton(){
        if(tripMatched.findOwnReservation() == null)
            actionText.setText(getResources().getString(R.string.carpooling_reserve_seat));
        else
            actionText.setText(getResources().getString(R.string.carpooling_reserve_seat_cancel));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before the arguments are read, so setupViews below always gets a
        // view tree, even when the activity is being finished.
        View view = inflater.inflate(R.layout.fragment_carpooling_match_trip_info, container, false);
        myRoutine = getArguments().getParcelable("myRoutineParameter");
        tripMatched = getArguments().getParcelable("tripMatchedParameter");
        // The date argument must be in yyyy-MM-dd form; date is what updateTitle tests for null
        // and what both fetches turn into a Calendar.
        date = DateUtils.parseWithFormat(getArguments().getString("dateParameter"), "yyyy-MM-dd");
        // The default of null marks these ids as absent when the fragment was built with
        // newInstance.
        tripMatchedId= getArguments().getString("tripMatchedId",null);
        myRoutineId = getArguments().getString("myRoutineId",null);

        Logger.debug("AAA", "inside mTripMatchedId: "+tripMatchedId);
        Logger.debug("AAA", "inside mMyRoutineId: "+myRoutineId);

        // Nothing to show without the matched trip or its id
        if (tripMatched == null && tripMatchedId == null) {
            activity.finish();
        }

        setupViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateTitle();
    }

    /**
     * Uses the day as the title, formatted as weekday, day and month name with a capital first
     * letter; with no date it falls back to a generic trip-details title. It runs on every resume
     * and on every redraw.
     */
    void updateTitle() {
        if (date != null) {
            topBarListener.setTitle(NumberFormatter.capitalize(DateUtils.formatDate(date, "EEEE dd MMMM")), true);
        } else {
            topBarListener.setTitle(getResources().getString(R.string.carpooling_details_trip), true);
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Records a screen view with the app tracker each time the fragment starts.
        CGApplication.getInstance().getTracker().trackScreen("CarPooling_MatchTripInfo");
    }

    /**
     * Called back after a seat action. The fetch runs again so that reservations, seat counts and
     * the reserve/cancel label come from the server.
     */
    @Override
    public void onComplete() {
        loadTripMatched();
    }

    /**
     * Fetches the user's routine by myRoutineId for the current date. Only after it arrives does
     * it chain to loadTripMatched, because the trip views need myRoutine for distances and seat
     * actions.
     */
    private void loadMyRoutine() {
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.setLoading(true);
            }
        };

        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Errors are handled just as in loadTripMatched: logged and returned as a
                    // Result with code -1 and the server error text.
                    return CarpoolingWs2.getRoutineList(myRoutineId, calendar);
                } catch(Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, activity.getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                myRoutine = (CarPooling)result.getValue();
            }

            @Override
            public void onFinished() {
                activity.setLoading(false);

                // The chain stops here when the routine was not obtained, so a failed routine
                // fetch never starts the trip fetch.
                if(myRoutine != null)
                    loadTripMatched();
            }

            @Override
            public void onError(Result result) {

            }
        };

        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
    }

    /**
     * Draws every section from tripMatched and myRoutine. It assumes tripMatched and its user are
     * non-null and that bindViews has already run. It is called from loadData and after each
     * successful trip fetch.
     */
    private void updateViews() {
        updateTitle();

        ImageLoader.loadDefaultUserImage(activity, userImage, tripMatched.getUser().getImage());

        nameText.setText(tripMatched.getUser().getName());

        CarpoolingViewBinder.bindUserType(activity, tripMatched, typeImage, typeText);

        CarpoolingViewBinder.bindOptionalText(tripMatched, companyName);

        CarpoolingViewBinder.bindTripTitle(tripMatched, departureAddressText, destinyAddressText);

        // Distances are worked out against the user's routine, so both objects are passed here.
        CarpoolingViewBinder.bindDistances(activity, myRoutine, tripMatched, departureDistanceText, destinyDistanceText);

        CarpoolingViewBinder.bindRouteSummaryMultiline(tripMatched, departureTimeText);

        // The passenger row is hidden when nobody holds an approved reservation; otherwise the
        // binder fills up to four avatar slots.
        if(tripMatched.getApprovedReservations().isEmpty())
            relatedUsersLayout.setVisibility(View.GONE);
        else {
            relatedUsersLayout.setVisibility(View.VISIBLE);

            CarpoolingViewBinder.bindPassengerAvatars(activity, tripMatched,
                    relatedUser1Layout, relatedUser2Layout, relatedUser3Layout, relatedUser4Layout,
                    relatedUser1Image, relatedUser2Image, relatedUser3Image, relatedUser4Image,
                    relatedType1Image, relatedType2Image, relatedType3Image, relatedType4Image);
        }

        CarpoolingViewBinder.bindPlacesReserve(activity, tripMatched, carSeatsText);

        CarpoolingViewBinder.bindAddressLabels(tripMatched, carInfoTitle, carInfoColor);

        // A distance of zero or less is taken to mean the figures were never filled in, so
        // calculateSavings runs before distance, saving and CO2 are read.
        if (tripMatched.getDistance() <= 0.0) tripMatched.calculateSavings();

        // Metres are shown as kilometres, with one decimal up to 2000 m and none above it. For
        // example, 1500 m becomes 1.5 and 8000 m becomes 8. The float cast comes before the
        // division, so the division keeps its fraction.
        String distance = NumberFormatter.formatNumber((float) tripMatched.getDistance() / 1000, tripMatched.getDistance() <= 2000 ? 1 : 0);
        // Saving and CO2 keep one decimal at 100 or below and none above it. For example, a saving
        // of 42.5 shows as 42.5, while 250 shows with no decimals.
        String saving = NumberFormatter.formatNumber((float) tripMatched.getSaving(), tripMatched.getSaving()<= 100 ? 1 : 0);
        String co2 = NumberFormatter.formatNumber((float) tripMatched.getCo2(), tripMatched.getCo2() <= 100 ? 1 : 0);
        summaryWidget.setDistance(distance, getContext().getResources().getString(R.string.km_unit));
        summaryWidget.setSaving(saving, getContext().getResources().getString(R.string.coin));
        summaryWidget.setCo2(co2, getContext().getResources().getString(R.string.kg));

        // A null or empty description hides the whole description block rather than showing an
        // empty title.
        if (tripMatched.getDescription() == null || tripMatched.getDescription().isEmpty()) {
            descriptionLayout.setVisibility(View.GONE);
        } else {
            descriptionText.setText(tripMatched.getDescription());
            descriptionLayout.setVisibility(View.VISIBLE);
        }

        // The reserve/cancel label is set first. bindSeatAction then runs on the same button and
        // text, so anything it sets comes last.
        updateReserveButton();

        RoutineSeatBinder.bindSeatAction(activity, tripMatched, myRoutine, date, actionLayout, actionText);
    }


    @Override
    public void loadData() {
        super.loadData();

        // CarPooling is used through its CarpoolingRoutine type here only to read the uuid.
        CarpoolingRoutine tripMatchedRoutine = tripMatched;

        // With both objects present, the fragment draws at once and records the uuid so later
        // reloads can fetch the trip by id. If the trip arrived with no reservations, it is
        // fetched again to get them. Without both objects, a routine id leads to routine-then-trip
        // loading; otherwise only the trip is fetched by tripMatchedId.
        if(tripMatchedRoutine != null && myRoutine != null) {
            tripMatchedId = tripMatchedRoutine.getUuid();
            updateViews();

            // Reload the trip when it came without its reservations
            if(tripMatched.getReservations().isEmpty())
                loadTripMatched();
        }
        else if(myRoutineId != null)
            loadMyRoutine();
        else
            loadTripMatched();
    }
}
