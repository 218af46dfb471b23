/*
 * Shows one carpooling routine match next to the user's own trip for a single date: the match
 * owner's profile, type, route, distances, savings figures and three actions (chat, seat
 * reservation and map). The fragment is built either with both trips as parcelables or with their
 * ids, and loadData picks the path. When it has the ids, it fetches the own trip first and then
 * the match. Each fetch runs as a RequestTask on AsyncTaskExecutor and shows progress while it
 * runs; bindTripDetails then writes the match into the views. onComplete, reached through the
 * CompletionListener handed to CarpoolingActions, fetches the match again so the seat state shown
 * stays current.
 */
package es.zenravia.ciclogreen.carpooling.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.carpooling.actions.CarpoolingActions;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.CarpoolingSeatBinder;
import es.zenravia.ciclogreen.helpers.CarpoolingViewBinder;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.HtmlText;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.carpooling.CarPooling;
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

public class CarpoolingMatchRoutineInfoFragment extends LoggedBaseFragment implements CompletionListener {

    private static final String TAG = CarpoolingMatchRoutineInfoFragment.class.getSimpleName();

    //root
    private TextView nameText;
    private ImageView userImage;
    private TextView companyText;

    //Trip type
    private ImageView typeImage;
    private TextView typeText;

    // Related users type icons
    private LinearLayout relatedTypeBg1;
    private LinearLayout relatedTypeBg2;
    private LinearLayout relatedTypeBg3;
    private LinearLayout relatedTypeBg4;
    private ImageView relatedTypeIcon1;
    private ImageView relatedTypeIcon2;
    private ImageView relatedTypeIcon3;
    private ImageView relatedTypeIcon4;

    //Address
    private TextView departureTimeLabel;
    private TextView departureTime;
    private TextView departureAddress;
    private TextView departureDistanceLabel;
    private TextView departureDistance;
    private TextView destinyAddress;
    private TextView destinyDistanceLabel;
    private TextView destinyDistance;
    private ImageView addressArrow;

    //stats panel
    StatsPanel statsPanel = new StatsPanel();

    //Bottom action buttons

    private LinearLayout mapLayout;
    private LinearLayout mapBackground;
    private ImageView mapImage;
    private TextView mapText;

    private LinearLayout secondaryActionLayout;
    private TextView secondaryActionLabel;

    private LinearLayout actionLayout;
    private TextView actionLabel;

    /**
     * Parsed from the "dateParameter" argument with pattern yyyy-MM-dd and turned into the
     * Calendar for both web requests; when null the toolbar falls back to a generic title.
     */
    private Date tripDate;
    /**
     * The user's own trip, taken from the "myTripParameter" argument or fetched by loadTripById;
     * it is passed to the distance and seat binders and to the action and map handlers.
     */
    private CarPooling myTrip;
    /**
     * The matched trip; stays null until it arrives as a parcelable or from loadRoutineMatch, and
     * most of the binding code dereferences it without a check.
     */
    private CarPooling routineMatch;

    /**
     * Id that loadRoutineMatch requests; comes from the arguments or, when the match came as a
     * parcelable, from its uuid in loadData.
     */
    private String routineMatchedId;
    /**
     * Only set by newInstanceForIds; when present and no parcelable match exists, loadData starts
     * with loadTripById.
     */
    private String myTripId;

