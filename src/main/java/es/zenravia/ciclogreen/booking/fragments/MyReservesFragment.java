package es.zenravia.ciclogreen.booking.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.adapters.BookingCodeAdapter;
import es.zenravia.ciclogreen.api.BookingWs;
import es.zenravia.ciclogreen.core.screens.booking.callback.BookingListener;
import es.zenravia.ciclogreen.carpooling.actions.BookingTasks;
import es.zenravia.ciclogreen.data.booking.BookingAsset;
import es.zenravia.ciclogreen.data.booking.BookingDate;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.PaginatedListFragment;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.booking.calendar.BookingHelper;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Paginated list of the user's own bookings. Each fetched page is appended to one shared list, so
 * reloading from scratch has to go through resetPaging, which replaces both the list and the
 * adapter.
 */
public class MyReservesFragment extends PaginatedListFragment implements BookingListener {
    private static final String TAG = MyReservesFragment.class.getSimpleName();
    private BookingCodeAdapter adapter;
    private List<BookingDate> bookings;
    private List<Date> dates = new ArrayList<>();

    /**
     * Builds a fresh empty list and a new adapter over it. Anything already shown is dropped, so
     * this is only called on first setup and on a paging reset.
     */
    private void setupList() {
        bookings = new ArrayList<>();
        adapter = new BookingCodeAdapter(this.activity, bookings, this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        setupPaginator(adapter, R.layout.item_booking_code);
    }

    public static MyReservesFragment newInstance() {
        return new MyReservesFragment();
    }

    /**
     * An empty or null page is taken as the end of the data. It stops further loads without
     * advancing page, so the next request would ask for the same page again.
     */
    private void appendBookings(List<BookingDate> newBookings) {
        if (newBookings == null || newBookings.isEmpty()) {
            hasMore = false;
        } else {
            // The page number only moves forward after a non-empty page has been stored. If a
            // request fails, the same page is requested again next time.
            page++;
            this.bookings.addAll(newBookings);
            adapter.setBookings(this.bookings);
            adapter.notifyDataSetChanged();
        }
        // Called for both outcomes so the base class can update its empty state and load flags. It
        // gets the total number of items held, not the size of this one page.
        onPageLoaded(adapter.getItemCount());
    }

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        setupList();
    }

    @Override
    public void resetPaging() {
        // The list and adapter are rebuilt before the base paging state is reset, so the next
        // loadNextPage starts from an empty list.
        setupList();
        super.resetPaging();
    }

    public void showReserveDialog(BookingAsset asset) {
        BookingHelper.showDatePicker(this.activity, this, this, asset);
    }

    public void confirmCancelBooking(BookingDate booking) {
        BookingHelper.confirmCancel(this.activity, this, booking, new OnActionListener() {
            @Override
            public void onAction() {
                // Lets load the bookings again
                loading = false;
                resetPaging();
                loadNextPage();
            }
        });
    }

    public void confirmDeleteBooking(BookingDate booking) {
        BookingHelper.confirmGiveback(this.activity, this, booking, new OnActionListener() {
            @Override
            public void onAction() {
                // Lets load the bookings again
                loading = false;
                resetPaging();
                loadNextPage();
            }
        });
    }

    @Override
    public void onBooking(BookingDate booking, Date fromDate, Date toDate, List<Date> dates) {
        // The chosen dates are stored on the fragment, but only the booking itself is passed on to
        // the next screen.
        this.dates = dates;

        final Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_BOOKING_RESERVE_INFO");
        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", booking);
        this.activity.startActivity(intent);
    }

    @Override
    public void onBookingChanged(BookingAsset item, Date selectedFromDate, Date selectedToDate, List<Date> dates) {
        BookingTasks.bookSession(this.activity, this, this, item, selectedFromDate, selectedToDate, dates);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
    }

    @Override
    public void initData() {
        super.initData();
        primaryButtons.setEmptyState(R.string.no_booking_my_reserve, R.drawable.ic_booking_menu_my_reserves);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_common_list, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        topBarListener.setTitle(getResources().getString(R.string.booking_menu_mybooking), true);
    }

    @Override
    public void onStart() {
        super.onStart();
        CGApplication.getInstance().getAnalytics().logScreen("Booking_MisReservas");
    }

    @Override
    protected void fetchPage() {
        StartListener startAction = new StartListener() {
            @Override
            public void start() {
                activity.showProgress(true);
                // The loading flag is set in the start callback, so it is true for the whole
                // request. onFinished clears it again on success and on error.
                loading = true;
            }
        };
        ResultSource request = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    // page is read when the background fetch runs. It has not yet been incremented
                    // for this request, since that only happens in appendBookings.
                    return BookingWs.getBookedList(page);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    // Any exception is turned into a failed Result with code -1 and a server error
                    // message, so no exception reaches the task runner.
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener actionController = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // This unchecked cast assumes the service returns a list of BookingDate. A null
                // value counts as the end of the data.
                final List<BookingDate> bookings = (List<BookingDate>) result.getValue();
                appendBookings(bookings);
            }

            @Override
            public void onError(Result result) {
            }

            @Override
            public void onFinished() {
                activity.showProgress(false);
                loading = false;
            }
        };
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startAction, request, actionController));
    }
}
