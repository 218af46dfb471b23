/*
 * Shows one booking's details and lets the user act on it. The booking first arrives as a
 * parcelable argument in onCreateView. onStart then refetches it by uuid through a RequestTask.
 * Each successful fetch, like onBooking and loadData, leaves the current booking in
 * bookingParameter and calls bindBookingData to refill the labels, image and two WebViews.
 * applyStyles and the main action's click handler both switch on BookingHelper.bookingState of
 * that same booking, so one state code picks both the colors and what the button does. Confirmed
 * cancels and givebacks reload the booking from the server.
 */
package es.zenravia.ciclogreen.booking.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.BookingWs;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.BookingViewHelper;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.media.text.HtmlText;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.carpooling.actions.BookingTasks;
import es.zenravia.ciclogreen.booking.calendar.BookingHelper;
import es.zenravia.ciclogreen.core.screens.booking.callback.BookingListener;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.data.booking.BookingAsset;
import es.zenravia.ciclogreen.data.booking.BookingDate;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;

import java.util.Date;
import java.util.List;

/**
 * Overrides the LoggedBaseFragment hooks bindViews, initTypefaces, initData, initListeners,
 * applyStyles and loadData. bindViews fills the widget fields, so the other hooks, which
 * dereference those fields, need it to have run first.
 */
public class BookingReserveInfoFragment extends LoggedBaseFragment implements BookingListener {
    //region Static Fields
    private static final String TAG = BookingReserveInfoFragment.class.getSimpleName();

    //region Widgets
    private TextView titleLabel;
    private LinearLayout wrongMessageLayout;
    private TextView wrongMessageLabel;
    private LinearLayout codeLayout;
    private ImageView imageView;
    private ImageView dateIcon;
    private TextView dateLabel;
    private TextView codeCaptionLabel;
    private TextView codeLabel;

    private WebView webView;
    private TextView descriptionLabel;
    private TextView detailsLabel;

    private LinearLayout detailsLayout;
    private WebView detailsWebView;
    private LinearLayout actionLayout;
    private TextView actionLabel;
    private LinearLayout secondaryActionLayout;
    private TextView secondaryActionLabel;

    //Data
    private BookingDate bookingParameter;
    //endregion

    //region Dates
    private List<Date> dates;
    //endregion
    //endregion