    /**
     * Fetches the own trip for tripDate and stores it. Only in onFinished, after progress is
     * hidden and myTrip is known to be non-null, does it chain loadRoutineMatch, so the match
     * request never starts before the own trip is there.
     */
    private void loadTripById() {
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showProgress(true);
            }
        };
        ResultSource request = new ResultSource() {
            @Override
            public Result fetch() {
                // Any exception is logged and replaced by a Result with code -1 and the server
                // error text, so fetch never throws into the task.
                try {
                    Calendar dateCal = Calendar.getInstance();
                    dateCal.setTime(tripDate);
                    return TripService.getTrip(myTripId, dateCal);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, activity.getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener callback = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                myTrip = (CarPooling) result.getValue();
            }

            @Override
            public void onError(Result result) {
                Toast.makeText(activity, R.string.ws_error_server, Toast.LENGTH_SHORT).show();
                // Without the own trip the match is never requested, so the screen is closed
                // instead of staying empty.
                activity.finish();
            }

            @Override
            public void onFinished() {
                activity.showProgress(false);
                if (myTrip != null) {
                    loadRoutineMatch();
                }
            }
        };
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, request, callback));
    }


    /**
     * Both trips travel as parcelables; requestedDate must be in yyyy-MM-dd form, the pattern
     * onCreateView parses it with.
     */
    public static CarpoolingMatchRoutineInfoFragment newInstance(CarPooling myTrip, CarPooling carpoolingTrip, String requestedDate) {
        CarpoolingMatchRoutineInfoFragment fragment = new CarpoolingMatchRoutineInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("myTripParameter", myTrip);
        args.putParcelable("routineMatchedParameter", carpoolingTrip);
        args.putString("dateParameter", requestedDate);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only ids are passed, so nothing can be bound until loadData has fetched the own trip and
     * then the match.
     */
    public static CarpoolingMatchRoutineInfoFragment newInstanceForIds(String my_trip_id, String related_trip_id, String requestedDate) {
        CarpoolingMatchRoutineInfoFragment fragment = new CarpoolingMatchRoutineInfoFragment();
        Bundle args = new Bundle();
        args.putString("myTripId", my_trip_id);
        args.putString("routineMatchedId", related_trip_id);
        args.putString("dateParameter", requestedDate);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Chooses between the reserve and cancel texts by whether findOwnReservation returns a
     * reservation; routineMatch must not be null here.
     */
    private void updateReserveButtonText() {
        if (routineMatch.findOwnReservation() == null) {
            actionLabel.setText(getResources().getString(R.string.carpooling_reserve_seat));
        } else {
            actionLabel.setText(getResources().getString(R.string.carpooling_reserve_seat_cancel));
        }
    }

    /**
     * Fills every match-dependent view from routineMatch and myTrip; it is called from loadData
     * for a parcelable match and again after each successful match fetch, so it must tolerate
     * running more than once.
     */
    private void bindTripDetails() {
        updateToolbarTitle();

        ImageLoader.loadDefaultUserImage(activity, userImage, routineMatch.getUser().getImage());
        nameText.setText(routineMatch.getUser().getName());
        CarpoolingViewBinder.bindUserType(activity, routineMatch, typeImage, typeText);
        CarpoolingViewBinder.bindOptionalText(routineMatch, companyText);
        CarpoolingViewBinder.bindTripTitle(routineMatch, departureAddress, destinyAddress);
        CarpoolingViewBinder.bindDistances(activity, myTrip, routineMatch, departureDistance, destinyDistance);
        CarpoolingViewBinder.bindRouteSummary(routineMatch, departureTime);

        // A match without a positive distance gets calculateSavings called before the three
        // figures below are read.
        if (routineMatch.getDistance() <= 0) {
            routineMatch.calculateSavings();
        }

        // Distance is stored in metres and shown in kilometres. Up to 2000 m one decimal is kept,
        // so 1500 becomes 1.5; above that zero decimals are asked for, so 12345 m is formatted
        // from 12.345 with no decimals.
        String kmSaved = NumberFormatter.formatDecimal((float) routineMatch.getDistance() / 1000f, routineMatch.getDistance() <= 2000 ? 1 : 0);
        // Saving and CO2 use the same rule with a threshold of 100: one decimal up to 100, none
        // above.
        String savingSaved = NumberFormatter.formatDecimal((float) routineMatch.getSaving(), routineMatch.getSaving() <= 100 ? 1 : 0);
        String co2Saved = NumberFormatter.formatDecimal((float) routineMatch.getCo2(), routineMatch.getCo2() <= 100 ? 1 : 0);
        statsPanel.setDistance(kmSaved, getContext().getResources().getString(R.string.km_unit));
        statsPanel.setSaving(savingSaved, getContext().getResources().getString(R.string.coin));
        statsPanel.setCo2(co2Saved, getContext().getResources().getString(R.string.kg));

        // The reserve label is set before CarpoolingSeatBinder binds the seat action on the same
        // layout and label.
        updateReserveButtonText();

        CarpoolingSeatBinder.bindSeatAction(activity, myTrip, routineMatch, tripDate, actionLayout, actionLabel);
    }

    /**
     * Clears the stats panel, then fetches the match by routineMatchedId and tripDate; a success
     * replaces routineMatch and rebinds every view.
     */
    private void loadRoutineMatch() {
        statsPanel.reset();
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showProgress(true);
            }
        };
        ResultSource request = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    Calendar dateCal = Calendar.getInstance();
                    dateCal.setTime(tripDate);
                    // routineMatchedId must be set by now; for a parcelable match loadData copies
                    // it from the uuid before any reload.
                    return CarpoolingWs2.getRoutineList(routineMatchedId, dateCal);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, activity.getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener callback = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                routineMatch = (CarPooling) result.getValue();
                bindTripDetails();
            }

            @Override
            public void onError(Result result) {
                Toast.makeText(activity, R.string.ws_error_server, Toast.LENGTH_SHORT).show();
                // Nothing to show without the match
                if (routineMatch == null) {
                    activity.finish();
                }
            }

            @Override
            public void onFinished() {
                activity.showProgress(false);
            }
        };
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, request, callback));
    }

    /**
     * Titles the toolbar with the trip date written as weekday name, day and month name, passed
     * through NumberFormatter.formatTitle; with no date, the generic trip details text is used.
     */
    void updateToolbarTitle() {
        if (tripDate != null) {
            String title = DateUtils.formatDate(tripDate, "EEEE dd MMMM");
            topBarListener.setTitle(NumberFormatter.formatTitle(title), true);
        } else {
            topBarListener.setTitle(getResources().getString(R.string.carpooling_details_trip), true);
        }
    }

    /**
     * CarpoolingActions receives this fragment as its listener, so after an action completes the
     * match is fetched again and the seat button reflects the new reservation state.
     */
    @Override
    public void onComplete() {
        loadRoutineMatch();
    }

    /**
     * The primary colour string from the app config goes through Color.parseColor, which throws
     * IllegalArgumentException if the string cannot be parsed; the same colour tints the stats
     * panel, map text, type icon and address arrow.
     */
    @Override
    public void applyStyles() {
        super.applyStyles();
        int primaryColor = Color.parseColor(CGApplication.getInstance().getAppConfig().getPrimaryColor());
        statsPanel.setColor(primaryColor);
        ViewStyler.applyCirclePrimaryIcon(mapBackground, mapImage);
        ViewStyler.tintTexts(primaryColor, mapText);

        ViewStyler.applySecondaryButton(activity, secondaryActionLayout, secondaryActionLabel);
        ViewStyler.tintImages(primaryColor, typeImage, addressArrow);
        ViewStyler.applySecondaryCircle(activity, relatedTypeBg1, relatedTypeIcon1);
        ViewStyler.applySecondaryCircle(activity, relatedTypeBg2, relatedTypeIcon2);
        ViewStyler.applySecondaryCircle(activity, relatedTypeBg3, relatedTypeIcon3);
        ViewStyler.applySecondaryCircle(activity, relatedTypeBg4, relatedTypeIcon4);
    }

    /**
     * Looks up every view by id. The related-user layouts and images are kept only as locals,
     * while the four type backgrounds and icons become fields for applyStyles.
     */
    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        userImage = (ImageView) rootView.findViewById(R.id.iv_user);
        companyText = (TextView) rootView.findViewById(R.id.tv_company_name);
        typeText = (TextView) rootView.findViewById(R.id.tv_type);
        typeImage = (ImageView) rootView.findViewById(R.id.iv_type);

        LinearLayout relatedListLayout = (LinearLayout) rootView.findViewById(R.id.ly_user_related);
        RelativeLayout relatedLayout1 = (RelativeLayout) rootView.findViewById(R.id.rl_user_related_1);
        RelativeLayout relatedLayout2 = (RelativeLayout) rootView.findViewById(R.id.rl_user_related_2);
        RelativeLayout relatedLayout3 = (RelativeLayout) rootView.findViewById(R.id.rl_user_related_3);
        RelativeLayout relatedLayout4 = (RelativeLayout) rootView.findViewById(R.id.rl_user_related_4);
        CircleImageView relatedImage1 = (CircleImageView) rootView.findViewById(R.id.iv_user_related_1);
        CircleImageView relatedImage2 = (CircleImageView) rootView.findViewById(R.id.iv_user_related_2);
        CircleImageView relatedImage3 = (CircleImageView) rootView.findViewById(R.id.iv_user_related_3);
        CircleImageView relatedImage4 = (CircleImageView) rootView.findViewById(R.id.iv_user_related_4);
        relatedTypeBg1 = (LinearLayout) rootView.findViewById(R.id.bg_user_related_1_type);
        relatedTypeBg2 = (LinearLayout) rootView.findViewById(R.id.bg_user_related_2_type);
        relatedTypeBg3 = (LinearLayout) rootView.findViewById(R.id.bg_user_related_3_type);
        relatedTypeBg4 = (LinearLayout) rootView.findViewById(R.id.bg_user_related_4_type);
        relatedTypeIcon1 = (ImageView) rootView.findViewById(R.id.iv_user_related_1_type);
        relatedTypeIcon2 = (ImageView) rootView.findViewById(R.id.iv_user_related_2_type);
        relatedTypeIcon3 = (ImageView) rootView.findViewById(R.id.iv_user_related_3_type);
        relatedTypeIcon4 = (ImageView) rootView.findViewById(R.id.iv_user_related_4_type);

        addressArrow = (ImageView) rootView.findViewById(R.id.iv_address_arrow);
        departureTimeLabel = (TextView) rootView.findViewById(R.id.lbl_departure_time);
        departureTime = (TextView) rootView.findViewById(R.id.tv_departure_time);
        departureDistanceLabel = (TextView) rootView.findViewById(R.id.lbl_departure_address_distance);
        departureDistance = (TextView) rootView.findViewById(R.id.tv_departure_address_distance);
        departureAddress = (TextView) rootView.findViewById(R.id.tv_departure_address);
        destinyDistanceLabel = (TextView) rootView.findViewById(R.id.lbl_destiny_address_distance);
        destinyDistance = (TextView) rootView.findViewById(R.id.tv_destiny_address_distance);
        destinyAddress = (TextView) rootView.findViewById(R.id.tv_destiny_address);

        LinearLayout bottomsLayout = (LinearLayout) rootView.findViewById(R.id.ly_bottom_buttons);
        secondaryActionLayout = (LinearLayout) rootView.findViewById(R.id.ly_action_secondary);
        secondaryActionLabel = (TextView) rootView.findViewById(R.id.lbl_action_secondary);
        // The secondary button always reads "send message"; its click opens the chat with the
        // match owner.
        secondaryActionLabel.setText(getResources().getString(R.string.send_message));

        actionLayout = (LinearLayout) rootView.findViewById(R.id.ly_action);
        actionLabel = (TextView) rootView.findViewById(R.id.lbl_action);

        mapLayout = (LinearLayout) rootView.findViewById(R.id.ly_map);
        mapBackground = (LinearLayout) rootView.findViewById(R.id.bg_map);
        mapImage = (ImageView) rootView.findViewById(R.id.iv_map);
        mapText = (TextView) rootView.findViewById(R.id.tv_map);

        // The panel binds against the whole root view; its three titles are for distance, money
        // saved and CO2.
        statsPanel.bind(activity, rootView);
        statsPanel.setTitles(getString(R.string.distance), getString(R.string.saved), getString(R.string.co2));
        statsPanel.setInfoText(getString(R.string.carpooling_saved_info_daily));
    }

    /**
     * Dereferences the view fields, so bindViews must already have filled them.
     */
    @Override
    public void initTypefaces() {
        super.initTypefaces();
        Typeface lightTypeface = TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext());
        Typeface semiBoldTypeface = TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext());

        nameText.setTypeface(semiBoldTypeface);
        companyText.setTypeface(lightTypeface);

        HtmlText.applyTypeface(semiBoldTypeface, Arrays.asList(secondaryActionLabel, actionLabel));
        // Uses the same regular font file as lightTypeface, loaded here through the fragment
        // context.
        mapText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        HtmlText.applyTypeface(lightTypeface, Arrays.asList(typeText));
        HtmlText.applyTypeface(lightTypeface, Arrays.asList(departureTimeLabel, departureAddress, departureDistanceLabel, destinyAddress, destinyDistanceLabel));
        HtmlText.applyTypeface(semiBoldTypeface, Arrays.asList(departureTime, departureDistance, destinyDistance));

    }

    @Override
    public void initListeners() {
        super.initListeners();
        secondaryActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before routineMatch is loaded does nothing.
                if (routineMatch == null)
                    return;
                Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CHAT_MESSAGE");
                // Opens a chat with the match's owner.
                intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", routineMatch.getUser());
                activity.startActivity(intent);
            }
        });

        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and the seat action are left to CarpoolingActions; passing this
                // fragment as the listener is what triggers onComplete and the reload.
                CarpoolingActions.dispatchValidation(activity, myTrip, routineMatch, tripDate, CarpoolingMatchRoutineInfoFragment.this);
            }
        });

        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen gets one list holding the match first and the own trip second.
                ArrayList<Parcelable> extras = new ArrayList<>();
                extras.add(routineMatch);
                extras.add(myTrip);
                Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CARPOOLING_MAP");
                intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", extras);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_carpooling_match_routine_info, container, false);

        // Reads both argument layouts: the parcelable keys come from newInstance and the id keys
        // from newInstanceForIds, and each lookup gives null when its factory was not used.
        myTrip = getArguments().getParcelable("myTripParameter");
        routineMatch = getArguments().getParcelable("routineMatchedParameter");
        tripDate = DateUtils.parseWithFormat(getArguments().getString("dateParameter"), "yyyy-MM-dd");
        myTripId = getArguments().getString("myTripId", null);
        routineMatchedId = getArguments().getString("routineMatchedId", null);

        // Nothing to show without either the match itself or its id
        if (routineMatch == null && routineMatchedId == null) {
            // finish only ends the activity; the view is still inflated, set up and returned
            // below.
            activity.finish();
        }

        setupViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateToolbarTitle();
    }

    @Override
    public void onStart() {
        super.onStart();
        CGApplication.getInstance().getAnalytics().trackScreen("CarPooling_MatchRutinaInfo");
    }

    @Override
    public void loadData() {
        super.loadData();
        if (routineMatch != null) {
            // Copies the uuid so a later loadRoutineMatch, from the refresh below or from
            // onComplete, requests this same match.
            routineMatchedId = routineMatch.getUuid();
            bindTripDetails();
            // Reload when the match came without its reservations
            if (routineMatch.getReservations().isEmpty()) loadRoutineMatch();
        } else if (myTripId != null) {
            loadTripById();
        } else {
            loadRoutineMatch();
        }
    }
}
