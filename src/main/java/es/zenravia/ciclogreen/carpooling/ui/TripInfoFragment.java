/*
 * Shows one carpooling trip in detail: the trip's user, route, seats, approved, pending and
 * discarded reservations, savings stats and description. From this screen the user can edit or
 * remove the trip, open it on a map, or open a match screen. The fragment is built from arguments
 * that carry either a parcelled CarPooling or only its id, plus a date string in the yyyy-MM-dd
 * pattern. The views are bound first; then loadData and onResume fetch the trip through
 * TripService on a background RequestTask, and bindTrip redraws the whole screen from the result.
 * The trip, tripId and date fields are the state that every binding, menu entry and click handler
 * reads.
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.TripService;
import es.zenravia.ciclogreen.carpooling.actions.CarpoolingActions;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.CarpoolingViewBinder;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.helpers.AvatarLoader;
import es.zenravia.ciclogreen.media.text.HtmlText;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.carpooling.CarPoolingReservation;
import es.zenravia.ciclogreen.model.misc.IntPair;
import es.zenravia.ciclogreen.adapters.CarpoolingConfirmedAdapter;
import es.zenravia.ciclogreen.adapters.CarpoolingDeletedAdapter;
import es.zenravia.ciclogreen.adapters.CarpoolingUserRequestAdapter;
import es.zenravia.ciclogreen.dialogs.ListMenuSelectorDialog;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.listeners.CompletionListener;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.widgets.bars.StatsPanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TripInfoFragment extends LoggedBaseFragment implements CompletionListener {

    /**
     * Passed to each RequestTask so that background requests started here are tagged with this
     * class name.
     */
    private static final String TAG = TripInfoFragment.class.getSimpleName();

    //Views
    private TextView nameText;
    private TextView typeText;
    private ImageView userImage;
    private ImageView typeIcon;
    /**
     * Created with the fragment, but its widgets come from the layout only once bindViews hands it
     * the inflated view; bindTrip fills it with values and applyStyles tints it.
     */
    StatsPanel statsView = new StatsPanel();
    private LinearLayout bottomButtons;
    private ImageView carInfoIcon;
    private TextView carInfoTitle;
    private TextView carInfoColor;
    private TextView carSeats;
    private LinearLayout extraInfoLayout;
    private TextView extraInfoLabel;
    private TextView departureTimeLabel;
    private TextView departureTime;
    private TextView departureAddress;
    private TextView departureDistanceLabel;
    private TextView departureDistance;
    private TextView destinyAddress;
    private TextView destinyDistanceLabel;
    private TextView destinyDistance;
    private ImageView addressArrow;
    private LinearLayout mapLayout;
    private LinearLayout mapBackground;
    private ImageView mapIcon;
    private TextView mapLabel;
    RecyclerView confirmedRecycler;
    private TextView requestTitle;
    private TextView requestNoItems;
    RecyclerView requestRecycler;
    private TextView requestDeleteTitle;
    LinearLayout requestDeleteLayout;
    RecyclerView deleteRequestRecycler;
    private LinearLayout descriptionLayout;
    private TextView descriptionTitle;
    private TextView descriptionText;
    private LinearLayout actionLayout;
    private TextView actionLabel;
    LinearLayout requestBackground;

    //Values
    private CarPooling trip;
    /**
     * Key sent to TripService. It comes from the IdParameter argument, and loadData overwrites it
     * with the parcelled trip's uuid.
     */
    private String tripId;
    /**
     * Selected day parsed from the date argument; it may be null. In that case the title falls
     * back to a generic string, the fetch uses the current time, the completed status is not bound
     * and the action block is hidden.
     */
    private Date date;

    public TripInfoFragment()
    {
        // Required empty public constructor
    }

    /**
     * Used when the caller already holds the full trip, so it can be drawn before any network
     * call. The date string must match yyyy-MM-dd, because onCreateView parses it with that
     * pattern.
     */
    public static TripInfoFragment newInstance(CarPooling trip, String date) {
        TripInfoFragment fragment = new TripInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("carpoolingParameter", trip);
        args.putString("dateParameter", date);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used when only the trip id is known; the trip itself is fetched later by loadTrip.
     */
    public static TripInfoFragment newInstanceForId(String id, String date) {
        TripInfoFragment fragment = new TripInfoFragment();
        Bundle args = new Bundle();
        args.putString("IdParameter", id);
        args.putString("dateParameter", date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_carpooling_info_trip_request, container, false);

        // Bundle.getParcelable returns null for a missing key, so a fragment built with
        // newInstanceForId ends up with a null trip here.
        trip = getArguments().getParcelable("carpoolingParameter");
        date = DateUtils.parseWithFormat(getArguments().getString("dateParameter"),
                "yyyy-MM-dd");
        // The default of null covers fragments built with newInstance, which never store this key.
        tripId = getArguments().getString("IdParameter", null);
        // Without a trip or its id there is nothing to show.
        if (trip == null && tripId == null) {
            // With nothing to load, the host activity is closed. The inflated view is still
            // returned, but setupViews is skipped, so none of the view fields get bound.
            activity.finish();
        } else {
            setupViews(view);
        }

        return view;
    }
    

    @Override
    public void onResume() {
        super.onResume();

        // Title shows the weekday, day and month of the selected date with the first letter
        // capitalized; without a date a fixed details title is used.
        if (date != null)
            topBarListener.setTitle(NumberFormatter.capitalize(
                    DateUtils.formatDate(date, "EEEE dd MMMM")), true);
        else
            topBarListener.setTitle(getResources().getString(R.string.carpooling_details_trip), true);
        // Puts a more-actions icon in the top bar that opens the options menu for the trip.
        topBarListener.setRightAction(R.drawable.ic_more_actions, new Action() {
            @Override
            public void perform() {
                showOptions();
            }
        });

        // The trip is fetched again on every resume, so changes made in screens started from here,
        // such as the edit screen, show up when the user comes back.
        loadTrip();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records a screen view under a fixed analytics name each time the fragment starts.
        CGApplication.getInstance().getAnalytics().trackScreen("CarPooling_MiInfo_Trip");
    }

    @Override
    public void loadData() {
        super.loadData();
        // With a parcelled trip the screen is drawn at once. A fetch only follows when the parcel
        // carries no reservations; without a trip, the screen waits for the fetch.
        if (trip != null) {
            tripId = trip.getUuid();
            bindTrip();
            if (trip.getReservations().isEmpty()) {
                loadTrip();
            }
        } else {
            loadTrip();
        }
    }

    /**
     * Fetches the trip for tripId and the selected day in the background. On success it replaces
     * the trip field and redraws the screen, and the progress indicator is shown for the whole
     * request.
     */
    private void loadTrip()
    {

        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                // Shown when the request starts and hidden again in onFinished, which runs on both
                // success and failure.
                activity.showProgress(true);
            }
        };

        ResultSource task = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    // The service receives the selected day, or the current moment when date is
                    // null.
                    Calendar calendarDate = Calendar.getInstance();
                    if (date != null)
                        calendarDate.setTime(date);
                    return TripService.getTrip(tripId, calendarDate);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, activity.getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener callback = new ResultListener() {

            // On failure the previously bound trip and views stay as they are.
            @Override
            public void onError(Result result) {
            }

            @Override
            public void onSuccess(Result result) {
                // The cast assumes that a successful result always carries a CarPooling value.
                trip = (CarPooling) result.getValue();
                bindTrip();
            }

            @Override
            public void onFinished() {
                activity.showProgress(false);
            }
        };

        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, task, callback));
    }

    /**
     * Builds and shows a two-entry menu for editing and removing the trip. It returns silently
     * while no trip is loaded, for example when the menu is tapped before the first fetch
     * finishes.
     */
    public void showOptions()
    {
        if (trip == null)
            return;
        List<IntPair> options = new ArrayList<>();
        // The label depends on isRoutine, and the entry opens the add-trip screen with the current
        // trip passed as its item, so that screen works as an editor.
        options.add(new IntPair(R.drawable.ic_edit, !trip.isRoutine() ? R.string.carpooling_edit_journey : R.string.carpooling_edit_routine, new OnActionListener() { @Override public void onAction() {
            Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CARPOOLING_ADD_TRIP");
            intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", trip);
            activity.startActivity(intent);
        }}));
        // The label is chosen by journeyDate rather than isRoutine; for example, a journeyDate of
        // 0 shows the remove-routine text. confirmRemove gets a callback that closes the host
        // activity once the removal completes.
        options.add(new IntPair(R.drawable.ic_delete, trip.getJourneyDate() > 0 ? R.string.carpooling_remove_journey : R.string.carpooling_remove_routine, new OnActionListener() { @Override public void onAction() {
            CarpoolingActions.confirmRemove(activity, trip, new OnActionListener() {
                @Override
                public void onAction() {
                    activity.finish();
                }
            });
        }}));

        // Shows the two entries in a list dialog titled with the generic options string.
        ListMenuSelectorDialog.showListMenu(activity, getResources().getString(R.string.options), options);
    }

    /**
     * Redraws every section from the current trip, so it can run again after each reload. It needs
     * bindViews to have run and trip to be non-null, because it dereferences both without checks.
     */
    public void bindTrip() {
        AvatarLoader.loadDefaultUserImage(activity, userImage, trip.getUser().getImage());
        nameText.setText(trip.getUser().getName());

        CarpoolingViewBinder.bindUserType(activity, trip, typeIcon, typeText);
        CarpoolingViewBinder.bindTripTitle(trip, departureAddress, destinyAddress);
        CarpoolingViewBinder.bindRouteSummaryMultiline(trip, departureTime);
        CarpoolingViewBinder.bindPlacesReserve(activity, trip, carSeats);
        CarpoolingViewBinder.bindAddressLabels(trip, carInfoTitle, carInfoColor);

        // A new LinearLayoutManager is attached to each list on every bind.
        if (confirmedRecycler != null) {
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            confirmedRecycler.setLayoutManager(llm);
        }
        if (requestRecycler != null) {
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            requestRecycler.setLayoutManager(llm);
        }
        if (deleteRequestRecycler != null) {
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            deleteRequestRecycler.setLayoutManager(llm);
        }

        List<CarPoolingReservation> approvedReservations = trip.getApprovedReservations();
        // With no approved passengers the list is hidden and a message is shown instead. Its
        // keyword is wrapped in HTML colour markup using the theme's primary colour and then
        // inserted into the full sentence.
        if (approvedReservations.isEmpty()) {
            confirmedRecycler.setVisibility(View.GONE);
            extraInfoLayout.setVisibility(View.VISIBLE);
            String keyword = HtmlText.colorText(activity.getApplicationContext().getString(R.string.carpooling_places_no_reserve_keyword),
                    CGApplication.getInstance().getAppTheme().getPrimaryColor());
            String text = activity.getApplicationContext().getString(R.string.carpooling_places_no_reserve, keyword);
            HtmlText.setHtmlText(extraInfoLabel, text);
        } else {
            extraInfoLayout.setVisibility(View.GONE);
            confirmedRecycler.setVisibility(View.VISIBLE);
            // Each reservation adapter receives this fragment as its CompletionListener, so a
            // completion it reports reloads the trip through onComplete.
            CarpoolingConfirmedAdapter adapter = new CarpoolingConfirmedAdapter(activity, this, approvedReservations);
            confirmedRecycler.setAdapter(adapter);
            confirmedRecycler.setHasFixedSize(true);
            confirmedRecycler.setNestedScrollingEnabled(false);
        }
        List<CarPoolingReservation> pendingReservations = trip.getPendingReservations();
        // Pending requests swap between their list and a no-requests text, so exactly one of the
        // two is visible.
        if (pendingReservations.isEmpty()) {
            requestNoItems.setVisibility(View.VISIBLE);
            requestNoItems.setText(getResources().getString(R.string.carpooling_places_no_request));
            requestRecycler.setVisibility(View.GONE);
        } else {
            requestNoItems.setVisibility(View.GONE);
            requestRecycler.setVisibility(View.VISIBLE);
            CarpoolingUserRequestAdapter adapter = new CarpoolingUserRequestAdapter(activity, this, pendingReservations);
            requestRecycler.setAdapter(adapter);
            requestRecycler.setHasFixedSize(true);
            requestRecycler.setNestedScrollingEnabled(false);
        }

        List<CarPoolingReservation> discardedReservations = trip.getDiscardedReservations();
        // The whole discarded-requests section, title included, is hidden when there are none.
        if (discardedReservations.isEmpty()) {
            requestDeleteLayout.setVisibility(View.GONE);
        } else {
            requestDeleteLayout.setVisibility(View.VISIBLE);
            CarpoolingDeletedAdapter discardedAdapter = new CarpoolingDeletedAdapter(activity, this, discardedReservations);
            deleteRequestRecycler.setAdapter(discardedAdapter);
            deleteRequestRecycler.setHasFixedSize(true);
            deleteRequestRecycler.setNestedScrollingEnabled(false);
        }

        // Completion status needs a concrete day, so it is only bound when a date was given.
        if (date != null)
            CarpoolingViewBinder.bindCompletedStatus(activity, trip, date, actionLayout, actionLabel);
        // The bottom buttons are hidden once the trip reports that it is full.
        bottomButtons.setVisibility(trip.isFull() ? View.GONE : View.VISIBLE);

        // When no distance is set, calculateSavings is called first so that the stats read below
        // are filled in.
        if (trip.getDistance() <= 0)
            trip.calculateSavings();

        // The distance is divided by 1000 for the km label and gets one decimal up to 2000 and
        // none above. For example, 1500 becomes 1.5 with one decimal, and 12000 becomes 12 with
        // zero decimals.
        String distanceText = NumberFormatter.format((float) trip.getDistance() / 1000f, trip.getDistance() <= 2000 ? 1 : 0);
        // Saving and CO2 use one decimal up to 100 and none above; for example, 42.37 is formatted
        // with one decimal and 250.6 with zero decimals.
        String savingText = NumberFormatter.format((float) trip.getSaving(), trip.getSaving() <= 100 ? 1 : 0);
        String co2Text = NumberFormatter.format((float) trip.getCo2(), trip.getCo2() <= 100 ? 1 : 0);

        statsView.setDistance(distanceText, getContext().getResources().getString(R.string.km_unit));
        statsView.setSaving(savingText, getContext().getResources().getString(R.string.coin));
        statsView.setCo2(co2Text, getContext().getResources().getString(R.string.kg));
        // The description block is shown only for a non-null, non-empty description.
        if (trip.getDescription() != null && !trip.getDescription().isEmpty()) {
            descriptionText.setText(trip.getDescription());
            descriptionLayout.setVisibility(View.VISIBLE);
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }
        // Without a date bindCompletedStatus is skipped and the action block stays hidden.
        if (date == null)
            actionLayout.setVisibility(View.GONE);
    }

    /**
     * Called by the reservation adapters after they act on a reservation; it fetches the trip
     * again so all three lists reflect the change.
     */
    @Override
    public void onComplete() {
        loadTrip();
    }

    @Override
    public void applyStyles() {
        super.applyStyles();

        // Color.parseColor throws IllegalArgumentException if the theme's primary colour string
        // cannot be parsed, so the theme must supply a valid colour string.
        int color = Color.parseColor(CGApplication.getInstance().getAppTheme().getPrimaryColor());
        // The colour is set before apply so that the stats panel redraws with it.
        statsView.setColor(color);
        statsView.apply();
        ViewStyler.applyCirclePrimaryIcon(mapBackground, mapIcon);
        ViewStyler.tintTexts(color, mapLabel, requestTitle);
        ViewStyler.tintImages(color, typeIcon, carInfoIcon, addressArrow);
        // Draws the theme's stroke box around the requests section.
        ViewStyler.applyThemeStrokeBox(activity, requestBackground);
    }

    /**
     * Looks up every widget in the inflated layout. bindTrip, applyStyles, initTypefaces and
     * initListeners all dereference these fields, so they depend on this method having run first.
     */
    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        nameText = (TextView) view.findViewById(R.id.tv_name);
        userImage = (ImageView) view.findViewById(R.id.iv_user);
        typeText = (TextView) view.findViewById(R.id.tv_type);
        typeIcon = (ImageView) view.findViewById(R.id.iv_type);
        bottomButtons = (LinearLayout) view.findViewById(R.id.ly_bottom_buttons);
        carInfoIcon = (ImageView) view.findViewById(R.id.iv_carinfo);

        carInfoTitle = (TextView) view.findViewById(R.id.tv_carinfo_title);
        carInfoColor = (TextView) view.findViewById(R.id.tv_carinfo_color);
        carSeats = (TextView) view.findViewById(R.id.tv_carseats);
        extraInfoLayout = (LinearLayout) view.findViewById(R.id.ly_extra_info);
        extraInfoLabel = (TextView) view.findViewById(R.id.lbl_extra_info);
        addressArrow = (ImageView) view.findViewById(R.id.iv_address_arrow);
        departureTimeLabel = (TextView) view.findViewById(R.id.lbl_departure_time);
        departureTime = (TextView) view.findViewById(R.id.tv_departure_time);
        departureDistanceLabel = (TextView) view.findViewById(R.id.lbl_departure_address_distance);
        departureDistance = (TextView) view.findViewById(R.id.tv_departure_address_distance);
        departureAddress = (TextView) view.findViewById(R.id.tv_departure_address);
        destinyDistanceLabel = (TextView) view.findViewById(R.id.lbl_destiny_address_distance);
        destinyDistance = (TextView) view.findViewById(R.id.tv_destiny_address_distance);
        destinyAddress = (TextView) view.findViewById(R.id.tv_destiny_address);
        mapLayout = (LinearLayout) view.findViewById(R.id.ly_map);
        mapBackground = (LinearLayout) view.findViewById(R.id.bg_map);
        mapIcon = (ImageView) view.findViewById(R.id.iv_map);
        mapLabel = (TextView) view.findViewById(R.id.tv_map);
        confirmedRecycler = (RecyclerView) view.findViewById(R.id.rv_recyclerView_confirmed);
        requestBackground = (LinearLayout) view.findViewById(R.id.bg_request);
        requestTitle = (TextView) view.findViewById(R.id.lbl_request_title);
        requestNoItems = (TextView) view.findViewById(R.id.lbl_request_no_items);
        requestRecycler = (RecyclerView) view.findViewById(R.id.rv_recyclerView_request);
        requestDeleteLayout = (LinearLayout) view.findViewById(R.id.ly_request_delete);
        requestDeleteTitle = (TextView) view.findViewById(R.id.lbl_request_delete_title);
        deleteRequestRecycler = (RecyclerView) view.findViewById(R.id.rv_recyclerView_delete_request);
        descriptionLayout = (LinearLayout) view.findViewById(R.id.ly_description);
        descriptionTitle = (TextView) view.findViewById(R.id.lbl_description_title);
        descriptionText = (TextView) view.findViewById(R.id.tv_description);

        departureAddress = (TextView) view.findViewById(R.id.tv_departure_address);
        destinyAddress = (TextView) view.findViewById(R.id.tv_destiny_address);
        departureTimeLabel = (TextView) view.findViewById(R.id.lbl_departure_time);
        departureTime = (TextView) view.findViewById(R.id.tv_departure_time);
        actionLayout = (LinearLayout) view.findViewById(R.id.ly_action);
        actionLabel = (TextView) view.findViewById(R.id.lbl_action);

        // The stats panel binds its own sub-views from the same layout, and here it gets its three
        // column labels and the daily saved-info text.
        statsView.bindViews(activity, view);
        statsView.setLabels(getString(R.string.distance), getString(R.string.saved), getString(R.string.co2));
        statsView.setSavedInfo(getString(R.string.carpooling_saved_info_daily));
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();
        nameText.setTypeface(TypefaceCache.loadTypeface(
                "fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
        requestDeleteTitle.setTypeface(TypefaceCache.loadTypeface(
                "fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
        extraInfoLabel.setTypeface(TypefaceCache.loadTypeface(
                "fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
        requestTitle.setTypeface(TypefaceCache.loadTypeface(
                "fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
        requestNoItems.setTypeface(TypefaceCache.loadTypeface(
                "fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        descriptionTitle.setTypeface(TypefaceCache.loadTypeface(
                "fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext()));
        descriptionText.setTypeface(TypefaceCache.loadTypeface(
                "fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));

        mapLabel.setTypeface(TypefaceCache.loadTypeface(
                "fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        // The HtmlText helper applies one typeface to a whole list of views in a single call; this
        // group gets the regular face.
        HtmlText.applyTypeface(TypefaceCache.loadTypeface(
                "fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()),
                Arrays.asList(
                        typeText,
                        carInfoColor,
                        carSeats
                )
        );
        HtmlText.applyTypeface(TypefaceCache.loadTypeface(
                "fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()),
                Arrays.asList(
                        departureTimeLabel,
                        departureAddress,
                        departureDistanceLabel,
                        destinyAddress,
                        destinyDistanceLabel
                )
        );
        // Highlighted values such as times and distances get the semibold face.
        HtmlText.applyTypeface(TypefaceCache.loadTypeface(
                "fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()),
                Arrays.asList(
                        carInfoTitle,
                        departureTime,
                        departureDistance,
                        destinyDistance
                )
        );
        actionLabel.setTypeface(TypefaceCache.loadTypeface(
                "fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
    }

    @Override
    public void initListeners() {
        super.initListeners();

        // Opens the match screen with the trip and the date, formatted back into the same
        // yyyy-MM-dd pattern that onCreateView parses. bindTrip hides this block when date is
        // null.
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CARPOOLING_MATCH");
                intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", trip);
                intent.putExtra("ciclogreen.INTENT_EXTRA_CG_DATE", DateUtils.formatDate(date, "yyyy-MM-dd"));
                activity.startActivity(intent);
            }
        });

        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks made before any trip is loaded are ignored.
                if (trip == null)
                    return;
                // The list holds mixed types: the trip comes first, followed by any reservation
                // routines.
                ArrayList<Object> toDraw = new ArrayList<>();

                // Add trip.
                toDraw.add(trip);

                // If the trip is a routine, add the routine of each approved reservation.
                if (trip.isRoutine()) {
                    for (CarPoolingReservation reservation : trip.getApprovedReservations())
                        toDraw.add(reservation.getRoutine());
                }

                Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CARPOOLING_MAP");
                // An ArrayList<Object> resolves to the Serializable overload of putExtra, so every
                // element in the list must be serializable.
                intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", toDraw);
                activity.startActivity(intent);
            }
        });
    }
}
