/*
 * Lists bookable assets page by page, filtered either by a date range or by a set of single dates
 * picked in a CalendarDialog. The two filters exclude each other: setDateRange clears the date
 * list and setSelectedDates clears the range. Both then rebuild the adapter through resetPaging
 * and restyle the search box. fetchPage asks BookingWs for the current page under the current
 * filter, and addBookings appends assets not already listed. A page that arrives after a reset is
 * dropped by comparing adapters. A finished booking opens the reserve info screen.
 */
package es.zenravia.ciclogreen.booking.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.BookingWs;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.carpooling.actions.BookingTasks;
import es.zenravia.ciclogreen.booking.calendar.BookingHelper;
import es.zenravia.ciclogreen.booking.calendar.DateValidator;
import es.zenravia.ciclogreen.core.screens.booking.callback.BookingListener;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.data.booking.BookingAsset;
import es.zenravia.ciclogreen.data.booking.BookingDate;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.adapters.BookingAdapter;
import es.zenravia.ciclogreen.bookingcalendar.CalendarDialog;
import es.zenravia.ciclogreen.group.base.PaginatedListFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.bookingcalendar.CalendarPickerView;
import es.zenravia.ciclogreen.bookingcalendar.CalendarSelectionListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Supplies the adapter and fetchPage to PaginatedListFragment, which holds page, hasMore, loading
 * and recyclerView.
 */
public class BookingSearchFragment extends PaginatedListFragment implements BookingListener {
    //region Fields
    private static final String TAG = BookingSearchFragment.class.getSimpleName();

    //region Widgets
    private LinearLayout searchLayout;
    private LinearLayout searchBackground;
    private TextView searchLabel;
    private ImageView searchIcon;

    /**
     * setDateRange shows this button for a range and hides it when the range is cleared.
     */
    private LinearLayout removeFilterLayout;
    private LinearLayout removeFilterBackground;
    private ImageView removeFilterIcon;
    //endregion

    //region Adapter
    private BookingAdapter adapter;
    /**
     * Backing list handed to the adapter. setupAdapter replaces it with a new empty list on every
     * reset.
     */
    private List<BookingAsset> bookings;
    //endregion

    //region Dates
    private Date selectedStartDate = null;
    private Date selectedEndDate = null;
    /**
     * Only one filter is in use at a time: either the start/end pair or this list. Each setter
     * clears the other.
     */
    private List<Date> selectedDates = new ArrayList<>();
    //endregion
    //endregion

    //region Static Methods
    public static BookingSearchFragment newInstance() {
        // Takes no arguments. The filter comes only from the date picker.
        BookingSearchFragment fragment = new BookingSearchFragment();
        return fragment;
    }
    //endregion

    //region Utils
    private void setupAdapter() {
        // Starts from a fresh list and a fresh adapter, so a reset drops every loaded asset. The
        // last argument is true when both range ends are set or any single date is chosen. Because
        // && binds tighter than ||, a set start, a null end and one chosen date give false ||
        // true, which is true.
        bookings = new ArrayList<>();
        adapter = new BookingAdapter(activity, bookings,
                BookingSearchFragment.this,
                selectedStartDate != null && selectedEndDate != null || !selectedDates.isEmpty());
        recyclerView.setAdapter(adapter);
        setupPaginator(adapter, R.layout.item_booking_skeleton);
        adapter.notifyDataSetChanged();
    }

    private void addBookings(List<BookingAsset> bookings) {
        // A null or empty page ends paging and leaves page unchanged. Each non-empty page advances
        // page by one. After two full pages and then an empty one, page has grown by two and
        // hasMore is false.
        if (bookings == null || bookings.isEmpty()) {
            hasMore = false;
        } else {
            page++;

            for (BookingAsset booking : bookings) {
                // Skips any asset the list already holds by equals, so an asset repeated on a
                // later page is listed once.
                if (!this.bookings.contains(booking))
                    this.bookings.add(booking);
            }

            adapter.setBookings(this.bookings);
            adapter.notifyDataSetChanged();
        }

        // Called in both branches, so the paginator gets the item count even when paging stops.
        onPageLoadedWithView(adapter.getItemCount(), recyclerView);
    }
    //endregion

    //region Paging

    @Override
    public void setupRecyclerView() {
        // setupAdapter calls recyclerView.setAdapter, so super runs before it.
        super.setupRecyclerView();
        setupAdapter();
    }

    @Override
    public void resetPaging() {
        // The adapter is replaced before super resets paging. A request still in flight then sees
        // a different adapter in fetchPage's listeners.
        setupAdapter();
        super.resetPaging();
    }
    //endregion