    //region Static Methods
    public static BookingReserveInfoFragment newInstance(BookingDate bookingParameter) {
        // Stores the booking under the key "bookingParameter", the same key onCreateView reads it
        // back from. Fragment arguments survive re-creation of the fragment, so the booking does
        // too.
        BookingReserveInfoFragment fragment = new BookingReserveInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("bookingParameter", bookingParameter);
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region Utils

    private void bindBookingData() {
        // Each call redraws the whole screen from bookingParameter, so the booking must be
        // non-null. It runs after every fetch, from onBooking and from loadData, always with the
        // booking currently held.
        BookingViewHelper.setBookingDetails(bookingParameter, activity, titleLabel, codeLabel, dateLabel);
        BookingViewHelper.setBookingStatusText(bookingParameter, activity, codeLayout, wrongMessageLabel);
        BookingViewHelper.setBookingActionText(bookingParameter, activity, actionLayout, actionLabel);
        ImageLoader.loadDefaultBookingImage(activity, imageView, bookingParameter.getAsset().getImage());
        // With a null base URL the WebView loads the page as about:blank. HtmlText first wraps the
        // asset's description text into a full HTML page.
        webView.loadDataWithBaseURL(null, HtmlText.wrapInHtmlPage(bookingParameter.getAsset().getDescription()), "text/html", "UTF-8", null);
        detailsWebView.loadDataWithBaseURL(null, HtmlText.wrapInHtmlPage(bookingParameter.getAsset().getReturnInstructions()), "text/html", "UTF-8", null);

        // An empty description hides both the title and the description caption. The WebView
        // itself is left visible, here showing the empty wrapped page.
        if(bookingParameter.getAsset().getDescription().length() == 0){
            titleLabel.setVisibility(View.GONE);
            descriptionLabel.setVisibility(View.GONE);
        } else {
            titleLabel.setVisibility(View.VISIBLE);
            descriptionLabel.setVisibility(View.VISIBLE);
        }
        // Empty return instructions hide the whole details block, including its WebView. Any other
        // text shows the block.
        if (bookingParameter.getAsset().getReturnInstructions().length() == 0)
            detailsLayout.setVisibility(View.GONE);
        else
            detailsLayout.setVisibility(View.VISIBLE);

        // This hides the shared loading view once the booking is bound.
        activity.loadingView.setVisibility(View.GONE);
    }

    private void loadBookingDetails() {
        // Builds the three callbacks RequestTask takes. Start shows progress, fetch asks the
        // server for the booking, and the listener rebinds on success and hides progress once
        // finished.
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.setProgressVisible(true);
            }
        };

        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    // Uses the uuid of the booking held at fetch time, so after onBooking replaces
                    // it a reload asks for the new booking.
                    return BookingWs.getBooking(bookingParameter.getUuid());
                } catch (Exception e) {
                    // Any exception becomes a Result with code -1 and the localized server error,
                    // so the failure reaches the listener as a value instead of a throw.
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // The fetched booking replaces the one from the arguments. The result value must
                // be a BookingDate or this cast throws ClassCastException.
                bookingParameter = (BookingDate) result.getValue();
                bindBookingData();
            }

            @Override
            public void onError(Result result) {

            }

            @Override
            public void onFinished() {
                // Paired with start, so progress is hidden whether the request succeeded or not.
                activity.setProgressVisible(false);
            }
        };

        RequestTask task = new RequestTask(TAG, activity, startListener, resultSource, resultListener);
        AsyncTaskExecutor.execute(task);
    }
    //endregion

    //region Listeners
    @Override
    public void onBooking(BookingDate bookingSession, Date startHour, Date endHour, List<Date> dates) {
        // Swaps in the session just booked and its dates, then redraws from it without another
        // server request.
        this.bookingParameter = bookingSession;
        this.dates = dates;
        bindBookingData();
    }

    @Override
    public void onBookingChanged(BookingAsset bookingAsset, Date startHour, Date endHour, List<Date> dates) {
        // Hands the picked asset and times to BookingTasks.bookSession, passing this fragment
        // twice.
        BookingTasks.bookSession(activity, this, this, bookingAsset, startHour, endHour, dates);
    }
    //endregion

    //region Style
    @Override
    public void applyStyles() {
        super.applyStyles();

        // The company style's background color string, parsed by Color.parseColor, is the primary
        // tint for codes, icons and captions.
        Style style = CGApplication.getInstance().getStyle();
        int primaryColor = Color.parseColor(style.getColorBackground());
        // Booking state codes as returned by BookingHelper.bookingState
        switch (BookingHelper.bookingState(bookingParameter)) {
            // States 1 and 3 tint the code and the date icon with the primary color. State 2 uses
            // the light text color instead. Any other value leaves those tints and the
            // wrong-message layout as they were.
            case 1:
                int textColor = activity.getResources().getColor(R.color.textColorDark);
                ViewStyler.tintTexts(primaryColor, codeLabel);
                ViewStyler.tintImages(primaryColor, dateIcon);
                wrongMessageLayout.setVisibility(View.GONE);
                break;

            case 2:
                wrongMessageLayout.setVisibility(View.GONE);
                // textColor is declared in case 1 but scoped to the whole switch, so case 2 can
                // assign it without declaring it again.
                textColor = activity.getResources().getColor(R.color.textColorLight);
                ViewStyler.tintImages(textColor, dateIcon);
                ViewStyler.tintTexts(textColor, codeLabel);
                break;

            case 3:
                wrongMessageLayout.setVisibility(View.GONE);
                ViewStyler.tintImages(primaryColor, dateIcon);
                ViewStyler.tintTexts(primaryColor, codeLabel);
                break;
        }

        // A non-null, non-empty user report switches the secondary button to the edit wording.
        // Null or empty gives the report wording.
        if (bookingParameter.getUserReport() != null && !bookingParameter.getUserReport().isEmpty())
            secondaryActionLabel.setText(getResources().getString(R.string.edit_flaw));
        else
            secondaryActionLabel.setText(getResources().getString(R.string.report_flaw));

        // The secondary action is drawn as a disabled box in every state.
        ViewStyler.applyDisabledBoxText(getContext(), secondaryActionLayout, secondaryActionLabel);
        ViewStyler.tintTexts(primaryColor, descriptionLabel, detailsLabel);
    }
    //endregion

    //region Init
    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        titleLabel = (TextView) view.findViewById(R.id.tv_title);
        dateLabel = (TextView) view.findViewById(R.id.tv_date);
        codeLabel = (TextView) view.findViewById(R.id.tv_code);
        codeCaptionLabel = (TextView) view.findViewById(R.id.lbl_code);
        imageView = (ImageView) view.findViewById(R.id.iv_image);
        dateIcon = (ImageView) view.findViewById(R.id.iv_date);
        codeLayout = (LinearLayout) view.findViewById(R.id.ly_code);
        wrongMessageLayout = (LinearLayout) view.findViewById(R.id.ly_wrong_message);
        wrongMessageLabel = (TextView) view.findViewById(R.id.lbl_wrong_message);

        webView = (WebView) view.findViewById(R.id.webView);
        detailsWebView = (WebView) view.findViewById(R.id.webViewDetails);
        detailsLayout = (LinearLayout) view.findViewById(R.id.ly_details);
        descriptionLabel = (TextView) view.findViewById(R.id.lbl_description);
        detailsLabel = (TextView) view.findViewById(R.id.lbl_details);

        actionLayout = (LinearLayout) view.findViewById(R.id.ly_action);
        actionLabel = (TextView) view.findViewById(R.id.lbl_action);
        // The main action starts with the generic booking wording. bindBookingData later passes
        // actionLabel to setBookingActionText.
        actionLabel.setText(getResources().getString(R.string.booking));
        secondaryActionLayout = (LinearLayout) view.findViewById(R.id.ly_action_secondary);
        secondaryActionLabel = (TextView) view.findViewById(R.id.lbl_action_secondary);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();
        // Each label gets a Poppins face loaded by asset path through TypefaceCache, in bold,
        // semibold or regular weight.
        titleLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        dateLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        codeLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext()));
        codeCaptionLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        wrongMessageLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        actionLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext()));

        descriptionLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext()));
        detailsLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext()));

        secondaryActionLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext()));
    }

    @Override
    public void initData() {
        super.initData();
        // This hides the shared loading view while the fragment sets up; bindBookingData keeps it
        // hidden.
        activity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the state at click time. 1 asks to confirm a cancel, 2 asks to confirm a
                // giveback, and 3 opens the date picker for the booking's asset. Other values do
                // nothing. After a confirmed cancel or giveback, the OnActionListener reloads the
                // booking from the server.
                switch (BookingHelper.bookingState(bookingParameter)) {
                    case 1:
                        BookingHelper.confirmCancel(activity, BookingReserveInfoFragment.this, bookingParameter, new OnActionListener() {
                            @Override
                            public void onAction() {
                                loadBookingDetails();
                            }
                        });
                        break;

                    case 2:
                        BookingHelper.confirmGiveback(activity, BookingReserveInfoFragment.this, bookingParameter, new OnActionListener() {
                            @Override
                            public void onAction() {
                                loadBookingDetails();
                            }
                        });
                        break;

                    case 3:
                        BookingHelper.showDatePicker(activity, BookingReserveInfoFragment.this, BookingReserveInfoFragment.this, bookingParameter.getAsset());
                        break;
                }
            }
        });

        secondaryActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the report screen through FragmentNavigator as a new activity. The current
                // booking travels under the item extra key.
                Intent intent = FragmentNavigator.createFragmentIntent(activity,
                        "FRAGMENT_TYPE_BOOKING_REPORT_FAWL");
                intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", bookingParameter);
                activity.startActivity(intent);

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
        View view = inflater.inflate(R.layout.fragment_booking_reserve_info, container, false);

        // A missing argument finishes the host activity. The inflated view is returned without
        // setupViews, so no widget is bound.
        bookingParameter = getArguments().getParcelable("bookingParameter");
        if (bookingParameter == null) {
            activity.finish();
            return view;
        }

        setupViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the booking menu title each time the fragment resumes.
        topBarListener.setTitle(getResources().getString(R.string.menu_booking_sustanaible), true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including when the user comes back from the report screen, so the
        // booking is refetched and the screen shows server-side changes.
        CGApplication.getInstance().getAnalytics().trackScreen("BookingReserve_Resumen");
        loadBookingDetails();
    }
    //endregion

    //region LoggedBaseFragment implementation
    @Override
    public void loadData() {
        // Redraws from the booking already held, without fetching.
        super.loadData();
        bindBookingData();
    }
    //endregion
}
