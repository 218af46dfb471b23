/*
 * Shows two lists. Prereservations fill requestsRecyclerView in a single load made from initData.
 * Reservations ("advices") fill the inherited paginated recyclerView page by page through
 * fetchPage. Both loads run on AsyncTaskExecutor as a RequestTask built from a StartListener, a
 * background ResultSource and a ResultListener; exceptions in the fetch become a Result with code
 * -1 and a server-error message. The paging state page, hasMore and loading comes from
 * PaginatedListFragment and is shared by both loads. On API 23 and above, scrolling the
 * NestedScrollView to its exact bottom requests the next page.
 */
package es.zenravia.ciclogreen.carpooling.ui;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.PrereservationService;
import es.zenravia.ciclogreen.api.ReservationService;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.media.text.HtmlText;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.carpooling.CarPoolingReservation;
import es.zenravia.ciclogreen.adapters.AdvicesAdapter;
import es.zenravia.ciclogreen.adapters.CarpoolingNotificationsAdapter;
import es.zenravia.ciclogreen.group.base.PaginatedListFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CarpoolingNotificationsFragment extends PaginatedListFragment {

    private static final String TAG = CarpoolingNotificationsFragment.class.getSimpleName();

    private TextView prereservesLabel;
    private TextView advicesLabel;
    private TextView advicesEmptyLabel;
    private TextView prereservesEmptyLabel;
    private RecyclerView requestsRecyclerView;
    private AdvicesAdapter advicesAdapter;
    /**
     * Collects every loaded page in order; showSkeleton swaps in a new empty list, so earlier
     * pages are dropped on reset.
     */
    private List<CarPoolingReservation> advicesList = new ArrayList<>();
    private NestedScrollView scrollView;

    /**
     * Replaces the list and adapter together so that both stay the same instance, then hands the
     * adapter to setupPaginator with the skeleton row layout. It is called from setupRecyclerView
     * and from resetPaging.
     */
    private void showSkeleton() {
        advicesList = new ArrayList<>();
        advicesAdapter = new AdvicesAdapter(this.activity, advicesList);
        recyclerView.setAdapter(advicesAdapter);
        advicesAdapter.notifyDataSetChanged();
        setupPaginator(advicesAdapter, R.layout.item_carpooling_my_skeleton);
    }

    public static CarpoolingNotificationsFragment newInstance() {
        return new CarpoolingNotificationsFragment();
    }

    /**
     * Null or empty input, which includes the onError path, sets hasMore to false so fetchPage
     * stops requesting. A non-empty page increments page, so the next fetch asks for the following
     * page, and appends to the accumulated list.
     */
    private void showAdvices(List<CarPoolingReservation> advices) {
        if (advices == null || advices.isEmpty()) {
            hasMore = false;
        } else {
            page++;
            advicesList.addAll(advices);
            advicesAdapter.setNotifications(advicesList);
            advicesAdapter.notifyDataSetChanged();
        }
        // Checks the accumulated list, not the new page. An empty later page leaves earlier items
        // on screen with the empty label hidden.
        if (advicesList.isEmpty()) {
            advicesEmptyLabel.setVisibility(View.VISIBLE);
        } else {
            advicesEmptyLabel.setVisibility(View.GONE);
        }
        // Reports the total item count, not the size of this page.
        onPageLoaded(advicesAdapter.getItemCount());
    }

    /**
     * Each non-empty result installs a new adapter. A null or empty result only shows the empty
     * label and leaves any earlier adapter in place.
     */
    private void showPrereserves(List<CarPoolingReservation> prereserves) {
        if (prereserves != null && !prereserves.isEmpty()) {
            RecyclerView.Adapter<CarpoolingNotificationsAdapter.CarpoolingNotificationViewHolder> adapter =
                    new CarpoolingNotificationsAdapter(this.activity, prereserves);
            requestsRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            prereservesEmptyLabel.setVisibility(View.GONE);
        } else {
            prereservesEmptyLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        showSkeleton();
    }

    @Override
    public void resetPaging() {
        // The fresh empty list and adapter are installed before the base class resets its paging
        // state.
        showSkeleton();
        super.resetPaging();
    }

    public void loadPrereserves() {
        // Does nothing, so this load shows no loading indicator and leaves the loading flag alone;
        // it never blocks scroll paging.
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
            }
        };

        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    // Sends the shared page counter, the same field that showAdvices advances for
                    // the reservation list.
                    return PrereservationService.getPrereservations(page);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    // Returns a result with code -1 and the server-error text instead of letting
                    // the exception escape the background fetch.
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // Unchecked cast; it assumes the service puts a List of CarPoolingReservation into
                // the result value.
                showPrereserves((List<CarPoolingReservation>) result.getValue());
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Result result) {
                // A failure is shown the same way as an empty list: the empty label appears.
                showPrereserves(null);
            }
        };

        AsyncTaskExecutor.execute(new RequestTask(TAG, activity,
                startListener, resultSource, resultListener));
    }

    @Override
    public void applyStyles() {
        super.applyStyles();
    }

    @Override
    public void bindViews(View v) {
        super.bindViews(v);
        scrollView = v.findViewById(R.id.ly_data_list_view);
        LinearLayout layoutRequest = v.findViewById(R.id.ly_request_view);
        prereservesLabel = v.findViewById(R.id.lbl_prereserves);
        advicesLabel = v.findViewById(R.id.lbl_advices);
        advicesEmptyLabel = v.findViewById(R.id.lbl_advices_empty);
        prereservesEmptyLabel = v.findViewById(R.id.lbl_prereserves_empty);
        requestsRecyclerView = v.findViewById(R.id.rv_recyclerRequestView);
        // View.setOnScrollChangeListener exists only from API 23, so on older devices scrolling
        // never loads more pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
                                           int oldScrollY) {
                    // Load the next page once the bottom of the content is reached
                    if (scrollView
                            .getChildAt(scrollView.getChildCount() - 1).getBottom()
                            - (scrollView.getHeight() + scrollView.getScrollY()) == 0) {
                        // The difference is exactly 0 only at the very bottom. The loading check
                        // stops a second request while one is still in flight.
                        if (!loading) {
                            loadNextPage();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();
        Typeface typeface =
                TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext());
        HtmlText.applyTypeface(typeface, Arrays.asList(prereservesLabel, advicesLabel));
        this.advicesEmptyLabel
                .setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF",
                        activity.getApplicationContext()));
        this.prereservesEmptyLabel
                .setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF",
                        activity.getApplicationContext()));
    }

    @Override
    public void initData() {
        super.initData();
        showEmptyState(R.string.no_carpooling_matches, R.drawable.ic_sport_sharingcar);
        CGApplication.getInstance().getTracker().trackScreen("CarPooling_Notifications");

        // Gives the prereservation list its vertical layout manager before loadPrereserves can set
        // an adapter on it.
        if (requestsRecyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            requestsRecyclerView.setLayoutManager(layoutManager);
        }

        // Prereservations are loaded here once per initData; advices arrive separately through
        // fetchPage.
        loadPrereserves();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_carpooling_notifications, container, false);
        setupViews(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        topBarListener.setTitle(getResources().getString(R.string.channel_name), true);
    }

    @Override
    protected void fetchPage() {
        // Once a page has come back empty or failed, no further request is made and loading stays
        // false.
        if (!this.hasMore) return;
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                // Setting loading here, and clearing it in onFinished, keeps the scroll listener
                // from starting overlapping page requests.
                activity.showLoading(true);
                loading = true;
            }
        };

        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return ReservationService.getReservations(page);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                showAdvices((List<CarPoolingReservation>) result.getValue());
            }

            @Override
            public void onFinished() {
                // Runs after success and after error alike, so the indicator and the loading flag
                // are always reset.
                activity.showLoading(false);
                loading = false;
            }

            @Override
            public void onError(Result result) {
                // An error is treated as an empty page: hasMore becomes false and paging stops
                // until resetPaging is called.
                showAdvices(null);
            }
        };

        AsyncTaskExecutor.execute(new RequestTask(TAG, activity,
                startListener, resultSource, resultListener));
    }

}