    //region Actions
    private void openDatePicker() {
        // Opens in RANGE mode. The validator is typed with its fully qualified name because the
        // bookingcalendar interface shares its simple name with the imported booking
        // DateValidator, which does the actual checks.
        final CalendarDialog dialog = new CalendarDialog(activity,
                CalendarPickerView.SelectionMode.RANGE,
                false,
                new es.zenravia.ciclogreen.bookingcalendar.DateValidator() {

                    @Override
                    public boolean validateMultiple(List<Calendar> dates, TextView wrongMessageLabel) {
                        return DateValidator.validateDates(activity, dates, wrongMessageLabel, null);
                    }

                    @Override
                    public boolean validateRange(Calendar start, Calendar end, TextView wrongMessageLabel) {
                        return DateValidator.validateRange(activity, start, end, wrongMessageLabel, null);
                    }
                });
        dialog.setLabels(activity.getString(R.string.booking_ask_when), activity.getString(R.string.booking_look_availables_vehicles));
        dialog.setCallback(new CalendarSelectionListener() {

            @Override
            public void onMultipleSelected(List<Calendar> dates) {
                // The callback validates again and dismisses only on success. An invalid pick
                // leaves the dialog open, with dialog.wrongMessageLabel passed for the validator's
                // message.
                if(DateValidator.validateDates(activity, dates, dialog.wrongMessageLabel, null)) {
                    dialog.dismiss();
                    // Converts the picked Calendars to Dates, keeping their order.
                    List<Date> dateList = new ArrayList<>();
                    for (Calendar date : dates)
                        dateList.add(date.getTime());
                    setSelectedDates(dateList);
                }
            }

            @Override
            public void onRangeSelected(Calendar startDate, Calendar endDate) {
                if(DateValidator.validateRange(activity, startDate, endDate, dialog.wrongMessageLabel, null)) {
                    dialog.dismiss();
                    setDateRange(startDate.getTime(), endDate.getTime());
                }
            }

            @Override
            public void onCancelled() {

            }
        });
        dialog.show();
    }

    /**
     * Sends the current filter along with the asset. Whichever filter is unused is null or empty.
     */
    public void reserveBooking(BookingAsset bookingAsset) {
        BookingHelper.submitBooking(activity, this, this,
                bookingAsset, selectedStartDate, selectedEndDate, selectedDates);
    }

    public void openBookingDetails(BookingAsset bookingAsset){
        // Opens the BookingHelper date picker for this asset, passing this fragment twice.
        BookingHelper.showDatePicker(activity, this, this, bookingAsset);
    }
    //endregion

    //region BookingListener
    void updateFilterStyle() {
        Style style = CGApplication.getInstance().getStyle();
        // No filter means the range is incomplete and no single date is chosen. In that case the
        // search box is drawn as a primary box tinted with the style's text color. With a filter
        // it is drawn inactive in the light text color.
        if ((selectedStartDate == null || selectedEndDate == null) && selectedDates.isEmpty()) {
            int textColor = Color.parseColor(style.getColorText());
            ViewStyler.applyPrimaryBoxText(searchBackground, searchLabel);
            ViewStyler.tintImages(textColor, searchIcon);
        } else {
            int textColor = getContext().getResources().getColor(R.color.textColorLight);
            ViewStyler.applyInactiveBoxText(getContext(), searchBackground, searchLabel);
            ViewStyler.tintImages(textColor, searchIcon);
        }
    }

    public void setDateRange(Date startDate, Date endDate) {
        selectedStartDate = startDate;
        selectedEndDate = endDate;
        // Setting a range empties the single-date list, so only one filter reaches the server.
        selectedDates = new ArrayList<>();
        // (null, null), sent by the remove button, restores the prompt and hides the button.
        // Otherwise the label shows both ends as dd/MM/yyyy joined by " - ".
        if (endDate == null && startDate == null) {
            searchLabel.setText(getResources().getString(R.string.select_dates));
            removeFilterLayout.setVisibility(View.GONE);
        } else {
            searchLabel.setText(DateUtils.formatDate(startDate, "dd/MM/yyyy") + " - " +
                    DateUtils.formatDate(endDate, "dd/MM/yyyy"));
            removeFilterLayout.setVisibility(View.VISIBLE);
        }
        // The fields are set before resetPaging because setupAdapter reads them for the adapter's
        // flag. updateFilterStyle reads them afterward.
        resetPaging();
        updateFilterStyle();
    }

    @Override
    public void onBooking(BookingDate bookingSession, Date startHour, Date endHour, List<Date> dates) {
        // Opens the reserve info screen as a new activity, passing the booked session under the
        // item extra key.
        Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_BOOKING_RESERVE_INFO");
        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", bookingSession);
        activity.startActivity(intent);
    }

    public void setSelectedDates(List<Date> dates) {
        // Clears the range so only the date list filters. This setter does not change the remove
        // button's visibility.
        selectedStartDate = null;
        selectedEndDate = null;
        selectedDates = dates;
        if (selectedDates.isEmpty()){
            searchLabel.setText(getResources().getString(R.string.select_dates));
        } else {
            // For two dates A and B, each formatted as day and short month, the loop builds ", A,
            // B". substring(1) drops the first comma, giving " A, B".
            String dateText = "";
            for (Date date : selectedDates) {
                dateText += ", " + DateUtils.formatDate(date, "dd MMM");
            }

            dateText = dateText.substring(1);

            searchLabel.setText(dateText);
        }
        resetPaging();
        updateFilterStyle();
    }

