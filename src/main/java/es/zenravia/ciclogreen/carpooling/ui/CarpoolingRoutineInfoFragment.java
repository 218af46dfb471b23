/*
 * Shows one carpooling routine or journey for a given day, starting from either a parcelled
 * CarPooling or only its id, plus a date string in yyyy-MM-dd form. onCreateView reads these
 * arguments into the shared fields carpoolingItem, routineId and date, and closes the activity
 * when neither an item nor an id is present. loadData2 fetches the routine in a background
 * RequestTask, replaces carpoolingItem and calls fillViews. fillViews switches the screen between
 * a reserved-seat view and a view listing requests, and the action button's click handler branches
 * on the same reservation test. onComplete reloads everything after an adapter or seat action
 * finishes, so the lists match the server again.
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
import es.zenravia.ciclogreen.carpooling.actions.CarpoolSeatActions;
import es.zenravia.ciclogreen.carpooling.actions.CarpoolingActions;
import es.zenravia.ciclogreen.booking.card.RideCard;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.AvatarLoader;
import es.zenravia.ciclogreen.helpers.CarpoolingViewBinder;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.carpooling.CarPoolingReservation;
import es.zenravia.ciclogreen.model.misc.IntPair;
import es.zenravia.ciclogreen.api.CarpoolingWs2;
import es.zenravia.ciclogreen.adapters.OfferAdapter;
import es.zenravia.ciclogreen.adapters.RequestAdapter;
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

/*************************************
 * Fragment that shows the information from the trip
 * or journey depending of the param: trip or journey
 *************************************/

public class CarpoolingRoutineInfoFragment extends LoggedBaseFragment implements CompletionListener {

    /**
     * Tag passed to every RequestTask started by loadData2.
     */
    private static final String LOG_TAG = CarpoolingRoutineInfoFragment.class.getSimpleName();


    private ImageView typeImage;
    private LinearLayout bottomButtons, extraInfoLayout;
    private TextView typeText, extraInfoLabel, departureTimeLabel, departureTimeText,
            departureAddressText, departureDistanceLabel, departureDistanceText, destinyAddressText,
            destinyDistanceLabel, destinyDistanceText;
    private ImageView addressArrowImage;
    private LinearLayout mapLayout, mapBackground;
    private ImageView mapImage;
    private TextView mapText;
    private TextView requestTitleLabel, requestDeleteTitleLabel, requestNoItemsLabel;
    LinearLayout requestDeleteLayout;
    private LinearLayout passengerInfoLayout, requestLayout;
    private TextView reservationTitleLabel;
    private LinearLayout actionLayout;
    private TextView actionLabel;
    /**
     * Created with the fragment, bound to the layout in bindViews, given values in fillViews and
     * coloured in applyStyles.
     */
    StatsPanel statsWidget = new StatsPanel();
    /**
     * Initialised in bindViews with the item and date as they stand at binding time; fillViews
     * later shows the reservation's trip in it.
     */
    public RideCard reservationsPanel = new RideCard();
    RecyclerView requestRecyclerView, deleteRequestRecyclerView;
    LinearLayout requestBackground;

    /**
     * Comes from the IdParameter argument, or from carpoolingItem.getId() in loadData; loadData2
     * sends it to the web service.
     */
    private String routineId;
    /**
     * Starts as the parcelled argument, or null when only an id is given, and is replaced after
     * each successful fetch.
     */
    private CarPooling carpoolingItem;
    /**
     * Parsed from the dateParameter argument; a null value hides the action button, changes the
     * top bar title and makes the fetch ask for today.
     */
    private Date date;

    private TextView nameText;
    private ImageView userImage;

