/*
 * Shows carpooling routines and journeys for a date picked in a week navigator, under a header
 * with the current user's avatar and name, loading them page by page into one list shown by a
 * CarpoolingTripAdapter. Each paging cycle starts with one routines request whose completion
 * chains into the first journeys request; later pages, triggered by scrolling to the bottom, fetch
 * journeys only. The trips list is replaced on every reset, and each request keeps the list it
 * started with, so results arriving after a reset are dropped and the new list's load is started
 * instead. Resuming, changing the date and removing an item all reset paging.
 */
package es.zenravia.ciclogreen.carpooling.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import de.hdodenhof.circleimageview.CircleImageView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.carpooling.actions.CarpoolingActions;
import es.zenravia.ciclogreen.api.CarpoolingWs2;
import es.zenravia.ciclogreen.api.TripService;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.AvatarLoader;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.model.misc.IntPair;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.adapters.CarpoolingTripAdapter;
import es.zenravia.ciclogreen.dialogs.ListMenuSelectorDialog;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.PaginatedListFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.widgets.bars.DateNavigationListener;
import es.zenravia.ciclogreen.views.widgets.bars.DateNavigator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CarpoolingRoutinesFragment extends PaginatedListFragment implements DateNavigationListener {

    /**
     * Passed to every RequestTask this fragment starts, as the first argument, and otherwise
     * unused here.
     */
    private static final String TAG = CarpoolingRoutinesFragment.class.getSimpleName();

    private CircleImageView userAvatar;
    private TextView userName;
    private NestedScrollView scrollView;
    private LinearLayout arrowLeftLayout;
    private LinearLayout arrowRightLayout;
    private LinearLayout myAddressLayout;
    private LinearLayout editProfileLayout;
    private TextView myAddressText;
    private TextView editProfileText;
    private TextView todayLabel;
    private TextView dayLabel;
    private TextView noItemsLabel;
    private LinearLayout addLayout;
    private ImageView addIcon;

    private CarpoolingTripAdapter adapter;

    /**
     * Shared by routines and journeys in load order. Its identity also marks the current paging
     * cycle: setupAdapter swaps in a new instance, and each request compares the list it captured
     * against this field before touching results.
     */
    private List<CarPooling> trips = new ArrayList<>();
    /**
     * Holds the selected date read by both fetches, by the adapter and by the navigation intents;
     * it reports changes to this fragment through onSelectionChanged.
     */
    private DateNavigator dateNavigator = new DateNavigator();

    /**
     * Read from the "ItemParameter" argument in onCreateView, defaulting to true, and used in
     * onResume to show or hide the toolbar's left button.
     */
    private boolean itemParameter;

    // Routines are loaded once at the start of a paging cycle, journeys afterwards
    boolean firstLoad = true;

    /**
     * Fetches one page of journeys for the selected date at the current page. A non-empty result
     * advances page and an empty one or an error sets hasMore to false, both through appendTrips.
     */
    private void loadJourneys() {
        // Captures the list this request belongs to; a reset replaces trips, so a later mismatch
        // means the response is stale.
        final List<CarPooling> requestTrips = trips;
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.setLoading(true);
                loading = true;
            }
        };

        ResultSource requestListener = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    // Any exception is logged and turned into a Result with code -1 and the
                    // server-error text, so it does not propagate out of the background fetch.
                    return CarpoolingWs2.getCarpoolingList(dateNavigator.getSelectedDate(), page);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                if (requestTrips != trips) return;
                List<CarPooling> iList = (List<CarPooling>) result.getValue();
                // For example, with page at 1 and four journeys returned, the four are appended
                // after the routines and page becomes 2.
                appendTrips(iList);
            }

            @Override
            public void onFinished() {
                activity.setLoading(false);
                loading = false;
                // A reset while this page was loading could not start its own load, so the new
                // list's first page is requested now.
                if (requestTrips != trips) loadNextPage();
            }

            @Override
            public void onError(Result result) {
                if (requestTrips != trips) return;
                // A null batch takes the empty path in addTrips, so the adapter still reports its
                // item count to onPageLoadedSecondary.
                appendTrips(null);
                hasMore = false;
            }
        };

        RequestTask task = new RequestTask(TAG, activity, startListener, requestListener, resultListener);

        AsyncTaskExecutor.execute(task);
    }

    /**
     * Fetches the routines for the selected date once per paging cycle. They are added without
     * changing page or hasMore, and the request's completion starts the first journeys request.
     */
    private void loadRoutines() {
        final List<CarPooling> requestTrips = trips;
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.setLoading(true);
                loading = true;
            }
        };

        ResultSource requestListener = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return TripService.getTrips(dateNavigator.getSelectedDate(), page);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // The cast runs before the staleness check, but a stale batch is still discarded
                // on the next line.
                List<CarPooling> iList = (List<CarPooling>) result.getValue();
                if (requestTrips != trips) return;
                // append is false, so page is not advanced; routines sit ahead of the journeys
                // that follow in the same list.
                addTrips(iList, false);
            }

            @Override
            public void onFinished() {
                activity.setLoading(false);
                loading = false;
                // Called after the loading flags are cleared, so the journeys request starts from
                // a not-loading state. It runs even after onError, which leaves hasMore and the
                // list unchanged. After a reset the new list's routines are requested instead.
                if (requestTrips == trips) loadJourneys();
                else loadNextPage();
            }

            @Override
            public void onError(Result result) {
            }
        };

        RequestTask task = new RequestTask(TAG, activity, startListener, requestListener, resultListener);

        AsyncTaskExecutor.execute(task);
    }

    /**
     * Starts a new paging cycle: a fresh list makes in-flight requests stale, firstLoad set to
     * true makes the next fetchPage load routines again, and the adapter is rebuilt for the
     * selected date.
     */
    private void setupAdapter(){
        trips = new ArrayList<>();

        firstLoad = true;

        // The adapter gets the same list instance that addTrips fills, plus this fragment and the
        // selected date.
        adapter = new CarpoolingTripAdapter(activity, this, trips, dateNavigator.getSelectedDate().getTime());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Registers the adapter with the paginator, using the skeleton row layout.
        setupPaginator(adapter, R.layout.item_carpooling_my_skeleton);
    }

    /**
     * Builds the fragment with its toolbar flag stored in the arguments, which onCreateView reads
     * back.
     */
    public static CarpoolingRoutinesFragment newInstance(boolean itemParameter) {
        CarpoolingRoutinesFragment fragment = new CarpoolingRoutinesFragment();
        Bundle args = new Bundle();
        args.putBoolean("ItemParameter", itemParameter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Journey batches go through here, so only they advance page or end paging.
     */
    private void appendTrips(List<CarPooling> _trips) {
        addTrips(_trips, true);
    }

    /**
     * Adds a batch to the shared list and refreshes the adapter. A null or empty journeys batch only
     * sets hasMore to false and leaves page alone. onPageLoadedSecondary is called in every case, with
     * the total item count across routines and journeys.
     */
    private void addTrips(List<CarPooling> _trips, boolean append) {
        if (_trips == null || _trips.isEmpty()) {
            if (append) hasMore = false;
        } else {
            if (append) {
                // page counts journey pages only; a routines batch never changes it.
                page++;
            }
            trips.addAll(_trips);
            // The adapter is handed the whole accumulated list each time, not only the new batch.
            adapter.setRoutines(trips);
            adapter.notifyDataSetChanged();
        }

        // For example, three routines then two journeys report 3 and then 5.
        onPageLoadedSecondary(adapter.getItemCount());
    }

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();

        // setupAdapter calls recyclerView.setAdapter, so it follows the superclass setup.
        setupAdapter();
    }

    @Override
    public void resetPaging() {
        // The new list and firstLoad are in place before super.resetPaging runs, so any page
        // fetched from then on goes to the new list and starts with routines.
        setupAdapter();

        super.resetPaging();
    }

    /**
     * Opens the trip info screen for journeys and the routine info screen otherwise, passing the
     * item and the selected date.
     */
    public void openRoutine(final CarPooling item) {
        if (item.isJourney()){
            Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CARPOOLING_MY_TRIP_INFO");
            intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", item);
            // The date goes as text in the "yyyy-MM-dd" pattern, year then month then day.
            intent.putExtra("ciclogreen.INTENT_EXTRA_CG_DATE", DateUtils.formatMillis(dateNavigator.getSelectedDate().getTimeInMillis(), "yyyy-MM-dd"));

            activity.startActivity(intent);
        }
        else {
            Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CARPOOLING_MY_ROUTINE_INFO");
            intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", item);
            intent.putExtra("ciclogreen.INTENT_EXTRA_CG_DATE", DateUtils.formatMillis(dateNavigator.getSelectedDate().getTimeInMillis(), "yyyy-MM-dd"));

            activity.startActivity(intent);
        }
    }

    /**
     * Opens the match screen for the item with the selected date, in the same format as
     * openRoutine.
     */
    public void searchRoutine(final CarPooling item) {
        Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CARPOOLING_MATCH");
        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", item);
        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_DATE", DateUtils.formatMillis(dateNavigator.getSelectedDate().getTimeInMillis(), "yyyy-MM-dd"));

        activity.startActivity(intent);
    }

    /**
     * Called by the date navigator when the selected date changes; the list reloads for the new
     * date before the labels are updated.
     */
    @Override
    public void onSelectionChanged() {
        resetPaging();

        // The "today" label shows only when the selected date is the current day.
        todayLabel.setVisibility((DateUtils.isToday(dateNavigator.getSelectedDate().getTimeInMillis())) ? View.VISIBLE : View.GONE);
        dayLabel.setText(NumberFormatter.format(DateUtils.formatDate(dateNavigator.getSelectedDate().getTime(), "EEEE dd MMMM")));
    }

    /**
     * Shows an options dialog with edit and remove entries. A positive trip date selects the
     * journey wording, otherwise the routine wording is used.
     */
    public void showRoutineOptions(final CarPooling item) {
        List<IntPair> options = new ArrayList<>();
        options.add(new IntPair(R.drawable.ic_edit, (item.getTripDate()>0) ? R.string.carpooling_edit_journey : R.string.carpooling_edit_routine, new OnActionListener() {
            @Override
            public void onAction() {
                Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CARPOOLING_ADD_TRIP");
                intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", item);

                activity.startActivity(intent);
            }
        }));

        options.add(new IntPair(R.drawable.ic_delete, (item.getTripDate()>0) ? R.string.carpooling_remove_journey : R.string.carpooling_remove_routine, new OnActionListener() {
            @Override
            public void onAction() {
                CarpoolingActions.confirmRemove(activity, item, new OnActionListener() {
                    @Override
                    public void onAction() {
                        // Reloads the list once the removal is confirmed and done, so the removed
                        // item disappears.
                        resetPaging();
                    }
                });
            }
        }));

        ListMenuSelectorDialog.showListMenu(activity, getResources().getString(R.string.options), options);
    }

    @Override
    public void applyStyles() {
        super.applyStyles();

        // Color.parseColor throws IllegalArgumentException if the style's primary color text is
        // not a recognised color.
        int primaryColor = Color.parseColor(CGApplication.getInstance().getStyle().getPrimaryColor());

        ViewStyler.tintImages(primaryColor, addIcon);
        ViewStyler.tintTexts(primaryColor, todayLabel);
    }

    @Override
    public void bindViews(View v) {
        super.bindViews(v);

        userAvatar = (CircleImageView) v.findViewById(R.id.iv_user);
        userName = (TextView) v.findViewById(R.id.tv_name);
        myAddressLayout = (LinearLayout) v.findViewById(R.id.ly_my_address);
        myAddressText = (TextView) v.findViewById(R.id.tv_my_address);
        editProfileLayout = (LinearLayout) v.findViewById(R.id.ly_edit_profile);
        editProfileText = (TextView) v.findViewById(R.id.tv_edit_profile);
        // Registers this fragment as the navigator's listener, which is how date changes reach
        // onSelectionChanged.
        dateNavigator.bindViews(activity, this, v);
        arrowLeftLayout = (LinearLayout) v.findViewById(R.id.ly_arrow_left);
        arrowRightLayout = (LinearLayout) v.findViewById(R.id.ly_arrow_right);
        addLayout = (LinearLayout) v.findViewById(R.id.ly_add);
        addIcon = (ImageView) v.findViewById(R.id.iv_add);
        todayLabel = (TextView) v.findViewById(R.id.lbl_today);
        dayLabel = (TextView) v.findViewById(R.id.lbl_day);

        // Shows the current day until a date selection changes it, using the same "EEEE dd MMMM"
        // pattern as onSelectionChanged.
        dayLabel.setText(NumberFormatter.format(DateUtils.formatDate(Calendar.getInstance().getTime(),"EEEE dd MMMM")));

        noItemsLabel = (TextView) v.findViewById(R.id.tv_no_items_find_v2_extra);

        scrollView = (NestedScrollView) v.findViewById(R.id.sc_scrollview);

        // View.setOnScrollChangeListener needs API 23, so on older devices no scroll listener is
        // set and later pages are not requested from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The last child of the scroll view holds the content, so its bottom edge is
                    // compared with the visible bottom.
                    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);

                    // diff is 0 exactly when the content bottom meets the viewport bottom, for
                    // example a 1200 px child in an 800 px view scrolled to 400.
                    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                    // Bottom reached: request the next page unless one is already loading
                    if ((diff == 0) && !loading)
                        loadNextPage();

                }
            });
        }
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        // These calls use the views bound in bindViews, so they fail if run before it.
        userName.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext()));
        myAddressText.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        editProfileText.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        todayLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext()));
        dayLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        noItemsLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
    }

    @Override
    public void initData() {
        super.initData();

        // Sets the empty-state message and a button that opens the add-trip screen.
        setSecondaryAction(R.string.no_carpooling_user, R.string.carpooling_publish_journey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_CARPOOLING_ADD_TRIP");
            }
        });

        CGApplication.getInstance().getAnalytics().trackScreen("CarPooling_Principal");

        BaseUser user = CGApplication.getInstance().getUser();
        // Uses the current user for the header avatar and name; a null user here would throw.
        AvatarLoader.loadDefaultUserImage(getContext(), userAvatar, user.getImage());
        userName.setText(DrawableUtils.formatName(activity, user.getFirstName(), user.getLastName()));
    }

    @Override
    public void initListeners() {
        super.initListeners();

        arrowLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows move the navigator by whole weeks.
                dateNavigator.showPreviousWeek();
            }
        });

        arrowRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateNavigator.showNextWeek();
            }
        });

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_CARPOOLING_ADD_TRIP");
            }
        });

        myAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_CARPOOLING_ADDRESS");
            }
        });

        editProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_USER_EDIT");
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_carpooling_routines, container, false);

        // getArguments() is null if the fragment was not built through newInstance, and this call
        // would then throw.
        itemParameter = getArguments().getBoolean("ItemParameter", true);

        setupViews(v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        topBarListener.setTitle(getResources().getString(R.string.menu_carpooling), true);
        activity.toolbar.setLeftButtonVisible(itemParameter);

        activity.toolbar.setRightIcon(R.drawable.ic_chat, new Action() {
            @Override
            public void perform() {
                FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_CHATS");
            }
        });

        activity.toolbar.setSecondRightIcon(R.drawable.ic_alert, new Action() {
            @Override
            public void perform() {
                FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_CARPOOLING_NOTIFICATIONS");
            }
        });

        // Each resume returns to the current week and then reloads the list from a new paging
        // cycle.
        dateNavigator.resetToCurrentWeek();

        resetPaging();
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    /**
     * Called for each page request. Nothing is loaded once journeys are exhausted; otherwise the
     * first call of a cycle loads routines, whose completion chains into journeys, and each later
     * call loads the next journeys page.
     */
    @Override
    protected void fetchPage() {
        if (!hasMore) {
            return;
        }

        if (firstLoad){
            // Cleared before the request starts, so a second call in the same cycle goes to
            // journeys rather than repeating routines.
            firstLoad = false;
            loadRoutines();
        }
        else loadJourneys();
    }
}