    @Override
    public void onBookingChanged(BookingAsset bookingAsset, Date startHour, Date endHour, List<Date> dates) {
        // Forwards the picked asset and times to BookingTasks.bookSession, passing this fragment
        // twice.
        BookingTasks.bookSession(activity, this, this, bookingAsset, startHour, endHour, dates);
    }
    //endregion

    //region Style
    @Override
    public void applyStyles() {
        super.applyStyles();
        Style style = CGApplication.getInstance().getStyle();
        int secondaryColor = getResources().getColor(R.color.colorWhite);
        // The remove-filter button takes the style's background color as its main tint and white
        // as its second color.
        ViewStyler.tintLayoutsAndIcon(Color.parseColor(style.getColorBackground()), secondaryColor, removeFilterLayout, removeFilterBackground, removeFilterIcon);
        // Restyles the search box here too, so it matches the current filter whenever styles are
        // applied.
        updateFilterStyle();
    }
    //endregion

    //region Init
    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        searchLayout = (LinearLayout) view.findViewById(R.id.ly_search);
        searchBackground = (LinearLayout) view.findViewById(R.id.bg_search);
        searchLabel = (TextView) view.findViewById(R.id.lbl_search);
        searchIcon = (ImageView) view.findViewById(R.id.iv_search);
        removeFilterLayout = (LinearLayout) view.findViewById(R.id.ly_remove_filter);
        removeFilterBackground = (LinearLayout) view.findViewById(R.id.bg_remove_filter);
        removeFilterIcon = (ImageView) view.findViewById(R.id.iv_remove_filter);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();
        searchLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getActivity()));
    }

    @Override
    public void initData() {
        super.initData();
        // Empty-state message and button. The button opens the same date picker as the search box.
        primaryButtons.showMessage(R.string.no_booking, R.drawable.ic_booking_menu_search);
        primaryButtons.showAction(R.string.select_dates, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });
    }

    @Override
    public void initListeners() {
        super.initListeners();
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });

        removeFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both filters, because setDateRange also empties selectedDates.
                setDateRange(null, null);

            }
        });
    }
    //endregion

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking, container, false);
        setupViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        topBarListener.setVisible(true);
        topBarListener.setTitle(getResources().getString(R.string.menu_booking_sustanaible), true);
        // The top bar action opens the my-bookings screen through FragmentNavigator.
        topBarListener.addAction(getResources().getString(R.string.booking_menu_mybooking), new Action() {
            @Override
            public void perform() {
                FragmentNavigator.startFragmentActivity(activity,
                        "FRAGMENT_TYPE_BOOKING_MY_BOOKING");

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        CGApplication.getInstance().getAnalytics().trackScreen("Booking_Busqueda");
    }
    //endregion

    //region PaginatedListFragment implementation
    @Override
    protected void fetchPage() {
        // Captured when the request starts. The listeners compare it with the current field to
        // tell whether resetPaging replaced the adapter in the meantime.
        final BookingAdapter requestAdapter = adapter;
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.setProgressVisible(true);
                // Set here and cleared in onFinished. While true, a reset cannot fetch its own
                // first page.
                loading = true;
            }
        };

        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    // page and the filter fields are read from the fragment when fetch runs, not
                    // when fetchPage was called.
                    return BookingWs.getAvailableAssets(BookingSearchFragment.this.page,
                            BookingSearchFragment.this.selectedStartDate,
                            BookingSearchFragment.this.selectedEndDate,
                            BookingSearchFragment.this.selectedDates);
                } catch (Exception e) {
                    // Any exception becomes a Result with code -1 and the server error text, so
                    // the listener gets a value instead of a throw.
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // A reset since this request started replaced the adapter, so this page belongs
                // to a previous filter.
                if (requestAdapter != adapter)
                    return;
                // The result value must be a list of BookingAsset. The cast is unchecked, so a
                // wrong element type would only fail later, where elements are used.
                List<BookingAsset> paginatedBookings = (List<BookingAsset>) result.getValue();
                addBookings(paginatedBookings);
            }

            @Override
            public void onError(Result result) {

            }

            @Override
            public void onFinished() {
                // Hides progress and clears loading whatever the outcome, before the reset check
                // below.
                activity.setProgressVisible(false);
                loading = false;
                // The reset could not fetch while this request was loading, so its first page is
                // fetched now.
                if (requestAdapter != adapter)
                    loadNextPage();
            }
        };

        RequestTask task = new RequestTask(TAG, activity, startListener, resultSource, resultListener);
        AsyncTaskExecutor.execute(task);
    }
    //endregion
}