    //Static instances to include parameters
    public static CarpoolingRoutineInfoFragment newInstance(CarPooling carpoolingItem, String date) {
        CarpoolingRoutineInfoFragment fragment = new CarpoolingRoutineInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("carpoolingParameter", carpoolingItem);
        args.putString("dateParameter", date);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No item is stored, so onCreateView keeps the fragment open only because routineId is set,
     * and the item is fetched later by loadData2.
     */
    public static CarpoolingRoutineInfoFragment newInstanceForId(String carpoolingId, String date) {
        CarpoolingRoutineInfoFragment fragment = new CarpoolingRoutineInfoFragment();
        Bundle args = new Bundle();
        args.putString("IdParameter", carpoolingId);
        args.putString("dateParameter", date);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Load all required data from ws
     */
    private void loadData2() {
        // Paired with onFinished below, which hides the same progress indicator.
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                // show dialog progress
                activity.showProgress(true);
            }
        };

        // Any exception from the service call is logged and turned into a Result with code -1 and
        // the server error text, instead of being thrown.
        ResultSource request = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    Calendar calendar = Calendar.getInstance();
                    // The date comes from the arguments and can be null if parsing failed; the
                    // request then asks for the routine of today.
                    if (date != null)
                        calendar.setTime(date);
                    // The Result's value is cast to CarPooling in onSuccess.
                    return CarpoolingWs2.getRoutineList(routineId, calendar);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    return (new Result(-1, activity.getString(R.string.ws_error_server)));
                }
            }
        };

        ResultListener callback = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // fill views
                carpoolingItem = (CarPooling) result.getValue();
                // The new item replaces the old one, so the menu and click handlers act on the
                // freshly loaded data.
                fillViews();
            }

            // On error the current item and views stay as they were; only onFinished runs to hide
            // the progress indicator.
            @Override
            public void onError(Result result) {
            }

            @Override
            public void onFinished() {
                // hide dialog progress
                activity.showProgress(false);
            }
        };

        AsyncTaskExecutor.execute(new RequestTask(LOG_TAG, activity, startListener, request, callback));

    }

    /**
     * Opened from the top bar's right button. A positive journey date marks a single journey, so
     * the labels read journey; otherwise they read routine. For example, a journey date of 0 gives
     * the edit routine and remove routine labels.
     */
    public void showOptionsMenu() {
        List<IntPair> itemPairs = new ArrayList<>();
        // edit item
        itemPairs.add(new IntPair(R.drawable.ic_edit, carpoolingItem.getJourneyDate() > 0 ? R.string.carpooling_edit_journey : R.string.carpooling_edit_routine, new OnActionListener() {
            @Override
            public void onAction() {
                // Opens the add-trip screen with the current item as an extra, so that screen
                // edits this item.
                Intent fragmentIntent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CARPOOLING_ADD_TRIP");
                fragmentIntent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", carpoolingItem);
                activity.startActivity(fragmentIntent);
            }
        }));

        // remove item
        itemPairs.add(new IntPair(R.drawable.ic_delete, carpoolingItem.getJourneyDate() > 0 ? R.string.carpooling_remove_journey : R.string.carpooling_remove_routine, new OnActionListener() {
            @Override
            public void onAction() {
                // The callback closes the activity, because this screen would otherwise keep
                // showing the removed item.
                CarpoolingActions.confirmRemove(activity, carpoolingItem, new OnActionListener() {
                    @Override
                    public void onAction() {
                        activity.finish();
                    }
                });
            }
        }));
        ListMenuSelectorDialog.showListMenu(activity, getResources().getString(R.string.options), itemPairs);
    }

    /*************************************
     * Fills views from the carpooling Item information
     *************************************/
    public void fillViews() {

        //avatar
        AvatarLoader.ImageLoader.loadDefaultUserImage(activity, userImage, carpoolingItem.getUser().getImage());
        //name
        nameText.setText(carpoolingItem.getUser().getName());

        //type
        CarpoolingViewBinder.bindUserType(activity, carpoolingItem, typeImage, typeText);

        //location
        CarpoolingViewBinder.bindTripTitle(carpoolingItem, departureAddressText, destinyAddressText);

        //summary
        CarpoolingViewBinder.bindRouteSummaryMultiline(carpoolingItem, departureTimeText);

        // set layout manager to recycler view
        if (deleteRequestRecyclerView != null) {
            // Set on each fill, and only when the layout contains the list.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            deleteRequestRecyclerView.setLayoutManager(layoutManager);
        }

        // The bottom buttons are made visible only once data has been bound.
        bottomButtons.setVisibility(View.VISIBLE);
        // confirmed or pending
        if (carpoolingItem.getReservation() != null) {
            // A reservation means the user holds a seat: the passenger section is shown and both
            // request sections are hidden.
            extraInfoLayout.setVisibility(View.GONE);
            passengerInfoLayout.setVisibility(View.VISIBLE);
            requestDeleteLayout.setVisibility(View.GONE);
            requestLayout.setVisibility(View.GONE);

            // fill reservation card
            reservationsPanel.showWithChat(carpoolingItem.getReservation().getTrip(), true);


            // The button becomes a cancel-seat action, which matches the reservation branch of the
            // click handler in initListeners.
            ViewStyler.applyDarkButton(activity, actionLayout, actionLabel);
            actionLabel.setText(activity.getResources().getString(R.string.carpooling_reserve_seat_cancel));

        } else {
            // Without a reservation, the request section and the extra info are shown, and the
            // button searches for matches.
            extraInfoLayout.setVisibility(View.VISIBLE);
            requestLayout.setVisibility(View.VISIBLE);
            passengerInfoLayout.setVisibility(View.GONE);


            actionLabel.setText(getResources().getString(R.string.carpooling_coincidences_search));
            // Only the style depends on the date. A date before now or today gets the disabled
            // look; a null date skips the check and keeps the primary look, and the button is
            // hidden at the end of this method anyway.
            if(date != null && DateUtils.isBeforeNowOrToday(date.getTime(), false))
                ViewStyler.applyDisabledButton(activity, actionLayout, actionLabel);
            else
                ViewStyler.applyPrimaryButton(actionLayout, actionLabel);


            // The keyword text is wrapped in HTML coloured with the app's primary colour. It is
            // then passed as the format argument of the full sentence, and the result is set on
            // the label as HTML.
            String keyWord = CGApplication.getInstance().getAppStyle().getPrimaryColor();
            String keyword = FontUtils.HtmlText.colorText(activity.getApplicationContext().getString(R.string.carpooling_places_no_reservation_keyword), keyWord);
            String strWithKeyword = activity.getApplicationContext().getString(R.string.carpooling_places_no_reservation, keyword);
            FontUtils.HtmlText.setHtmlText(extraInfoLabel, strWithKeyword);

            //fill request list
            fillRequestList(carpoolingItem.getRequests());

            //fill delete request list
            List<CarPoolingReservation> reservationList = carpoolingItem.getDeleteRequests();
            // With no delete requests the whole section is hidden; otherwise a RequestAdapter is
            // built with this fragment, which is a CompletionListener.
            if (reservationList.isEmpty())
                requestDeleteLayout.setVisibility(View.GONE);
            else {
                requestDeleteLayout.setVisibility(View.VISIBLE);

                // The list is passed as this fragment's listener, so onComplete can reload the
                // screen when the adapter reports completion.
                RequestAdapter requestAdapter = new RequestAdapter(activity, this, reservationList);
                deleteRequestRecyclerView.setAdapter(requestAdapter);
                deleteRequestRecyclerView.setHasFixedSize(true);
                deleteRequestRecyclerView.setNestedScrollingEnabled(false);
            }

        }

        /*Stats Panel*/
        if (carpoolingItem.getDistance() <= 0)
            carpoolingItem.calculateDistance();
        // Distance is divided by 1000 and shown with the km unit. Up to 2000 it keeps one decimal,
        // so 1500 shows 1.5, while 5400 is formatted with no decimals. When the stored distance is
        // zero or less, calculateDistance runs first.
        String total_distance_value = NumberFormatter.formatNumber((float) carpoolingItem.getDistance() / 1000, carpoolingItem.getDistance() <= 2000 ? 1 : 0);
        // Saving and CO2 keep one decimal up to 100 and none above it, so 42.5 keeps its decimal
        // while 250.7 is formatted without one.
        String total_saving_value = NumberFormatter.formatNumber((float) carpoolingItem.getSaving(), carpoolingItem.getSaving() <= 100 ? 1 : 0);
        String total_co2_value = NumberFormatter.formatNumber((float) carpoolingItem.getCo2(), carpoolingItem.getCo2() <= 100 ? 1 : 0);
        statsWidget.setDistanceValue(total_distance_value, getContext().getResources().getString(R.string.km_unit));
        statsWidget.setSavingValue(total_saving_value, getContext().getResources().getString(R.string.coin));
        statsWidget.setCo2Value(total_co2_value, getContext().getResources().getString(R.string.kg));

        // Without a date the action is hidden, because the search branch of the click handler
        // formats the date into its intent.
        if (date == null)
            actionLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the no-offer label for an empty list; otherwise it binds an OfferAdapter that reports
     * back through this fragment.
     */
    public void fillRequestList(List<CarPoolingReservation> carpoolingList) {
        //REQUEST LIST//
        // set layout manager to recycler view
        if (requestRecyclerView != null) {
            // Guarded because the layout may lack the list, but the branches below use
            // requestRecyclerView directly.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            requestRecyclerView.setLayoutManager(layoutManager);
        }

        // An empty list swaps the recycler for the label and leaves any earlier adapter in place.
        if (carpoolingList.isEmpty()) {
            requestNoItemsLabel.setText(getResources().getString(R.string.carpooling_places_no_offer));
            requestNoItemsLabel.setVisibility(View.VISIBLE);
            requestRecyclerView.setVisibility(View.GONE);
        } else {
            requestNoItemsLabel.setVisibility(View.GONE);
            requestRecyclerView.setVisibility(View.VISIBLE);

            // The adapter gets this fragment as its listener, so changes made from a row lead to
            // onComplete and a reload.
            OfferAdapter offerAdapter = new OfferAdapter(activity, this, carpoolingList);
            requestRecyclerView.setAdapter(offerAdapter);
            requestRecyclerView.setHasFixedSize(true);
            requestRecyclerView.setNestedScrollingEnabled(false);
        }
    }

    //COMPLETIONLISTENER//
    //aquí cuando se apunta y desapunta de un pasajero de un trayecto
    @Override
    public void onComplete() {
        // Fetches the routine again, and fillViews rebuilds both adapters from the new item.
        loadData2();
    }

    //FRAGMENTSTYLING, TYPEFACE AND LISTENERS//////////
    @Override
    public void applyStyles() {
        // Color.parseColor throws IllegalArgumentException if the app style's primary colour
        // string is not a valid colour.
        super.applyStyles();

        // colored items
        int primaryColor = Color.parseColor(CGApplication.getInstance().getAppStyle().getPrimaryColor());

        // The colour is stored first and then applied to the widget's views.
        statsWidget.setColor(primaryColor);
        statsWidget.applyColor();

        // Gives the map shortcut a round icon in the primary style.
        ViewStyler.applyCirclePrimaryIcon(mapBackground, mapImage);

        // text
        ViewStyler.tintTexts(primaryColor, mapText, requestTitleLabel);

        // images
        ViewStyler.tintImages(primaryColor, typeImage, addressArrowImage);
        //layouts
        ViewStyler.applyThemeStrokeBox(activity, requestBackground);

    }

    @Override
    public void bindViews(View mainView) {
        // The fields found here are used by fillViews, the style and typeface hooks and
        // initListeners, so those need these lookups to have run first.
        super.bindViews(mainView);

        nameText = (TextView) mainView.findViewById(R.id.tv_name);
        userImage = (ImageView) mainView.findViewById(R.id.iv_user);
        typeText = (TextView) mainView.findViewById(R.id.tv_type);
        typeImage = (ImageView) mainView.findViewById(R.id.iv_type);

        bottomButtons = (LinearLayout) mainView.findViewById(R.id.ly_bottom_buttons);

        extraInfoLayout = (LinearLayout) mainView.findViewById(R.id.ly_extra_info);
        extraInfoLabel = (TextView) mainView.findViewById(R.id.lbl_extra_info);
        addressArrowImage = (ImageView) mainView.findViewById(R.id.iv_address_arrow);
        departureTimeLabel = (TextView) mainView.findViewById(R.id.lbl_departure_time);
        departureTimeText = (TextView) mainView.findViewById(R.id.tv_departure_time);
        departureDistanceLabel = (TextView) mainView.findViewById(R.id.lbl_departure_address_distance);
        departureDistanceText = (TextView) mainView.findViewById(R.id.tv_departure_address_distance);
        departureAddressText = (TextView) mainView.findViewById(R.id.tv_departure_address);
        destinyDistanceLabel = (TextView) mainView.findViewById(R.id.lbl_destiny_address_distance);
        destinyDistanceText = (TextView) mainView.findViewById(R.id.tv_destiny_address_distance);
        destinyAddressText = (TextView) mainView.findViewById(R.id.tv_destiny_address);

        mapLayout = (LinearLayout) mainView.findViewById(R.id.ly_map);
        mapBackground = (LinearLayout) mainView.findViewById(R.id.bg_map);
        mapImage = (ImageView) mainView.findViewById(R.id.iv_map);
        mapText = (TextView) mainView.findViewById(R.id.tv_map);

        RecyclerView confirmedRecyclerView = (RecyclerView) mainView.findViewById(R.id.rv_recyclerView_confirmed);

        //Request list
        requestBackground = (LinearLayout) mainView.findViewById(R.id.bg_request);
        requestTitleLabel = (TextView) mainView.findViewById(R.id.lbl_request_title);
        requestNoItemsLabel = (TextView) mainView.findViewById(R.id.lbl_request_no_items);
        requestRecyclerView = (RecyclerView) mainView.findViewById(R.id.rv_recyclerView_request);

        requestDeleteLayout = (LinearLayout) mainView.findViewById(R.id.ly_request_delete);
        requestDeleteTitleLabel = (TextView) mainView.findViewById(R.id.lbl_request_delete_title);
        deleteRequestRecyclerView = (RecyclerView) mainView.findViewById(R.id.rv_recyclerView_delete_request);

        departureAddressText = (TextView) mainView.findViewById(R.id.tv_departure_address);
        destinyAddressText = (TextView) mainView.findViewById(R.id.tv_destiny_address);
        departureTimeLabel = (TextView) mainView.findViewById(R.id.lbl_departure_time);
        departureTimeText = (TextView) mainView.findViewById(R.id.tv_departure_time);

        actionLayout = (LinearLayout) mainView.findViewById(R.id.ly_action);
        actionLabel = (TextView) mainView.findViewById(R.id.lbl_action);

        reservationTitleLabel = (TextView) mainView.findViewById(R.id.lbl_reservation_title);
        passengerInfoLayout = (LinearLayout) mainView.findViewById(R.id.ly_passenger_info);
        requestLayout = (LinearLayout) mainView.findViewById(R.id.ly_request);

        // Receives carpoolingItem and date as they are now; when the fragment was created by id,
        // the item may not be loaded yet.
        reservationsPanel.initViews(activity, this, carpoolingItem, date, mainView);

        //stats widget
        statsWidget.bindViews(activity, mainView);
        // Stat titles are fixed here, while the values are set later in fillViews.
        statsWidget.setTitles(getString(R.string.distance), getString(R.string.saved), getString(R.string.co2));
        statsWidget.setInfo(getString(R.string.carpooling_saved_info_daily));

    }

    @Override
    public void initTypefaces() {
        // Semibold is used for names, titles and values, and regular for labels and descriptive
        // text.
        super.initTypefaces();
        nameText.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
        reservationTitleLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
        requestDeleteTitleLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
        extraInfoLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
        requestTitleLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
        requestNoItemsLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        mapText.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));

        // Applies the font through the HTML helper, because these views can hold HTML-formatted
        // text.
        FontUtils.HtmlText.applyTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()), Arrays.asList(typeText));

        FontUtils.HtmlText.applyTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext())
                , Arrays.asList(departureTimeLabel, departureAddressText, departureDistanceLabel, destinyAddressText,
                        destinyDistanceLabel));

        FontUtils.HtmlText.applyTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext())
                , Arrays.asList(departureTimeText, departureDistanceText, destinyDistanceText));

        actionLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
    }


    @Override
    public void initListeners() {
        // Attached once; each click reads carpoolingItem as it is at that moment, so the handlers
        // follow every reload.
        super.initListeners();

        // Branches on the reservation exactly as fillViews does, so the button's action matches
        // its label.
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (carpoolingItem.getReservation() != null) {
                    // Looks for the reservation whose carpooling belongs to the current user. The
                    // loop does not stop early, so the last match wins, and when nothing matches
                    // the click does nothing.
                    String currentUserId = CGApplication.getInstance().getCurrentUser().getId();
                    CarPoolingReservation item = null;
                    List<CarPoolingReservation> reservations = carpoolingItem.getReservations();
                    for (CarPoolingReservation reservation : reservations) {
                        if (reservation.getCarPooling().getUser().getId().equals(currentUserId))
                            item = reservation;
                    }

                    if (item != null)
                        CarpoolSeatActions.cancelSeatRequest(activity, item, CarpoolingRoutineInfoFragment.this);
                } else {
                    // Opens the match screen with the item and the date in yyyy-MM-dd, the same
                    // format onCreateView parses.
                    Intent fragmentIntent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CARPOOLING_MATCH");
                    fragmentIntent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", carpoolingItem);
                    fragmentIntent.putExtra("ciclogreen.INTENT_EXTRA_CG_DATE", DateUtils.formatDate(date, "yyyy-MM-dd"));
                    activity.startActivity(fragmentIntent);
                }
            }
        });

        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raw list whose first element is the main item, followed by the carpooling of
                // each confirmed seat, all passed to the map screen as one extra.
                ArrayList items = new ArrayList();
                //add main offer
                items.add(carpoolingItem);
                //add confirmed offers
                if (carpoolingItem.hasConfirmedSeats()) {

                    for (CarPoolingReservation seatRequest : carpoolingItem.getConfirmedSeats()) {
                        items.add(seatRequest.getCarPooling());
                    }
                }
                Intent fragmentIntent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CARPOOLING_MAP");
                fragmentIntent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", items);

                activity.startActivity(fragmentIntent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adds nothing to the base fragment's creation.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before the arguments are checked, so it is returned even when the activity is
        // being closed.
        View mainView = inflater.inflate(R.layout.fragment_carpooling_info_routine_request, container, false);

        // get fragment arguments
        this.carpoolingItem = getArguments().getParcelable("carpoolingParameter");
        // Missing or unparseable dates leave the field null, which the rest of the fragment
        // handles.
        this.date = DateUtils.parseWithFormat(getArguments().getString("dateParameter"), "yyyy-MM-dd");
        // Defaults to null, which is the case for instances made by newInstance.
        this.routineId = getArguments().getString("IdParameter", null);



        // With neither an item nor an id there is nothing to load, so the activity is closed and
        // setupViews is skipped.
        if (this.carpoolingItem == null && routineId == null)
            activity.finish();
        else
            setupViews(mainView);

        return mainView;
    }

    @Override
    public void onResume() {
        // The title uses the day pattern EEEE dd MMMM with its first letter capitalised, or a
        // generic trip-details title when there is no date.
        super.onResume();

        // top bar
        if (date != null)
            topBarListener.setTitle(NumberFormatter.capitalize(DateUtils.formatDate(date, "EEEE dd MMMM")), true);
        else
            topBarListener.setTitle(getResources().getString(R.string.carpooling_details_trip), true);

        // Opens the edit and remove menu, which needs carpoolingItem to be set.
        topBarListener.setRightButton(R.drawable.ic_more_actions, new Action() {
            @Override
            public void perform() {
                showOptionsMenu();
            }
        });

        // Reloads on each resume, so changes made on the edit or match screens show up after
        // returning here.
        loadData2();
    }

    @Override
    public void onStart() {
        // Sends the screen name to analytics each time the fragment starts.
        super.onStart();

        // analytics: Carpooling - My info rutina
        CGApplication.getInstance().getAnalytics().trackScreen("CarPooling_MyInfo_Rutina");
    }


    @Override
    public void loadData() {
        // A parcelled item is shown right away and supplies routineId for later fetches. It is
        // fetched again here only if its item list is empty. Without an item, the fetch goes by
        // the id argument.
        super.loadData();

        if (carpoolingItem != null) {
            this.routineId = carpoolingItem.getId();
            fillViews();

            if (carpoolingItem.getItems().isEmpty())
                loadData2();

        } else
            loadData2();
    }

}
